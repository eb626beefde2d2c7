/*
 * Told by CommonNavigator when a tab gains selection, loses it, or is tapped again.
 */
package tv.lorvenor.widget.magicindicator.navigator

interface OnTabSelectListener {

    fun onTabSelected(index: PagerTab?)

    fun onTabUnselected(index: PagerTab?)

    fun onTabReselected(index: PagerTab?)
}
