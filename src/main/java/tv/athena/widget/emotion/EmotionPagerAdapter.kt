/*
 * Pages through a fixed list of views: each page is added to the pager when it is needed and
 * removed when it is left, and the view itself serves as the page's key object.
 */
package tv.athena.widget.emotion

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

/**
 * One page per view, in list order.
 */
class EmotionPagerAdapter(private val views: List<View>) : PagerAdapter() {

    override fun getCount(): Int = views.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        container.addView(views[position])
        return views[position]
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
