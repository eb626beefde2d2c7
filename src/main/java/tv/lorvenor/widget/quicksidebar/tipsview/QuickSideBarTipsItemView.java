/*
 * Shows the quick sidebar's tip bubble as a square TextView. Its color, size, font and background
 * come from the QuickSideBarView attribute set. The constructors pass those attributes to
 * initAttributes, which first applies defaults and then overrides them from XML. onMeasure then
 * forces the height to match the width, and setFont can swap the typeface later from an asset
 * path.
 */
package tv.lorvenor.widget.quicksidebar.tipsview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import tv.lorvenor.widget.R;

/**
 * QuickSideBar的滑动提示气泡TextView.
 *
 */
@SuppressLint("AppCompatCustomView")
public class QuickSideBarTipsItemView extends TextView {

    /**
     * Asset path of the font read from XML; it stays null when no attributes are given, which
     * makes setFont return early.
     */
    private String fontPath;

    public QuickSideBarTipsItemView(Context context, AttributeSet attrs) {
        // Delegates with defStyleAttr 0, so no theme default style is applied.
        this(context, attrs, 0);
    }

    public QuickSideBarTipsItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }


    private void initAttributes(Context context,AttributeSet attrs){
        int textColor = context.getResources().getColor(android.R.color.black);
        float textSize = context.getResources().getDimension(R.dimen.textSize_quicksidebartips);

        if (attrs != null){
            // Reads the sidebar's own styleable, so one set of XML attributes styles both the bar
            // and this bubble.
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.QuickSideBarView);
            textColor = ta.getColor(R.styleable.QuickSideBarView_sidebarTextColor, textColor);
            textSize = ta.getDimension(R.styleable.QuickSideBarView_sidebarTextSize, textSize);
            fontPath = ta.getString(R.styleable.QuickSideBarView_sidebar_font_path);
            // An unset background attribute yields null here, which leaves the view with no
            // background drawable.
            setBackground(ta.getDrawable(R.styleable.QuickSideBarView_sidebar_tips_background));
            ta.recycle();
        }

        setFont(fontPath);

        setTextColor(textColor);
        // getDimension already returns pixels, so the size is set in PX; the default SP unit would
        // scale it a second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // 高度取宽度的大小，使提示气泡为正方形
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.EXACTLY);

        // The width spec's size is a bound, not the final width: a wrap_content width under an
        // AT_MOST 120px spec still gets an exact 120px height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 设置字体
     *
     * @param fontPath 字体文件路径
     */
    public void setFont(String fontPath) {
        // A null or empty path keeps the current typeface.
        if (TextUtils.isEmpty(fontPath)) {
            return;
        }

        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), fontPath);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }
}
