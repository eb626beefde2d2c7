/*
 * Runs the home screen from the splash with a logged-in session against LorvenorServer, then
 * drives its tabs and linked screens and checks what they load, show and do on touch. Each test
 * calls startHome. It starts the server, makes the shadow network report internet, logs in by SMS
 * with the code read back from the server, runs an optional setup block, then builds home from the
 * intent the splash starts. Helpers set up the recent tab with an ad slot, check the order of its
 * rows and pick out bound hot rows. The logout after each test means later tests start logged out.
 */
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
import tv.lorvenor.homeui.home.recyclerviewadapter.HomeHotKaraokeAdapter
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
import android.databinding.DataBindingUtil
import android.databinding.Observable
import android.databinding.ViewDataBinding
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.RadioButton
import android.widget.TextView
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import tv.athena.core.service.locator.ServiceLocator
import tv.lorvenor.AppSession
import tv.lorvenor.homeui.api.IMusicPlayerService
import tv.lorvenor.homeui.binding2.SongItemHomeHotBinding
import tv.lorvenor.homeui.follow2.FollowRepository
import tv.lorvenor.homeui.ktvlist.data.KtvItem
import tv.lorvenor.homeui.singer.SingerSongsActivity
import tv.lorvenor.homeui.singer.viewmodel.Singer
import tv.lorvenor.homeui.singer.viewmodel.SongsViewModel
import tv.lorvenor.homeui.singerlist.SingerListViewModel
import tv.lorvenor.homeui.singerlist.SingerListActivity
import tv.lorvenor.homeui.song.viewmodel.Song

/** From the program's start with a saved session: the splash opens the home screen, whose tabs fill from the server. */
@RunWith(RobolectricTestRunner::class)
class HomeFromStartTest {

    @After
    fun logOut() = AuthManager.logout()

    /**
     * The phone picks the account: tests that need their own data, or no room-creation cooldown,
     * pass another. beforeSplash runs after login and before the splash, so anything it inserts or
     * configures is in place when home first loads.
     */
    private fun startHome(phone: String = "81200000501", beforeSplash: () -> Unit = {}): LorvenorHomeActivity {
        LorvenorServer.start()
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // The shadow connectivity manager reports the internet capability for its active network,
        // so any check of that network's capabilities finds internet.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        AuthManager.sendSmsCode(62, phone)
        // The code is read from the server's account store under the key 00 plus country code 62
        // plus the phone. It is polled until the send request has reached the server.
        waitFor("sms code") { LorvenorServer.get().accounts().smsCode("0062$phone") != null }
        AuthManager.verifySmsCode(62, phone, LorvenorServer.get().accounts().smsCode("0062$phone"))
        waitFor("login") { AccountManager.isLoggedIn() }
        beforeSplash()

        val splash: Activity = Robolectric.buildActivity(LorvenorSplashActivity::class.java).setup().get()
        var next = shadowOf(splash).nextStartedActivity
        // The same polling as in the drawer test, since the splash may start home only after a
        // delay.
        waitFor("home started") { next != null || shadowOf(splash).nextStartedActivity.also { next = it } != null }
        assertEquals(LorvenorHomeActivity::class.java.name, next!!.component!!.className)
        // The home activity is built from the splash's own intent, so it gets whatever extras the
        // splash adds.
        return Robolectric.buildActivity(LorvenorHomeActivity::class.java, next).setup().get()
    }

    @Test
    fun savedSessionStartsOnHomeWithItsTabsAndHotSongsFromTheServer() {
        val home = startHome()
        val pager = home.findViewById<ViewPager>(R.id.home_view_pager)
        // At least four pages. Later tests use index 1 for the KTV tab, 2 for melody and the
        // adapter's index for recent.
        assertTrue(pager.adapter!!.count >= 4)
        val hot = home.findViewById<RecyclerView>(R.id.home_hot_recyclerview)
        waitFor("hot songs") { (hot.adapter?.itemCount ?: 0) > 0 }
        assertTrue(hot.adapter!!.itemCount > 0)
        // With rows shown and no network error, the empty-state Retry button stays hidden.
        val retry = (hot.parent.parent as android.view.ViewGroup).getChildAt(3)
        // Polled, because the button's visibility is set after the rows arrive.
        waitFor("retry hidden") { retry.visibility == View.GONE }
    }

    @Test
    fun pullingUpAtTheEndOfTheHotListLoadsItsSecondPage() {
        val home = startHome()
        val hot = home.findViewById<RecyclerView>(R.id.home_hot_recyclerview)
        waitFor("first hot page") { (hot.adapter?.itemCount ?: 0) > 0 }
        // The first page holds exactly 20 rows, so any count above 20 below shows that a second
        // page was added.
        assertEquals(20, hot.adapter!!.itemCount)
        val layout = home.findViewById<View>(R.id.home_hot_smart_refresh_layout)
        // A press at y 1000, a move to 0 and a release make an upward drag at the end of the list.
        // That is the pull-up this test expects to load the next page.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 1000f, MotionEvent.ACTION_MOVE to 0f, MotionEvent.ACTION_UP to 0f)) {
            layout.onTouchEvent(MotionEvent.obtain(0, 0, action, 0f, y, 0))
        }
        waitFor("second hot page") { hot.adapter!!.itemCount > 20 }
    }

    @Test
    fun roomCreatedFromTheKtvTabAppearsInItsList() {
        val home = startHome()
        home.findViewById<ViewPager>(R.id.home_view_pager).currentItem = 1
        // Runs the work posted by the page change before the create button is clicked.
        shadowOf(Looper.getMainLooper()).idle()
        home.findViewById<View>(R.id.createKtvBtn).performClick()
        var dialog: KtvCreateDialog? = null
        // The dialog is a fragment shown under this tag. It is polled until its view exists, so
        // its fields can be filled in.
        waitFor("create dialog") {
            dialog = home.supportFragmentManager.findFragmentByTag("KtvCreateDialog") as KtvCreateDialog?
            dialog?.view != null
        }
        dialog!!.view!!.findViewById<EditText>(R.id.nameInput).setText("Home tab room")
        dialog!!.view!!.findViewById<View>(R.id.createBtn).performClick()
        // The dialog leaving the fragment manager shows that the create request has finished.
        waitFor("dialog closed") { home.supportFragmentManager.findFragmentByTag("KtvCreateDialog") == null }

        val list = home.findViewById<RecyclerView>(R.id.ktvRecyclerView)
        // autoRefresh reloads the list so it fetches the room just created.
        home.findViewById<com.scwang.smartrefresh.layout.SmartRefreshLayout>(R.id.ktvRefreshLayout).autoRefresh()
        // Each KTV list item carries an array of rooms as its data, so every array is searched for
        // the new room's name.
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
        // More than one item means the song-type cards have arrived after the header.
        waitFor("melody song types") { (grid.adapter?.itemCount ?: 0) > 1 }
        // The header first, then one card per song type the server configures (7 in its catalogue).
        assertEquals(1 + 7, grid.adapter!!.itemCount)
        // The header's slogan and its two cards read their texts, the cards side by side on the screen.
        waitFor("header shown") { grid.findViewHolderForAdapterPosition(0) != null }
        // Position 0 is the header row that holds the slogan and the two cards.
        val header = grid.findViewHolderForAdapterPosition(0)!!.itemView
        for (id in listOf(R.id.melody_home_slogan, R.id.melody_home_fast_matching, R.id.melody_home_ranking)) {
            assertTrue(header.findViewById<TextView>(id).text.isNotBlank())
        }
        val screen = home.resources.displayMetrics.widthPixels
        val ranking = header.findViewById<View>(R.id.card_bg_ranking)
        // The header fits the screen and the ranking card ends inside the header with a real
        // width, so the card is not cut off.
        assertTrue(header.width <= screen && ranking.right <= header.width && ranking.width > 0)
        // The first-use guide points at the fast-match card, its bubble whole on the screen.
        var bubble: TextView? = null
        // The guide bubble is searched from the window's decor view, not from the list, and polled
        // until it is shown.
        waitFor("guide") { bubble = home.window.decorView.findViewById(R.id.guidText); bubble?.isShown == true }
        val at = IntArray(2).also { bubble!!.getLocationOnScreen(it) }
        // Both the left and the right edge of the bubble, taken on screen, lie within the screen
        // width.
        assertTrue(at[0] >= 0 && at[0] + bubble!!.width <= screen)
        // x is relative to the bubble's parent, so this also checks that the bubble fits within
        // that parent.
        assertTrue(bubble!!.x + bubble!!.width <= (bubble!!.parent as View).width)
    }

    /** Opens home on its recent tab with [songs] saved and an ad configured for its slot, once the songs are shown. */
    private fun recentTabWithAd(vararg songs: HomeAccompanimentInfo): Pair<LorvenorHomeActivity, RecyclerView> {
        // The songs and the ad config go in before the splash. The config is applied again on each
        // poll tick while the stored ad value is still empty, until the service offers slot 1.
        val home = startHome {
            HomeAccompanimentRepo.insertAll(*songs)
            val ads = ServiceLocator.getService(com.tv.lorvenor.hago.api.IHagoAdService::class.java)!!
            val config = """{"enable_home_singer_tab":"1","enable_playback":"1","lorvenor_android_hago_ad":{"ad":[""" +
                    """{"location":1,"show":true,"showLimit":5,"imageUrl":"","jumpUri":"http://page.example/ad","jumpUriType":1}]}}"""
            waitFor("recent ad slot", tick = {
                if (tv.athena.config.manager.AppConfig.getString("lorvenor_android_hago_ad", "").isEmpty()) tv.athena.config.manager.AppConfig.applyJson(config)
            }) { ads.getShowHagoAdInfo(1) != null }
        }
        // The recent tab's index comes from the pager adapter rather than a fixed number.
        home.findViewById<ViewPager>(R.id.home_view_pager).currentItem = HomePagerAdapter.getRecentTabIndex()
        val list = home.findViewById<RecyclerView>(R.id.home_recent_recyclerview)
        // Position 2 is the first song row, after the header at 0 and the ad at 1.
        waitFor("songs under the header and ad") { list.findViewHolderForAdapterPosition(2) != null }
        return Pair(home, list)
    }

    /** Header at 0, ad at 1, then the songs in their list order from 2. */
    private fun assertSongRowsFollowHeaderAndAd(list: RecyclerView) {
        val adapter = list.adapter as HomeRecentRecyclerViewAdapter
        // Each bound song row at position p must show accompanimentList[p - 2]. For example,
        // position 2 shows the first song and position 3 the second. Rows that are not bound are
        // skipped.
        for (position in 2 until list.childCount) {
            val row = list.findViewHolderForAdapterPosition(position) as HomeRecentRecyclerViewAdapter.SongItemViewHolder? ?: continue
            assertEquals(adapter.accompanimentList[position - 2].acpId, row.layoutSongItemHomeRecentBinding.viewModel!!.accompaniment.acpId)
        }
    }

    /** The hot rows bound to songs, as the list shows them. */
    private fun hotSongRows(hot: RecyclerView) = (0 until hot.childCount)
            .mapNotNull { DataBindingUtil.getBinding<ViewDataBinding>(hot.getChildAt(it)) as? SongItemHomeHotBinding }

    @Test
    fun karaokeRowWithoutRoomsShowsItsMoreItem() {
        val home = startHome()
        // The home activity's view model is handed to the adapter, and no rooms have been put into
        // it for this row.
        val model = android.arch.lifecycle.ViewModelProviders.of(home).get(LorvenorHomeViewModel::class.java)
        // As the hot list's karaoke row makes it, here with no rooms to show.
        val rooms = RecyclerView(home).apply {
            layoutManager = android.support.v7.widget.LinearLayoutManager(home, RecyclerView.HORIZONTAL, false)
            adapter = HomeHotKaraokeAdapter(model)
        }
        // Added to the content view so the row is attached and laid out, and its first position
        // can bind.
        home.findViewById<android.view.ViewGroup>(android.R.id.content).addView(rooms)
        waitFor("room row laid out") { rooms.findViewHolderForAdapterPosition(0) != null }
        // With no rooms to show, the first position holds the more item.
        assertTrue(rooms.findViewHolderForAdapterPosition(0) is HomeHotKaraokeAdapter.MoreItemHolder)
    }

    @Test
    fun hotRowShowsTheSongSizeFitsTheScreenAndATapPlaysItsPreview() {
        val home = startHome("81200000506")
        val hot = home.findViewById<RecyclerView>(R.id.home_hot_recyclerview)
        // Polled until at least one row is bound to a song, since other rows in the hot list may
        // use other bindings.
        waitFor("hot song rows") { hotSongRows(hot).isNotEmpty() }
        val row = hotSongRows(hot).first()
        val song = row.viewModel!!.accompaniment
        // A positive size means the compared text comes from a real value, not from a zero size.
        assertTrue(song.acpFileSize > 0)
        assertEquals(song.formattedFileSize, row.durationText.text.toString())
        // At 360dp the size reads on one line and the last button is whole.
        assertEquals(1, row.durationText.lineCount)
        val screen = home.resources.displayMetrics.widthPixels
        val at = IntArray(2).also { row.badgeImage.getLocationOnScreen(it) }
        // The badge's right edge on screen is within the screen width, and its width is above
        // zero.
        assertTrue(at[0] + row.badgeImage.width <= screen && row.badgeImage.width > 0)

        // Not downloaded: a tap on the row plays the song's preview from the server.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.oriSongUrl), ShadowMediaPlayer.MediaInfo(120000, 0))
        // The song is not downloaded, so the tap is expected to play its preview from the server.
        row.root.performClick()
        val player = ServiceLocator.getService(IMusicPlayerService::class.java)!!
        waitFor("preview playing") { player.playState == 1 }
        // The player's source must be the server's preview URL, not a local file.
        assertEquals(song.oriSongUrl, player.dataSource.getSourcePath())
        // The player service is stopped here so playback does not carry into later tests.
        player.stop()
    }

    /** Downloads go to external storage, mounted and writable. */
    private fun storageReady() {
        // External storage is marked mounted and write permission is granted on the shadow
        // application, since downloads need both.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @Test
    fun hotRowDownloadStartsOnceItsIconHasTurnedAndTheSongJoinsRecent() {
        storageReady()
        val home = startHome("81200000507")
        val hot = home.findViewById<RecyclerView>(R.id.home_hot_recyclerview)
        waitFor("hot song rows") { hotSongRows(hot).isNotEmpty() }
        val recent = home.findViewById<RecyclerView>(R.id.home_recent_recyclerview)
        // Picks a row whose song is not in the local repo yet, since earlier tests in the JVM may
        // have downloaded some.
        val row = hotSongRows(hot).first { HomeAccompanimentRepo.queryById(it.viewModel!!.accompaniment.acpId) == null }
        val acpId = row.viewModel!!.accompaniment.acpId
        // A tap on the row's like button starts the download flow.
        row.likeButton.performClick()
        // Low storage asks first; confirming starts the icon.
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as? android.support.v7.app.AlertDialog)
                ?.takeIf { it.isShowing }?.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick()
        // An offscreen bitmap canvas the size of the list, so the list can be drawn with no screen
        // behind it.
        val frame = Canvas(Bitmap.createBitmap(hot.width, hot.height, Bitmap.Config.ARGB_8888))
        // The icon turns as the list is drawn; the download starts when it has turned once.
        waitFor("download finished", tick = { hot.draw(frame) }) { HomeAccompanimentRepo.queryById(acpId)?.downloadStatus == 87 }
        // Recent, open all along, lists the song.
        waitFor("song in recent") { (recent.adapter as HomeRecentRecyclerViewAdapter).findByAcpId(acpId) != null }
    }

    @Test
    fun ktvTabFollowRowLeavesOnLogoutAndReturnsOnLogin() {
        val phone = "81200000508"
        val home = startHome(phone) {
            AppSession.login("81200000509")
            val owner = AccountManager.getUserId()
            // The room is created while the second account is logged in. The main account then
            // follows that owner, so the KTV tab has a followed owner's room.
            KtvRoomRepository.createRoom("Followed owner's room", "1").blockingFirst()
            AppSession.login(phone)
            FollowRepository.follow(owner, 0, 0, AuthManager.getAppToken("")).blockingFirst()
            // The tab's first-use guide was seen before; while it shows, the tab keeps its rows.
            tv.athena.util.prefs.SharedPrefsCache.instance?.putBoolean("KARAOKE_NEED_GUIDE", false)
        }
        home.findViewById<ViewPager>(R.id.home_view_pager).currentItem = 1
        val list = home.findViewById<RecyclerView>(R.id.ktvRecyclerView)
        // The follow row, when present, is the first item of the KTV adapter.
        fun followRow() = (list.adapter as KtvListAdapter?)?.items?.firstOrNull()?.type == KtvItem.getFollowType()
        waitFor("follow row") { followRow() }
        // Logout and login happen while home stays open, so the tab must react to each change in
        // login state on its own.
        AuthManager.logout()
        waitFor("follow row gone") { !followRow() }
        AppSession.login(phone)
        waitFor("follow row back") { followRow() }
    }

    @Test
    fun singerSongsFollowTheirDownloadToTheEnd() {
        storageReady()
        startHome("81200000510")
        // The screen reads the singer's id and name from these extras.
        val screen = Robolectric.buildActivity(SingerSongsActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), SingerSongsActivity::class.java).putExtra("id", 1L).putExtra("name", "Ayu Lestari")).setup().get()
        val model = android.arch.lifecycle.ViewModelProviders.of(screen).get(SongsViewModel::class.java)
        // Polled until the view model holds a non-empty list of songs.
        waitFor("singer songs") { !model.songs.value.isNullOrEmpty() }
        // Picks a song not yet in the local repo, so the action below starts a download.
        val song = model.songs.value!!.first { HomeAccompanimentRepo.queryById(it.acpId) == null }
        val seen = ArrayList<Int>()
        // Records the progress on every property change, so the last recorded value shows where
        // the download ended.
        song.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                seen.add(song.homeModel.downloadProgress)
            }
        })
        // Calls the shared song click handler directly with the content view, as a tap on the song
        // would.
        Song.songClick.onSongAction(screen.findViewById(android.R.id.content), song, 0, "")
        // A last recorded progress of 100 means the song ended at full progress.
        waitFor("download shown as finished") { seen.lastOrNull() == 100 }
    }

    @Test
    fun singersTabFiltersByTheAppsGenderAndLanguageCodes() {
        startHome("81200000511")
        // The singer list runs as its own activity, and its view model belongs to the list
        // fragment inside it.
        val home = Robolectric.buildActivity(SingerListActivity::class.java).setup().get()
        val model = android.arch.lifecycle.ViewModelProviders.of(home.supportFragmentManager.fragments
                .first { it is tv.lorvenor.homeui.singerlist.SingerListFragment }).get(SingerListViewModel::class.java)
        fun names() = model.getSingers().filterIsInstance<Singer>().map { it.name }.toSet()
        // Unfiltered, the server lists eight singers. Each radio click below narrows the set by
        // gender or by language.
        waitFor("all singers") { names().size == 8 }
        home.findViewById<RadioButton>(R.id.radio_type_female).performClick()
        waitFor("female singers") { names() == setOf("Ayu Lestari", "Citra Dewi", "Grace Kim") }
        // All is picked again first, so the language filter is not combined with the female
        // filter.
        home.findViewById<RadioButton>(R.id.radio_type_all).performClick()
        home.findViewById<RadioButton>(R.id.radio_language_english).performClick()
        waitFor("English singers") { names() == setOf("Dimas Rahman", "Evening Band", "Harbor Lights") }
        // The Indonesian label reads on one line, whole on the screen.
        val indonesian = home.findViewById<RadioButton>(R.id.radio_language_indonesian)
        val at = IntArray(2).also { indonesian.getLocationOnScreen(it) }
        assertEquals(1, indonesian.lineCount)
        assertTrue(at[0] + indonesian.width <= home.resources.displayMetrics.widthPixels)
    }

    @Test
    fun linkOpenedWhileHomeRunsGoesThroughTheRouterToItsScreen() {
        val home = startHome()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("singomobile://Search/SearchActivity"))
        // The link is handed to the trampoline activity as a view intent.
        val trampoline = Robolectric.buildActivity(EmptyActivity::class.java, link).setup().get()
        // Advancing the main looper 1100 ms runs work the trampoline posts with a delay, after
        // which it must be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100))
        assertTrue(trampoline.isFinishing)
        var next: Intent? = null
        waitFor("routed screen") {
            // The routed intent may be started from the trampoline or from the application, so
            // both shadows are checked.
            next = shadowOf(trampoline).nextStartedActivity ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            next != null
        }
        assertEquals(SearchActivity::class.java.name, next!!.component!!.className)
        // Home must still be running and not finishing behind the routed screen.
        assertTrue(LorvenorHomeActivity.isActivityRunning() && !home.isFinishing)
    }

    @Test
    fun recentTabListsALocalSongAndALongPressSelectsIt() {
        val home = startHome {
            // Inserted before the splash, so the recent tab finds the song on its first load.
            HomeAccompanimentRepo.insertAll(HomeAccompanimentInfo(acpId = 990001, songName = "Recent test song", acpFileSize = 3000))
        }
        home.findViewById<ViewPager>(R.id.home_view_pager).currentItem = HomePagerAdapter.getRecentTabIndex()
        val list = home.findViewById<RecyclerView>(R.id.home_recent_recyclerview)
        // Under the storage header, among the songs other tests downloaded.
        fun row() = (0 until (list.adapter?.itemCount ?: 0)).mapNotNull { list.findViewHolderForAdapterPosition(it) }
            .firstOrNull { (it as? HomeRecentRecyclerViewAdapter.SongItemViewHolder)?.layoutSongItemHomeRecentBinding?.viewModel?.accompaniment?.acpId == 990001L }
        // The row is looked up by acpId among the bound positions, since the songs from other
        // tests come before or after it.
        waitFor("local song listed") { row() != null }
        // A long press enters selection mode with this song selected.
        row()!!.itemView.performLongClick()
        val model = android.arch.lifecycle.ViewModelProviders.of(home).get(LorvenorHomeViewModel::class.java)
        // One song of 3000 bytes is selected, so the count is 1 and the cache size is 3000.
        assertEquals(1, model.selectedCount.value)
        assertEquals(3000L, model.cacheSize.get())
        assertEquals(true, model.recentEditMode.value)
        // Back leaves the selection mode and keeps home open.
        home.onBackPressed()
        // After back, the edit mode is off and the selection is emptied.
        assertEquals(false, model.recentEditMode.value)
        assertEquals(0, model.selectedCount.value)
        assertFalse(home.isFinishing)
    }

    @Test
    fun recentTabWithItsAdShowsEverySongInItsRow() {
        // The single song must show below the header and the ad, at position 2.
        val (_, list) = recentTabWithAd(HomeAccompanimentInfo(acpId = 990003, songName = "Song under the ad", acpFileSize = 3000))
        val adapter = list.adapter as HomeRecentRecyclerViewAdapter
        assertTrue(adapter.hasAd())
        assertSongRowsFollowHeaderAndAd(list)
    }

    @Test
    fun leavingTheRecentSelectionShowsHeaderAdAndEverySongAgain() {
        // Three songs with ids 990004 to 990006 give the list several song rows below the header
        // and the ad.
        val (home, list) = recentTabWithAd(*(990004L..990006L).map { HomeAccompanimentInfo(acpId = it, songName = "Song $it", acpFileSize = 3000) }.toTypedArray())
        list.findViewHolderForAdapterPosition(2)!!.itemView.performLongClick()
        // Advancing 100 ms lets the list rebind after it enters selection mode.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        // Back leaves the selection, and the header and the ad come back above the songs.
        home.onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        // The header must be back at position 0 once the selection ends.
        assertTrue(list.findViewHolderForAdapterPosition(0) is HomeRecentRecyclerViewAdapter.HeaderViewHolder)
        assertSongRowsFollowHeaderAndAd(list)
    }

    @Test
    fun aSongSelectedInTheRecentTabIsDeletedWithItsFileAndRow() {
        // A small file written as the song's zip lets the test check that deleting the song also
        // removes its file.
        val zip = java.io.File(RuntimeEnvironment.getApplication().cacheDir, "990002.zip").apply { writeText("acp") }
        val home = startHome {
            // zipPath links the repo row to that file.
            HomeAccompanimentRepo.insertAll(HomeAccompanimentInfo(acpId = 990002, songName = "Song to delete", acpFileSize = 3000).apply { zipPath = zip.path })
        }
        home.findViewById<ViewPager>(R.id.home_view_pager).currentItem = HomePagerAdapter.getRecentTabIndex()
        val list = home.findViewById<RecyclerView>(R.id.home_recent_recyclerview)
        // The row is found by acpId among the bound positions, as in the single-song recent test.
        fun row() = (0 until (list.adapter?.itemCount ?: 0)).mapNotNull { list.findViewHolderForAdapterPosition(it) }
            .firstOrNull { (it as? HomeRecentRecyclerViewAdapter.SongItemViewHolder)?.layoutSongItemHomeRecentBinding?.viewModel?.accompaniment?.acpId == 990002L }
        waitFor("local song listed") { row() != null }
        row()!!.itemView.performLongClick()
        // Advancing 100 ms lets the selection bar update before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        // The delete bar shows the selected size and, tapped, asks before deleting.
        val bar = home.findViewById<android.view.ViewGroup>(R.id.message_entrance)
        // The bar's second child shows the selected size and must be visible while a song is
        // selected.
        assertEquals(View.VISIBLE, bar.getChildAt(1).visibility)
        bar.performClick()
        // The latest dialog is the delete confirmation, and its positive button confirms.
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val adapter = list.adapter as HomeRecentRecyclerViewAdapter
        // The row leaves the adapter, the repo no longer holds the song and its zip file is gone.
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
            // Each KTV room row holds up to two rooms, left and right, and the cell whose room rid
            // matches is taken.
            cell = (0 until (list.adapter?.itemCount ?: 0)).mapNotNull { list.findViewHolderForAdapterPosition(it) as? KtvListAdapter.KtvRoomViewHolder }
                .firstNotNullOfOrNull { h ->
                    when (rid) {
                        // when compares rid with each side's rid, and a side with no room gives
                        // null, which never equals rid.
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
        // The room activity gets the room id under extra_room_id.
        assertEquals(rid, next.getLongExtra("extra_room_id", 0))
        // Audio and storage permissions are granted before the room activity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        Robolectric.buildActivity(KtvRoomActivity::class.java, next).setup()
        waitFor("in that room") {
            // Each poll advances the main looper 20 ms, so the room's connection steps run until
            // it reports connected to that rid.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            KtvRoomHolder.getRoom()?.isConnected == true && KtvRoomHolder.getRoom()!!.roomUid == rid
        }
    }

    @Test
    fun singersSideBarShowsTheTipOfALetterTouchedAgain() {
        startHome("81200000547")
        val screen = Robolectric.buildActivity(SingerListActivity::class.java).setup().get()
        val bar = screen.findViewById<View>(R.id.quickSideBarView)
        waitFor("side bar") { bar.isShown && bar.height > 0 }
        // Press, release, then press again at the same point near the top of the bar. The second
        // touch of the letter must show the tip.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN)) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5f, 1f, 0))
        }
        assertTrue(screen.findViewById<View>(R.id.quickSideBarTipsView).isShown)
    }

    @Test
    fun aTitleTakesItsSelectedAndNormalColours() {
        // A bare title view in the app context, outside any indicator, with its two colours set.
        val title = tv.lorvenor.widget.magicindicator.titile.SimplePagerTitleView(RuntimeEnvironment.getApplication()).apply {
            selectedColor = android.graphics.Color.RED
            normalColor = android.graphics.Color.GRAY
        }
        // Index 0 of 2 titles. Selecting sets the selected colour, and deselecting puts back the
        // normal one.
        title.onSelected(0, 2)
        assertEquals(android.graphics.Color.RED, title.currentTextColor)
        title.onDeselected(0, 2)
        assertEquals(android.graphics.Color.GRAY, title.currentTextColor)
    }

    @Test
    fun aPageOfRoomsLoadedAfterTheKtvTabsViewIsRebuiltIsAddedOnce() {
        val home = startHome("81200003821") {
            // The tab's first-use guide was seen before; while it shows, the tab keeps its rows.
            tv.athena.util.prefs.SharedPrefsCache.instance?.putBoolean("KARAOKE_NEED_GUIDE", false)
        }
        home.findViewById<ViewPager>(R.id.home_view_pager).currentItem = 1
        shadowOf(Looper.getMainLooper()).idle()

        // The tab's view is destroyed and made again while the fragment is kept.
        val tab = home.supportFragmentManager.fragments.first { it is tv.lorvenor.homeui.ktvlist.KtvListFragment }
        // Detaching and then attaching destroys and rebuilds the fragment's view, while the
        // fragment and its view model stay.
        home.supportFragmentManager.beginTransaction().detach(tab).commitNow()
        home.supportFragmentManager.beginTransaction().attach(tab).commitNow()
        // Runs the work posted while the view was rebuilt before a new state is set.
        shadowOf(Looper.getMainLooper()).idle()

        val room = BaseRoomInfo(38210001).apply { name = "Next page room" }
        // A list state set directly on the view model, in the place of a loaded next page.
        android.arch.lifecycle.ViewModelProviders.of(tab).get(tv.lorvenor.homeui.ktvlist.KtvListViewModel::class.java).stateLiveData.value =
                tv.lorvenor.homeui.ktvlist.KtvListViewModel.ListState(listOf(room), true, false, false)
        val items = (tab.view!!.findViewById<RecyclerView>(R.id.ktvRecyclerView).adapter as KtvListAdapter).items
        // The room must be in exactly one row's array. A count of 2 would mean the page was added
        // twice.
        assertEquals(1, items.count { (it.data as? Array<*>)?.contains(room) == true })
    }
}
