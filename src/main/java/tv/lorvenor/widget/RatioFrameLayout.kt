/*
 * Makes this frame layout's height follow its width: onMeasure keeps the offered width and
 * measures with an exact height of width divided by the ratio read from XML, which defaults to 1
 * for a square.
 */
package tv.lorvenor.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class RatioFrameLayout(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    private var ratio = 1.0f

    init {
        val typedArr = context.obtainStyledAttributes(attrs, R.styleable.RatioFrameLayout)
        ratio = typedArr.getFloat(R.styleable.RatioFrameLayout_RFL_wh_ratio, 1.0f)
        typedArr.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // For example, a 300 px width with ratio 1.5 gives 200 px; any fraction is dropped by
        // toInt.
        val height = width / ratio
        val heightSpec = MeasureSpec.makeMeasureSpec(height.toInt(), MeasureSpec.EXACTLY)
        super.onMeasure(widthMeasureSpec, heightSpec)
    }

}
