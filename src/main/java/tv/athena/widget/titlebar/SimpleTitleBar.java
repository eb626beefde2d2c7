/*
 * Builds a title bar on top of TitleBar with four regions: left, center, right and bottom. All
 * four start hidden, and each one is shown only when content is put into it. Every constructor
 * runs initViews and then updateBackground, so the center views are looked up and the background
 * is set before any caller touches the bar. The two title setters each hide the other center view,
 * so the center shows either text or an image.
 */
package tv.athena.widget.titlebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tv.athena.widget.R;

public class SimpleTitleBar extends TitleBar {
    private TextView centerTitleText;
    private ImageView centerTitleImage;

    public SimpleTitleBar(Context context) {
        super(context);
        initViews();
        updateBackground();
    }

    public SimpleTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        updateBackground();
    }

    public SimpleTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        updateBackground();
    }

    /**
     * Hides all four regions after setting their layouts. The two center lookups read
     * centerLayout, so they must stay after the set*Layout calls.
     */
    private void initViews() {
        setLeftLayout(R.layout.layout_simple_title_left);
        setCenterLayout(R.layout.layout_simple_title_center);
        setRightLayout(R.layout.layout_simple_title_right);
        setBottomLayout(R.layout.layout_simple_title_bottom);
        leftLayout.setVisibility(GONE);
        rightLayout.setVisibility(GONE);
        centerLayout.setVisibility(GONE);
        bottomLayout.setVisibility(GONE);

        centerTitleText = (TextView)centerLayout.findViewById(R.id.simple_title_center_text);
        centerTitleImage = (ImageView)centerLayout.findViewById(R.id.simple_title_center_image);
    }

    private void updateBackground() {
        // backgroundColor is handled as a color resource id, not a color value, because it is
        // passed to getColor. Zero or a negative value falls back to
        // simple_title_bg_default_color, so setBg(0) gives the default color.
        if (backgroundColor > 0) {
            setBackgroundColor(getResources().getColor(backgroundColor));
        } else {
            setBackgroundColor(getResources().getColor(R.color.simple_title_bg_default_color));
        }
    }

    public void setBg(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        updateBackground();
    }

    public void setBottomLineVisibility(boolean isVisible) {
        if (isVisible) {
            bottomLayout.setVisibility(VISIBLE);
        } else {
            bottomLayout.setVisibility(GONE);
        }
    }

    /**
     * The listener goes on the whole left region, not only its image. setLeftBtn below changes the
     * icon and leaves any earlier listener in place.
     */
    public void setLeftBtnWithListener(int resId, OnClickListener listener) {
        leftLayout.setVisibility(VISIBLE);
        ImageView imageView = (ImageView) leftLayout.findViewById(R.id.simple_title_left);
        imageView.setImageResource(resId);
        leftLayout.setOnClickListener(listener);
    }

    public void setLeftBtn(int resId) {
        leftLayout.setVisibility(VISIBLE);
        ImageView imageView = (ImageView) leftLayout.findViewById(R.id.simple_title_left);
        imageView.setImageResource(resId);
    }

    public void setRightBtn(int resId) {
        rightLayout.setVisibility(VISIBLE);
        ImageView imageView = (ImageView) rightLayout.findViewById(R.id.simple_title_right);
        imageView.setImageResource(resId);
    }

    public void setRightView(View view) {
        // The new view takes the place of rightLayout, so later setRightBtn calls look for
        // simple_title_right inside it. It is placed at the parent's end, centered vertically, at
        // full height.
        removeView(rightLayout);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.addRule(ALIGN_PARENT_END);
        params.addRule(CENTER_VERTICAL);
        addView(view, params);
        rightLayout = view;
    }

    public void setTitlte(String prompt) {
        centerLayout.setVisibility(VISIBLE);
        centerTitleText.setVisibility(VISIBLE);
        centerTitleImage.setVisibility(GONE);
        // The text color is reset on every call, so a color set through getCenterTitleTextView
        // lasts only until the next setTitlte.
        centerTitleText.setTextColor(getResources().getColor(R.color.common_title_color));
        centerTitleText.setText(prompt);
    }

    public void setTitleImage(int resId) {
        centerLayout.setVisibility(VISIBLE);
        centerTitleImage.setVisibility(VISIBLE);
        centerTitleText.setVisibility(GONE);
        centerTitleImage.setImageResource(resId);
    }

    public TextView getCenterTitleTextView() {
        return centerTitleText;
    }
}
