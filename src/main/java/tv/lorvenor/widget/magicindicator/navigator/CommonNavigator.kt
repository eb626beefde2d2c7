/*
 * Builds a scrolling row of the adapter's title views when attached to a ViewPager, stacks the
 * adapter's indicator over that row, and listens to the pager. Scroll events go straight to the
 * indicator. Page selections go through select, which updates the old and new titles, tells the
 * tab listener and scrolls the chosen title towards scrollPivotX. build reads the adapter and
 * paddings only when it runs, so set them before attach.
 */
package tv.lorvenor.widget.magicindicator.navigator

import android.content.Context
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import tv.lorvenor.widget.magicindicator.CommonNavigatorAdapter
import tv.lorvenor.widget.magicindicator.indicator.IPagerIndicator
import tv.lorvenor.widget.magicindicator.titile.PagerTitleListener

/**
 * A scrollable row of tab titles from its adapter, with the adapter's indicator drawn over them.
 * Tapping a title selects its page; the tab listener hears selected / unselected / reselected.
 */
class CommonNavigator(context: Context) : HorizontalScrollView(context), ViewPager.OnPageChangeListener {

    /**
     * The point in this view, as a fraction of its width, where the selected title's centre is
     * scrolled to: 0.5 centres it.
     */
    var scrollPivotX = 0.5f
    var mLeftPadding = 0
    var mRightPadding = 0
    var adapter: CommonNavigatorAdapter? = null

    private val titles = ArrayList<View>()
    private var indicator: IPagerIndicator? = null
    private var listener: OnTabSelectListener? = null
    private var viewPager: ViewPager? = null
    private var selected = -1

    init {
        isHorizontalScrollBarEnabled = false
        isFillViewport = true
    }

    fun setOnTabSelectListener(listener: OnTabSelectListener?) {
        this.listener = listener
    }

    fun getTab(index: Int): PagerTab? = if (index in titles.indices) PagerTab(index, titles[index]) else null

    fun attach(pager: ViewPager) {
        viewPager = pager
        build()
        pager.addOnPageChangeListener(this)
        select(pager.currentItem)
    }

    private fun build() {
        removeAllViews()
        titles.clear()
        val frame = FrameLayout(context)
        val row = LinearLayout(context)
        row.setPadding(mLeftPadding, 0, mRightPadding, 0)
        // Without an adapter nothing is added and titles stays empty, so getTab returns null for
        // any index.
        val adapter = adapter ?: return
        for (i in 0 until adapter.getCount()) {
            val title = adapter.getTitleView(context, i) as View
            title.setOnClickListener { tapped(i) }
            (title as PagerTitleListener).onLeave(i, adapter.getCount(), 1f, true)
            row.addView(title, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT))
            titles.add(title)
        }
        frame.addView(row, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT))
        indicator = adapter.getIndicator(context)
        (indicator as? View)?.let {
            frame.addView(it, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            // Posted, so it runs after attach has called select and starts the bar under the
            // current tab rather than under tab 0.
            it.post { indicator?.onPageScrolled(Math.max(selected, 0), 0f, titles) }
        }
        addView(frame, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
    }

    private fun tapped(index: Int) {
        // A tap on the title that is already selected reports a reselect. Other taps only move the
        // pager, whose onPageSelected then runs select.
        if (index == selected) {
            listener?.onTabReselected(getTab(index))
        }
        viewPager?.currentItem = index
    }

    private fun select(index: Int) {
        if (index == selected) return
        val old = selected
        selected = index
        // The direction flag passed to onLeave and onEnter is old < index: moving from 1 to 3
        // sends true, from 3 to 1 sends false.
        if (old in titles.indices) {
            (titles[old] as PagerTitleListener).onDeselected(old, titles.size)
            (titles[old] as PagerTitleListener).onLeave(old, titles.size, 1f, old < index)
            listener?.onTabUnselected(getTab(old))
        }
        if (index in titles.indices) {
            (titles[index] as PagerTitleListener).onSelected(index, titles.size)
            (titles[index] as PagerTitleListener).onEnter(index, titles.size, 1f, old < index)
            listener?.onTabSelected(getTab(index))
            val title = titles[index]
            // A title at left 300 and width 100, in a view 400 wide with pivot 0.5, scrolls to 350
            // - 200 = 150.
            smoothScrollTo((title.left + title.width / 2 - width * scrollPivotX).toInt(), 0)
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        indicator?.onPageScrolled(position, positionOffset, titles)
    }

    override fun onPageSelected(position: Int) {
        select(position)
    }

    override fun onPageScrollStateChanged(state: Int) {}
}
