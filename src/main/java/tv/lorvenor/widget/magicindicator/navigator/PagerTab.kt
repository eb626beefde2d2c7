package tv.lorvenor.widget.magicindicator.navigator

import android.view.View

/**
 * One tab of a CommonNavigator: its position and its title view.
 */
class PagerTab(private val position: Int, private val view: View?) {

    fun position(): Int = position

    fun view(): View? = view
}
