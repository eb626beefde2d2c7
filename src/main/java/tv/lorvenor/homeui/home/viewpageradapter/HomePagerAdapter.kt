/*
 * Supplies the home screen's tab fragments: hot, KTV list, melody list, an optional singer tab,
 * and a recent tab that always comes last. The singer flag is read from app config and may be
 * replaced by saved state. The flag sets the tab count and the shared recent index, which both
 * getItem and getPageTitle branch on. Created fragments are kept by position, so scroll-to-top and
 * show/hide calls reach fragments that implement TopScrollable or PageVisibility. Destroyed
 * positions are set to null.
 */
package tv.lorvenor.homeui.home.viewpageradapter

import android.os.Bundle
import android.os.Parcelable
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.util.ArrayMap
import android.view.ViewGroup

import tv.athena.config.manager.AppConfig
import tv.athena.klog.api.KLog
import tv.athena.util.AppContext
import tv.lorvenor.homeui.R
import tv.lorvenor.homeui.home.HomeHotFragment
import tv.lorvenor.homeui.home.HomeRecentFragment
import tv.lorvenor.homeui.ktvlist.KtvListFragment
import tv.lorvenor.homeui.melody.MelodyListFragment
import tv.lorvenor.homeui.singerlist.SingerListFragment

class HomePagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    companion object {
        /**
         * This lives in the companion, so all adapter instances share it and the latest
         * updateTabCount call wins. Other code reads it through getRecentTabIndex.
         */
        private var RECENT_TAB_INDEX = 4
        fun getRecentTabIndex() = RECENT_TAB_INDEX
    }

    private val fragments = ArrayMap<Int, Fragment?>()
    /**
     * The 5 here never shows, because init overwrites it through updateTabCount.
     */
    private var tabCount = 5
    private var singerTabEnabled =
        AppConfig.instance.getBoolean("enable_home_singer_tab", false)

    init {
        updateTabCount()
    }

    // the recent tab is always the last one
    private fun updateTabCount() {
        // Enabled gives 5 tabs and a recent index of 4, leaving position 3 for singers. Disabled
        // gives 4 tabs and a recent index of 3.
        tabCount = if (singerTabEnabled) 5 else 4
        KLog.log("HomePagerAdapter", "Tab Count: $tabCount")
        RECENT_TAB_INDEX = tabCount - 1
    }

    override fun getItem(position: Int): Fragment {
        KLog.log("HomePagerAdapter", "create $position")
        return when {
            position == 0 -> HomeHotFragment()
            position == 1 -> KtvListFragment.newInstance()
            position == 2 -> MelodyListFragment()
            // The recent case is tested before position == 3, so with four tabs position 3 yields
            // the recent fragment. The singer case is reached only when the recent index is 4. The
            // same order applies in getPageTitle.
            position == RECENT_TAB_INDEX -> HomeRecentFragment()
            position == 3 -> SingerListFragment.newInstance()
            else -> HomeHotFragment()
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as Fragment
        // super can hand back a fragment the manager already holds instead of calling getItem, so
        // recording it here covers both paths.
        fragments[position] = fragment
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // The entry is set to null rather than removed, so later lookups find no fragment and the
        // interface checks skip it.
        fragments[position] = null
        super.destroyItem(container, position, obj)
        KLog.log("HomePagerAdapter", "destroy $position")

    }

    override fun getCount(): Int = tabCount

    override fun getPageTitle(position: Int): CharSequence? {
        return when {
            position == 0 -> AppContext.get().getString(R.string.home_hot_title)
            position == 1 -> AppContext.get().getString(R.string.home_ktv_tab)
            position == 2 -> AppContext.get().getString(R.string.tab_name)
            position == RECENT_TAB_INDEX -> AppContext.get().getString(R.string.home_recently_title)
            position == 3 -> AppContext.get().getString(R.string.home_artist_tab)
            else -> AppContext.get().getString(R.string.home_hot_title)
        }
    }

    fun scrollTabToTop(position: Int) {
        KLog.log("HomePagerAdapter", "Tab Move To TOP: $position")
        val fragment = fragments[position]
        if (fragment != null && fragment is TopScrollable) {
            fragment.scrollToTop()
        }
    }

    fun notifyPageShown(position: Int) {
        val fragment = fragments[position]
        if (fragment is PageVisibility) {
            fragment.onPageShow()
        }
    }

    fun notifyPageHidden(position: Int) {
        val fragment = fragments[position]
        if (fragment is PageVisibility) {
            fragment.onPageHide()
        }
    }

    fun isSingerTabEnabled(): Boolean {
        return singerTabEnabled
    }

    override fun saveState(): Parcelable? {
        KLog.log("HomePagerAdapter", "saveState:")
        // Falls back to an empty Bundle when super saves nothing, so the singer flag is always
        // stored.
        val ret = (super.saveState() ?: Bundle()) as Bundle
        return ret.also { it.putBoolean("bundle_enable_singer_tab", singerTabEnabled) }
    }

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
        super.restoreState(state, loader)
        if (state != null && state is Bundle) {
            // Keeps the current flag when the saved state lacks the key. The count and recent
            // index are then recomputed, and the pager is told to refresh its pages.
            singerTabEnabled = state.getBoolean("bundle_enable_singer_tab", singerTabEnabled)
            KLog.log("HomePagerAdapter", "restoreState: $singerTabEnabled")
            updateTabCount()
            notifyDataSetChanged()
        }
        KLog.log("HomePagerAdapter", "restoreState:")
    }
}
