package tv.lorvenor.widget.magicindicator

import android.content.Context
import tv.lorvenor.widget.magicindicator.indicator.IPagerIndicator
import tv.lorvenor.widget.magicindicator.titile.PagerTitleListener

/**
 * Supplies the tab titles (views implementing PagerTitleListener) and the indicator of a CommonNavigator.
 */
abstract class CommonNavigatorAdapter {

    abstract fun getCount(): Int

    abstract fun getTitleView(context: Context, index: Int): PagerTitleListener

    abstract fun getIndicator(context: Context): IPagerIndicator
}
