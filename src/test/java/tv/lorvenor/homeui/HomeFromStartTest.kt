package tv.lorvenor.homeui

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import tv.lorvenor.AppSession.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import tv.athena.auth.api.AccountManager
import tv.athena.auth.api.AuthManager
import tv.lorvenor.homeui.home.EmptyActivity
import tv.lorvenor.homeui.home.LorvenorHomeActivity
import tv.lorvenor.homeui.home.recyclerviewadapter.HomeRecentRecyclerViewAdapter
import tv.lorvenor.homeui.home.viewmodel.LorvenorHomeViewModel
import tv.lorvenor.homeui.home.viewpageradapter.HomePagerAdapter
import tv.lorvenor.main.bean.HomeAccompanimentInfo
import tv.lorvenor.main.dao.HomeAccompanimentRepo
import tv.lorvenor.homeui.search.SearchActivity
import tv.lorvenor.homeui.ktvlist.KtvCreateDialog
import tv.lorvenor.homeui.ktvlist.KtvListAdapter
import tv.lorvenor.homeui.ktvlist.data.BaseRoomInfo
import tv.lorvenor.homeui.ktvlist.data.KtvRoomRepository
import tv.lorvenor.ktv.KtvRoomActivity
import tv.lorvenor.ktv.KtvRoomHolder
import tv.lorvenor.splash.LorvenorSplashActivity
import tv.lorvenor.standin.server.LorvenorServer

/** From the program's start with a saved session: the splash opens the home screen, whose tabs fill from the server. */
@RunWith(RobolectricTestRunner::class)
class HomeFromStartTest {

    @After
    fun logOut() = AuthManager.logout()

    private fun startHome(phone: String = "81200000501", beforeSplash: () -> Unit = {}): LorvenorHomeActivity {
        LorvenorServer.start()
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        AuthManager.sendSmsCode(62, phone)
        waitFor("sms code") { LorvenorServer.get().accounts().smsCode("0062$phone") != null }
        AuthManager.verifySmsCode(62, phone, LorvenorServer.get().accounts().smsCode("0062$phone"))
        waitFor("login") { AccountManager.isLoggedIn() }
        beforeSplash()

        val splash: Activity = Robolectric.buildActivity(LorvenorSplashActivity::class.java).setup().get()
        var next = shadowOf(splash).nextStartedActivity
        waitFor("home started") { next != null || shadowOf(splash).nextStartedActivity.also { next = it } != null }
        assertEquals(LorvenorHomeActivity::class.java.name, next!!.component!!.className)
        return Robolectric.buildActivity(LorvenorHomeActivity::class.java, next).setup().get()
    }

    @Test
    fun savedSessionStartsOnHomeWithItsTabsAndHotSongsFromTheServer() {
        val home = startHome()
        val pager = home.findViewById<ViewPager>(R.id.home_view_pager)
        assertTrue(pager.adapter!!.count >= 4)
        val hot = home.findViewById<RecyclerView>(R.id.home_hot_recyclerview)
        waitFor("hot songs") { (hot.adapter?.itemCount ?: 0) > 0 }
        assertTrue(hot.adapter!!.itemCount > 0)
        // With rows shown and no network error, the empty-state Retry button stays hidden.
        val retry = (hot.parent.parent as android.view.ViewGroup).getChildAt(3)
        waitFor("retry hidden") { retry.visibility == View.GONE }
    }

    @Test
    fun pullingUpAtTheEndOfTheHotListLoadsItsSecondPage() {
        val home = startHome()
        val hot = home.findViewById<RecyclerView>(R.id.home_hot_recyclerview)
        waitFor("first hot page") { (hot.adapter?.itemCount ?: 0) > 0 }
        assertEquals(20, hot.adapter!!.itemCount)
        val layout = home.findViewById<View>(R.id.home_hot_smart_refresh_layout)
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 1000f, MotionEvent.ACTION_MOVE to 0f, MotionEvent.ACTION_UP to 0f)) {
            layout.onTouchEvent(MotionEvent.obtain(0, 0, action, 0f, y, 0))
        }
        waitFor("second hot page") { hot.adapter!!.itemCount > 20 }
    }

    @Test
    fun roomCreatedFromTheKtvTabAppearsInItsList() {
        val home = startHome()
        home.findViewById<ViewPager>(R.id.home_view_pager).currentItem = 1
        shadowOf(Looper.getMainLooper()).idle()
        home.findViewById<View>(R.id.createKtvBtn).performClick()
        var dialog: KtvCreateDialog? = null
        waitFor("create dialog") {
            dialog = home.supportFragmentManager.findFragmentByTag("KtvCreateDialog") as KtvCreateDialog?
            dialog?.view != null
        }
        dialog!!.view!!.findViewById<EditText>(R.id.nameInput).setText("Home tab room")
        dialog!!.view!!.findViewById<View>(R.id.createBtn).performClick()
        waitFor("dialog closed") { home.supportFragmentManager.findFragmentByTag("KtvCreateDialog") == null }

        val list = home.findViewById<RecyclerView>(R.id.ktvRecyclerView)
        home.findViewById<com.scwang.smartrefresh.layout.SmartRefreshLayout>(R.id.ktvRefreshLayout).autoRefresh()
        waitFor("room in the KTV list") {
            (list.adapter as KtvListAdapter).items.any { item ->
                (item.data as? Array<*>)?.any { (it as BaseRoomInfo).name == "Home tab room" } == true
            }
        }
    }

    @Test
    fun melodyTabShowsTheSongTypesOfTheServer() {
        val home = startHome()
        home.findViewById<ViewPager>(R.id.home_view_pager).currentItem = 2
        val grid = home.findViewById<RecyclerView>(R.id.home_melody_rv)
        waitFor("melody song types") { (grid.adapter?.itemCount ?: 0) > 1 }
        // The header first, then one card per song type the server configures (7 in its catalogue).
        assertEquals(1 + 7, grid.adapter!!.itemCount)
    }

    @Test
    fun linkOpenedWhileHomeRunsGoesThroughTheRouterToItsScreen() {
        val home = startHome()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("singomobile://Search/SearchActivity"))
        val trampoline = Robolectric.buildActivity(EmptyActivity::class.java, link).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100))
        assertTrue(trampoline.isFinishing)
        var next: Intent? = null
        waitFor("routed screen") {
            next = shadowOf(trampoline).nextStartedActivity ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            next != null
        }
        assertEquals(SearchActivity::class.java.name, next!!.component!!.className)
        assertTrue(LorvenorHomeActivity.isActivityRunning() && !home.isFinishing)
    }

    @Test
    fun recentTabListsALocalSongAndALongPressSelectsIt() {
        val home = startHome {
            HomeAccompanimentRepo.insertAll(HomeAccompanimentInfo(acpId = 990001, songName = "Recent test song", acpFileSize = 3000))
        }
        home.findViewById<ViewPager>(R.id.home_view_pager).currentItem = HomePagerAdapter.getRecentTabIndex()
        val list = home.findViewById<RecyclerView>(R.id.home_recent_recyclerview)
        // The storage header, then the song.
        waitFor("local song listed") { (list.adapter?.itemCount ?: 0) >= 2 && list.findViewHolderForAdapterPosition(1) != null }
        list.findViewHolderForAdapterPosition(1)!!.itemView.performLongClick()
        val model = android.arch.lifecycle.ViewModelProviders.of(home).get(LorvenorHomeViewModel::class.java)
        assertEquals(1, model.selectedCount.value)
        assertEquals(3000L, model.cacheSize.get())
        assertEquals(true, model.enterRoomEvent.value)
        // Back leaves the selection mode and keeps home open.
        home.onBackPressed()
        assertEquals(false, model.enterRoomEvent.value)
        assertEquals(0, model.selectedCount.value)
        assertFalse(home.isFinishing)
    }

    @Test
    fun aSongSelectedInTheRecentTabIsDeletedWithItsFileAndRow() {
        val zip = java.io.File(RuntimeEnvironment.getApplication().cacheDir, "990002.zip").apply { writeText("acp") }
        val home = startHome {
            HomeAccompanimentRepo.insertAll(HomeAccompanimentInfo(acpId = 990002, songName = "Song to delete", acpFileSize = 3000).apply { zipPath = zip.path })
        }
        home.findViewById<ViewPager>(R.id.home_view_pager).currentItem = HomePagerAdapter.getRecentTabIndex()
        val list = home.findViewById<RecyclerView>(R.id.home_recent_recyclerview)
        fun row() = (0 until (list.adapter?.itemCount ?: 0)).mapNotNull { list.findViewHolderForAdapterPosition(it) }
            .firstOrNull { (it as? HomeRecentRecyclerViewAdapter.SongItemViewHolder)?.layoutSongItemHomeRecentBinding?.viewModel?.accompaniment?.acpId == 990002L }
        waitFor("local song listed") { row() != null }
        row()!!.itemView.performLongClick()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        // The delete bar shows the selected size and, tapped, asks before deleting.
        val bar = home.findViewById<android.view.ViewGroup>(R.id.message_entrance)
        assertEquals(View.VISIBLE, bar.getChildAt(1).visibility)
        bar.performClick()
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val adapter = list.adapter as HomeRecentRecyclerViewAdapter
        waitFor("row removed") { adapter.findByAcpId(990002L) == null }
        assertNull(HomeAccompanimentRepo.queryById(990002L))
        assertFalse(zip.exists())
    }

    @Test
    fun tappingARoomInTheKtvTabOpensThatRoom() {
        var rid = 0L
        // Another account than the one creating rooms in the test above, so no create cooldown applies.
        val home = startHome("81200000502") { rid = KtvRoomRepository.createRoom("Room to tap", "1").blockingFirst().data.roomInfo.rid }
        home.findViewById<ViewPager>(R.id.home_view_pager).currentItem = 1
        val list = home.findViewById<RecyclerView>(R.id.ktvRecyclerView)
        var cell: View? = null
        waitFor("room in the KTV list") {
            cell = (0 until (list.adapter?.itemCount ?: 0)).mapNotNull { list.findViewHolderForAdapterPosition(it) as? KtvListAdapter.KtvRoomViewHolder }
                .firstNotNullOfOrNull { h ->
                    when (rid) {
                        h.leftRoom?.rid -> h.itemView.findViewById<View>(R.id.leftLayout)
                        h.rightRoom?.rid -> h.itemView.findViewById<View>(R.id.rightLayout)
                        else -> null
                    }
                }
            cell != null
        }
        cell!!.performClick()
        val next = shadowOf(home).nextStartedActivity
        assertEquals(KtvRoomActivity::class.java.name, next.component!!.className)
        assertEquals(rid, next.getLongExtra("extra_room_id", 0))
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        Robolectric.buildActivity(KtvRoomActivity::class.java, next).setup()
        waitFor("in that room") {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            KtvRoomHolder.getRoom()?.isInRoom == true && KtvRoomHolder.getRoom()!!.roomUid == rid
        }
    }
}
