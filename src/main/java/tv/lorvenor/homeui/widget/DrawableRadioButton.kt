/*
 * Radio button that centres its left drawable and text together horizontally. It shifts the canvas
 * before the normal draw and undoes the shift afterwards.
 */
package tv.lorvenor.homeui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.RadioButton

class DrawableRadioButton(context: Context?, attrs: AttributeSet?) : RadioButton(context, attrs) {

    override fun onDraw(canvas: Canvas?) {
        val drawables = compoundDrawables
        // Index 0 of compoundDrawables is the left drawable.
        val drawable: Drawable? = drawables.get(0)
        if (drawable != null) {
            val contentWidth = drawable.intrinsicWidth + compoundDrawablePadding + paint.measureText(text.toString())
            canvas?.save()
            // Example: width 200 and content 120 shift the drawing right by 40.
            canvas?.translate((width - contentWidth) / 2f, 0f)
        }
        super.onDraw(canvas)
        // Restores only when save was called, keeping the two calls paired.
        if (drawable != null) canvas?.restore()
    }
}
