/*
 * A ViewPager that neither intercepts nor handles touch events, so the user can't swipe between
 * pages and they change only from code.
 */
package tv.lorvenor.view

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

class DisableScrollViewPager(context: Context, attributes: AttributeSet) : ViewPager(context, attributes) {

    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        return false // disable scrolling
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return false // disable scrolling
    }
}
