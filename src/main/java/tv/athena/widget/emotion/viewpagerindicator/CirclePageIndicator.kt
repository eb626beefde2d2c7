/*
 * Draws one dot per adapter page in a row centred in the view. The dot of the pager's current item
 * uses the fill paint and the others use the page paint. setViewPager stores the pager and
 * registers a listener that redraws on each page selection; the colour setters also redraw.
 * Nothing is drawn before a pager is set.
 */
package tv.athena.widget.emotion.viewpagerindicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View

/**
 * A row of dots, one per page of the ViewPager, the current page's dot filled.
 */
class CirclePageIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.DKGRAY }
    private val pagePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.LTGRAY }
    private var viewPager: ViewPager? = null
    /**
     * Three density-independent pixels, converted to pixels.
     */
    private val radius = 3 * resources.displayMetrics.density

    fun setViewPager(pager: ViewPager) {
        viewPager = pager
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                invalidate()
            }
        })
        invalidate()
    }

    fun setFillColor(color: Int) {
        fillPaint.color = color
        invalidate()
    }

    fun setPageColor(color: Int) {
        pagePaint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val pager = viewPager ?: return
        // With no adapter the count is zero, so no dot is drawn.
        val count = pager.adapter?.count ?: 0
        val step = radius * 4
        // Dots are four radii apart, centre to centre. For example, width 300, radius 6 and three
        // dots give step 24 and a first x of (300 - 48) / 2 = 126, then 150 and 174, so the middle
        // dot sits at the centre.
        var x = (width - step * (count - 1)) / 2f
        for (i in 0 until count) {
            canvas.drawCircle(x, height / 2f, radius, if (i == pager.currentItem) fillPaint else pagePaint)
            x += step
        }
    }
}
