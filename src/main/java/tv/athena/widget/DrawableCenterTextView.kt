/*
 * Shifts the whole drawing of the text view sideways so that a left drawable and its text sit
 * centred together; without a left drawable it draws as usual.
 */
package tv.athena.widget

import android.content.Context
import android.graphics.Canvas
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

/**
 * TextView whose left drawable and text are drawn together in the middle of the view.
 */
open class DrawableCenterTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyle) {

    override fun onDraw(canvas: Canvas) {
        val left = compoundDrawables[0]
        if (left != null) {
            val contentWidth = paint.measureText(text.toString()) + left.intrinsicWidth + compoundDrawablePadding
            canvas.save()
            // Example: width 300, no padding, text 100 wide, icon 40 and gap 10 give content 150,
            // so the canvas shifts 75 right.
            canvas.translate((width - contentWidth - paddingLeft - paddingRight) / 2, 0f)
            super.onDraw(canvas)
            canvas.restore()
        } else {
            super.onDraw(canvas)
        }
    }
}
