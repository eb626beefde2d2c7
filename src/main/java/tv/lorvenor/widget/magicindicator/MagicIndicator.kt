/*
 * Hosts one CommonNavigator that fills this layout, and hands it the ViewPager to follow.
 */
package tv.lorvenor.widget.magicindicator

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.widget.FrameLayout
import tv.lorvenor.widget.magicindicator.navigator.CommonNavigator
import tv.lorvenor.widget.magicindicator.navigator.PagerTab

/**
 * Tab strip host: shows its navigator and follows a ViewPager.
 */
class MagicIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    var navigator: CommonNavigator? = null
        set(value) {
            // The old navigator is removed before the new one is added, so only one is shown;
            // setting null just removes the old one.
            field?.let { removeView(it) }
            field = value
            value?.let { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }
        }

    fun bindViewPager(viewPager: ViewPager) {
        // Does nothing while no navigator is set, so set the navigator, with its adapter, first.
        navigator?.attach(viewPager)
    }

    fun getTab(index: Int): PagerTab? = navigator?.getTab(index)
}
