/*
 * Draws a rounded bar whose two ends are interpolated from the current title's span to the next
 * title's as the pager scrolls. onPageScrolled computes the rectangle and invalidates; onDraw only
 * paints it.
 */
package tv.lorvenor.widget.magicindicator.indicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator

/**
 * A rounded line under the current tab. Mode 2 draws it lineWidth wide, centred under the title;
 * other modes span the title. Its ends move with startInterpolator / endInterpolator while scrolling.
 */
class LinePagerIndicator(context: Context) : View(context), IPagerIndicator {

    var mode = 0
    var lineHeight = 0f
    var lineWidth = 0f
    var roundRadius = 0f
    var startInterpolator: Interpolator = LinearInterpolator()
    var endInterpolator: Interpolator = LinearInterpolator()
    var colors = 0

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()

    override fun onPageScrolled(position: Int, positionOffset: Float, titles: List<View>) {
        if (titles.isEmpty()) return
        // Clamping makes the last title its own next title, so the bar stands still on the last
        // page. An empty list returns early and leaves the previous rectangle in place.
        val current = titles[Math.min(position, titles.size - 1)]
        val next = titles[Math.min(position + 1, titles.size - 1)]
        val (cl, cr) = ends(current)
        val (nl, nr) = ends(next)
        // Take titles spanning 0–100 and 100–250 in the default mode, with linear interpolation:
        // offset 0.5 gives left 50 and right 175. Different interpolators let one end lead the
        // other.
        rect.left = cl + (nl - cl) * startInterpolator.getInterpolation(positionOffset)
        rect.right = cr + (nr - cr) * endInterpolator.getInterpolation(positionOffset)
        rect.bottom = height.toFloat()
        rect.top = rect.bottom - lineHeight
        invalidate()
    }

    private fun ends(title: View): Pair<Float, Float> {
        if (mode == 2) {
            // In mode 2 with lineWidth 20, a title spanning 0–100 gives ends at 40 and 60.
            val centre = title.left + title.width / 2f
            return Pair(centre - lineWidth / 2, centre + lineWidth / 2)
        }
        return Pair(title.left.toFloat(), title.right.toFloat())
    }

    override fun onDraw(canvas: Canvas) {
        paint.color = colors
        canvas.drawRoundRect(rect, roundRadius, roundRadius, paint)
    }
}
