package tv.lorvenor.widget.magicindicator.indicator

import android.view.View

/**
 * Drawn under the tab titles; follows the pager's scroll between the given title views.
 */
interface IPagerIndicator {

    fun onPageScrolled(position: Int, positionOffset: Float, titles: List<View>)
}
