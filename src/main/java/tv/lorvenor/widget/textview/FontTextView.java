/*
 * Applies a font loaded from an app asset path to a text view. The path is read from the
 * ftv_font_path XML attribute during construction, and setFont can replace the font afterwards.
 */
package tv.lorvenor.widget.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import tv.lorvenor.widget.R;

/**
 * 字体对应的TextView
 *
 */
public class FontTextView extends AppCompatTextView {

    public FontTextView(Context context, @Nullable AttributeSet attrs) {
        // Only this two-argument constructor exists, so the view is built either by XML inflation
        // or by a caller that supplies attributes.
        super(context, attrs);

        //初始化功能
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FontTextView);
        String fontPath = ta.getString(R.styleable.FontTextView_ftv_font_path);
        ta.recycle();

        setFont(fontPath);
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
