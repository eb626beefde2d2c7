/*
 * Image span that places its drawable using the paint's font metrics. The draw method puts the
 * drawable on the line bottom, the baseline or the text centre, and getSize rewrites the line
 * metrics around the drawable's height.
 */
package tv.lorvenor.homeui.widget

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

class VerticalImageSpan(drawable: Drawable?, verticalAlignment: Int) : ImageSpan(drawable, verticalAlignment) {
    companion object {
        // same value as DynamicDrawableSpan.ALIGN_CENTER
        @SuppressLint("WrongConstant")
        val alignCenter = 2
    }

    override fun draw(canvas: Canvas?, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint?) {
        val dra = drawable
        canvas?.save()
        val fm = paint?.fontMetricsInt
        // By default the drawable's bottom sits on the line bottom: bottom 50 with bounds.bottom
        // 20 gives 30.
        var transY = bottom - dra.bounds.bottom
        if (fm != null) {
            if (mVerticalAlignment == ImageSpan.ALIGN_BASELINE) {
                // Baseline alignment lifts the drawable further by the descent.
                transY -= fm.descent
            } else if (mVerticalAlignment == alignCenter) {
                // Centres on the midpoint of ascent and descent around baseline y: y 40, ascent
                // -30 and descent 8 give 29, minus half of 20 gives 19.
                transY = (y + fm.descent + y + fm.ascent) / 2 - drawable.bounds.bottom / 2
            }
        }
        canvas?.translate(x, transY.toFloat())
        drawable.draw(canvas)
        canvas?.restore()
    }

    override fun getSize(paint: Paint?, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val dra = drawable
        val rect = dra.bounds
        if (fm != null) {
            val fmPaint = paint?.fontMetricsInt
            if (fmPaint != null) {
                // centre the drawable vertically around the text line
                val fontHeight = fmPaint.bottom - fmPaint.top
                val drHeight = rect.bottom - rect.top
                val centerY = fontHeight / 2
                val halfDrHeight = drHeight / 2
                // centerY / 2 is a quarter of the font height. Example: font height 40 and
                // drawable height 30 give top -25 and bottom 5.
                fm.top = -(halfDrHeight + centerY / 2)
                fm.ascent = fm.top
                fm.bottom = halfDrHeight - centerY / 2
                fm.descent = fm.bottom
            }
        }
        // This equals the drawable width only when its bounds start at left 0.
        return rect.right
    }
}
