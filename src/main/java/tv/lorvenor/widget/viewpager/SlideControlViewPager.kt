/*
 * Turns off swiping by refusing both touch interception and touch handling when canSlide is false.
 */
package tv.lorvenor.widget.viewpager

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * A ViewPager whose swiping can be switched off (pages still change through setCurrentItem).
 */
class SlideControlViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    private var canSlide = true

    fun setCanSlide(canSlide: Boolean) {
        this.canSlide = canSlide
    }

    /**
     * Short-circuits: while swiping is disabled the pager never sees the gesture, so children
     * still get their touches.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = canSlide && super.onInterceptTouchEvent(ev)

    override fun onTouchEvent(ev: MotionEvent): Boolean = canSlide && super.onTouchEvent(ev)
}
