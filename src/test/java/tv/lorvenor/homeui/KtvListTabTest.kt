package tv.lorvenor.homeui

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Color
import android.os.Looper
import android.support.v4.view.ViewPager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.athena.auth.api.AuthManager
import tv.athena.util.prefs.SharedPrefsCache
import tv.lorvenor.AppSession
import tv.lorvenor.AppSession.waitFor
import tv.lorvenor.homeui.home.LorvenorHomeActivity
import tv.lorvenor.homeui.ktvlist.KtvListAdapter
import tv.lorvenor.homeui.ktvlist.KtvListFragment
import tv.lorvenor.homeui.ktvlist.KtvListViewModel
import tv.lorvenor.homeui.ktvlist.data.BaseRoomInfo
import tv.lorvenor.standin.server.LorvenorServer
import tv.lorvenor.widget.magicindicator.titile.SimplePagerTitleView

/** The home screen's KTV tab and its tab titles. */
@RunWith(RobolectricTestRunner::class)
class KtvListTabTest {

    @After
    fun logOut() = AuthManager.logout()

    @Test
    fun aTitleTakesItsSelectedAndNormalColours() {
        val title = SimplePagerTitleView(RuntimeEnvironment.getApplication()).apply {
            selectedColor = Color.RED
            normalColor = Color.GRAY
        }
        title.onSelected(0, 2)
        assertEquals(Color.RED, title.currentTextColor)
        title.onDeselected(0, 2)
        assertEquals(Color.GRAY, title.currentTextColor)
    }

    @Test
    fun aPageOfRoomsLoadedAfterTheTabsViewIsRebuiltIsAddedOnce() {
        LorvenorServer.start()
        AppSession.online()
        AppSession.login("81200003821")
        // The tab's first-use guide was seen before; while it shows, the tab keeps its rows.
        SharedPrefsCache.instance?.putBoolean("KARAOKE_NEED_GUIDE", false)
        val splash: Activity = Robolectric.buildActivity(tv.lorvenor.splash.LorvenorSplashActivity::class.java).setup().get()
        var next = shadowOf(splash).nextStartedActivity
        waitFor("home started") { next != null || shadowOf(splash).nextStartedActivity.also { next = it } != null }
        val home = Robolectric.buildActivity(LorvenorHomeActivity::class.java, next).setup().get()
        home.findViewById<ViewPager>(R.id.home_view_pager).currentItem = 1
        shadowOf(Looper.getMainLooper()).idle()

        // The tab's view is destroyed and made again while the fragment is kept.
        val tab = home.supportFragmentManager.fragments.first { it is KtvListFragment }
        home.supportFragmentManager.beginTransaction().detach(tab).commitNow()
        home.supportFragmentManager.beginTransaction().attach(tab).commitNow()
        shadowOf(Looper.getMainLooper()).idle()

        val room = BaseRoomInfo(38210001).apply { name = "Next page room" }
        ViewModelProviders.of(tab).get(KtvListViewModel::class.java).stateLiveData.value =
                KtvListViewModel.ListState(listOf(room), true, false, false)
        val items = (tab.view!!.findViewById<android.support.v7.widget.RecyclerView>(R.id.ktvRecyclerView).adapter as KtvListAdapter).items
        assertEquals(1, items.count { (it.data as? Array<*>)?.contains(room) == true })
    }
}
