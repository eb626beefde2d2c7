package tv.athena.widget.titlebar;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A title bar of four slots, each filled from a layout: left and right at the ends, the centre in
 * the middle and the bottom (a line) along the lower edge.
 */
public class TitleBar extends RelativeLayout {
    protected View leftLayout;
    protected View centerLayout;
    protected View rightLayout;
    protected View bottomLayout;
    /** A colour resource id; 0 means the default background. */
    protected int backgroundColor;

    public TitleBar(Context context) {
        super(context);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLeftLayout(@LayoutRes int layout) {
        leftLayout = replace(leftLayout, layout, ALIGN_PARENT_START, CENTER_VERTICAL);
    }

    public void setCenterLayout(@LayoutRes int layout) {
        centerLayout = replace(centerLayout, layout, CENTER_IN_PARENT, CENTER_IN_PARENT);
    }

    public void setRightLayout(@LayoutRes int layout) {
        rightLayout = replace(rightLayout, layout, ALIGN_PARENT_END, CENTER_VERTICAL);
    }

    public void setBottomLayout(@LayoutRes int layout) {
        bottomLayout = replace(bottomLayout, layout, ALIGN_PARENT_BOTTOM, ALIGN_PARENT_BOTTOM);
    }

    private View replace(View old, int layout, int rule, int rule2) {
        if (old != null) {
            removeView(old);
        }
        View view = LayoutInflater.from(getContext()).inflate(layout, this, false);
        LayoutParams params = new LayoutParams(view.getLayoutParams());
        params.addRule(rule);
        params.addRule(rule2);
        addView(view, params);
        return view;
    }
}
