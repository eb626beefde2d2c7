/*
 * Drives a room's song-selection panel under Robolectric by tapping its hot MVs, singer side bar,
 * search hints, search history and recent tab. Each test first calls openPanel: two accounts log
 * in, the phone creates a room, the other account enters it and puts a song on the stage, and the
 * panel is opened. Outcomes are read back through queue(), which asks the server with the other
 * account's sign, and through the latest toast or dialog. start() must run first, since it starts
 * the server and sets up storage, network and permissions; logOut() tears down every activity that
 * was built and then logs out.
 */
package tv.lorvenor.ktv

import tv.lorvenor.AppSession.otherDevice
import tv.lorvenor.AppSession.texts
import android.Manifest
import android.content.DialogInterface
import android.databinding.DataBindingUtil
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.yy.platform.baseservice.ServiceTransport
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import tv.athena.auth.api.AuthManager
import tv.lorvenor.AppSession
import tv.lorvenor.AppSession.waitFor
import tv.lorvenor.homeui.ktvlist.data.KtvRoomRepository
import tv.lorvenor.ktv.ui.songselection.SongSelectionSearchFragment
import tv.lorvenor.main.R
import tv.lorvenor.main.databinding.FragmentSongSelectionSingerMvBinding
import tv.lorvenor.main.databinding.MvChosenSongSelectionBinding
import tv.lorvenor.widget.quicksidebar.QuickSideBarView
import tv.lorvenor.standin.server.LorvenorServer

/** The song selection panel of a room, tapped as a user does; what it requests is read back from another device of the room. */
@RunWith(RobolectricTestRunner::class)
class KtvSongSelectionTest {

    /**
     * Every activity controller the test builds, so that logOut can tear each one down.
     */
    private val rooms = ArrayList<org.robolectric.android.controller.ActivityController<KtvRoomActivity>>()
    private lateinit var activity: KtvRoomActivity
    /**
     * The sign AppSession.login returns for the other account; queue() and the room setup use it
     * to call the server as that device.
     */
    private lateinit var otherSign: String
    private lateinit var mySign: String
    /**
     * The room id, which stays 0 until openPanel creates the room.
     */
    private var rid = 0L

    @Before
    fun start() {
        // The server must be running and set on ServiceTransport before openPanel logs in or
        // creates a room.
        LorvenorServer.start()
        ServiceTransport.setServer(LorvenorServer.get())
        ShadowChoreographer.setPaused(true)
        // A phone with its card mounted and room on it for MVs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // 100000 blocks in all, with 50000 free and 50000 available, so half the card is free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000)
        // The active network is given the INTERNET capability, so the app sees itself as online.
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance()
                .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        // Both permissions are granted up front, so the room can open without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @After
    fun logOut() {
        // runCatching lets the remaining controllers be torn down, and logout still run, if one
        // controller fails to pause, stop or destroy.
        rooms.forEach { runCatching { it.pause().stop().destroy() } }
        // Runs the work that destroying posted to the main looper before the account is logged
        // out.
        shadowOf(Looper.getMainLooper()).idle()
        AuthManager.logout()
    }

    /** The names of the songs queued behind the stage's, as the other device lists them. */
    private fun queue() = Regex("\"songName\":\"([^\"]*)\"")
            .findAll(otherDevice(otherSign, "/lorvenor-singing/ktv-room/listRequestedSongs?rid=$rid")).map { it.groupValues[1] }.toList().drop(1)

    /** A shown hot MV row of a song not yet queued. */
    private fun freshHotRow(): View {
        // A row is skipped if any of its texts equals a queued name or "Lantern Road". This keeps
        // the chosen tap from becoming a repeat request, which would bring up the request-again
        // dialog.
        val queued = queue() + "Lantern Road"
        val hot = list(R.id.song_selection_hot_recyclerview)!!
        // first() throws if every shown row is excluded.
        return (0 until hot.childCount).map { hot.getChildAt(it) }.first { row -> texts(row).none { it in queued } }
    }

    /** Another user enters a room that this phone creates, then the phone opens the song panel in it. */
    private fun openPanel(other: String, me: String) {
        otherSign = AppSession.login(other)
        mySign = AppSession.login(me)
        // blockingFirst waits for the repository's first result, so rid is set before the other
        // device enters the room.
        rid = KtvRoomRepository.createRoom("Songs", "1").blockingFirst().data.roomInfo.rid
        // The other account enters before it requests a song, so its requestSong call is made as a
        // member of the room.
        otherDevice(otherSign, "/lorvenor-singing/ktv-room/enter?rid=$rid")
        // The other user's song is on the stage, so the phone's songs wait in the queue behind it.
        otherDevice(otherSign, "/lorvenor-singing/ktv-room/requestSong?rid=$rid&mvId=1018")
        val intent = android.content.Intent(RuntimeEnvironment.getApplication(), KtvRoomActivity::class.java)
                .putExtra("extra_room_id", rid).putExtra("enter_room_type", 1)
        // The controller is recorded before setup(), so logOut destroys it even if setup throws.
        activity = Robolectric.buildActivity(KtvRoomActivity::class.java, intent).also { rooms.add(it) }.setup().get()
        // Waits until the room holder reports a connection and the select-songs button is
        // inflated; clicking before then would find no view.
        waitFor("room") { KtvRoomHolder.getRoom()?.isConnected == true && activity.findViewById<View>(R.id.select_songs_btn) != null }
        activity.findViewById<View>(R.id.select_songs_btn).performClick()
        // The panel is ready once the hot list is shown and has a view holder for position 0.
        waitFor("hot MVs") { list(R.id.song_selection_hot_recyclerview)?.findViewHolderForAdapterPosition(0) != null }
    }

    /**
     * Returns null both when the view is absent and when it is not shown, so a wait on a null
     * result also covers a list that is hidden.
     */
    private fun list(id: Int) = activity.findViewById<RecyclerView>(id)?.takeIf { it.isShown }

    /**
     * Depth-first search that returns v itself if it is of the type, otherwise the first match
     * among its children in order, or null. Inside a song row, this finds the row's request
     * button.
     */
    private fun <T : View> first(v: View, type: Class<T>): T? = if (type.isInstance(v)) type.cast(v)
    else (v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { first(g.getChildAt(it), type) }.firstOrNull() }

    /** The shown row of list id whose texts hold text. */
    private fun row(id: Int, text: String): View? = list(id)?.let { l ->
        (0 until l.childCount).map { l.getChildAt(it) }.firstOrNull { texts(it).contains(text) }
    }

    /**
     * Waits for the row to appear, then returns it. Some callers only wait on it; others click the
     * row or a button inside it.
     */
    private fun tapRow(id: Int, text: String, what: String): View {
        waitFor(what) { row(id, text) != null }
        return row(id, text)!!
    }

    /**
     * Looks for the latest dialog only while it is a showing AlertDialog. It waits for the dialog
     * to carry the request-again message, then presses the positive button.
     */
    private fun confirmRequestAgain() {
        val asked = { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }
        waitFor("asked whether to request it again") {
            asked()?.findViewById<TextView>(android.R.id.message)?.text?.toString() == activity.getString(R.string.mv_select_repeat_dialog)
        }
        asked()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    private fun openSearch() {
        // Search is reached through the panel's search entry; the step is done once the search box
        // is shown.
        activity.findViewById<View>(R.id.entry_search).performClick()
        waitFor("search") { activity.findViewById<EditText>(R.id.search_edit_text)?.isShown == true }
    }

    @Test
    fun hotMvChosenIsRequestedAndListedOnTheOtherDevice() {
        openPanel("81200000201", "81200000202")
        val hot = freshHotRow()
        // The first Button found in the row is its request button.
        first(hot, Button::class.java)!!.performClick()
        // queue() leaves out the stage song, so one entry means that exactly this request arrived.
        waitFor("the song requested, as the other device lists") { queue().size == 1 }
        // The queued name must be one of the tapped row's texts, tying the request to that row.
        assertTrue(texts(hot).contains(queue()[0]))
        waitFor("the app says so") { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.mv_select_successfully) }
        // Close hides the panel.
        activity.findViewById<View>(R.id.song_selection_area_close).performClick()
        // Close hides the panel's fragment rather than removing it, so the tag still resolves.
        waitFor("panel closed") { activity.supportFragmentManager.findFragmentByTag("song_selection_fragment")!!.isHidden }
    }

    @Test
    fun singerChosenFromTheSideBarHasHisMvRequested() {
        openPanel("81200000203", "81200000204")
        activity.findViewById<View>(R.id.entry_singers).performClick()
        // Only waits for the singers list to load; the row is not clicked.
        tapRow(R.id.song_selection_singer_recyclerview, "Ayu Lestari", "singers")
        // The side bar is found by searching the whole window, starting at the decor view.
        val sideBar = first(activity.window.decorView, QuickSideBarView::class.java)!!
        val now = SystemClock.uptimeMillis()
        // The letters run from the hot mark down A..H: G is the eighth of nine.
        val y = sideBar.height * 7.5f / 9
        // A down and an up at the same spot and time make a tap on one letter.
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5f, y, 0))
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5f, y, 0))
        // The G singer's row only appears after the side-bar jump, and it is then clicked.
        tapRow(R.id.song_selection_singer_recyclerview, "Grace Kim", "G's singer in view").performClick()
        val song = tapRow(R.id.song_selection_singer_mv_recyclerview, "Grace Kim", "his MVs")
        // The MV name is the row's first non-empty text that is neither the singer's name nor the
        // request button's label.
        val mvName = texts(song).first { it.isNotEmpty() && !it.contains("Grace Kim") && it != activity.getString(R.string.ktv_mv_request_button) }
        first(song, Button::class.java)!!.performClick()
        // The queue must hold exactly this MV and nothing else.
        waitFor("his MV requested, as the other device lists") { queue() == listOf(mvName) }
        // Back on his MV list shows the singers again.
        val mvList = activity.supportFragmentManager.findFragmentByTag("SINGER_MV_FRAGMENT")!!.view!!
        // The back icon is reached through the binding on the MV fragment's root view.
        DataBindingUtil.findBinding<FragmentSongSelectionSingerMvBinding>(mvList)!!.backIcon.performClick()
        // The MV list must be gone or hidden, and the singers list must show Grace Kim again.
        waitFor("singers again") { list(R.id.song_selection_singer_mv_recyclerview) == null && row(R.id.song_selection_singer_recyclerview, "Grace Kim") != null }
    }

    @Test
    fun searchHintThenHistoryRequestTheSong() {
        openPanel("81200000205", "81200000206")
        openSearch()
        // Typing is what brings up the hint list.
        activity.findViewById<EditText>(R.id.search_edit_text).setText("rindu")
        tapRow(R.id.search_association_recyclerview, "Rindu Malam", "hint").performClick()
        first(tapRow(R.id.song_selection_search_recyclerview, "Rindu Malam", "results"), Button::class.java)!!.performClick()
        waitFor("the song requested, as the other device lists") { queue() == listOf("Rindu Malam") }
        // Searched again from the history the search left.
        activity.findViewById<View>(R.id.search_back).performClick()
        // Leaving search hides SEARCH_FRAGMENT; it is not removed.
        waitFor("search closed") { activity.supportFragmentManager.findFragmentByTag("SEARCH_FRAGMENT")!!.isHidden }
        activity.findViewById<View>(R.id.entry_search).performClick()
        // The earlier search left "Rindu Malam" in the history list.
        tapRow(R.id.search_history_recyclerview, "Rindu Malam", "history").performClick()
        first(tapRow(R.id.song_selection_search_recyclerview, "Rindu Malam", "results again"), Button::class.java)!!.performClick()
        // Requesting a song that is already queued brings up the request-again dialog; confirming
        // it adds a second entry.
        confirmRequestAgain()
        waitFor("requested twice") { queue() == listOf("Rindu Malam", "Rindu Malam") }
    }

    @Test
    fun searchButtonAfterASingerHintSearchesTheTypedWords() {
        openPanel("81200000241", "81200000242")
        openSearch()
        activity.findViewById<EditText>(R.id.search_edit_text).setText("ayu")
        tapRow(R.id.search_association_recyclerview, "Ayu Lestari", "singer hint").performClick()
        // Only waits for the singer's songs, which shows that the singer hint ran its own search.
        tapRow(R.id.song_selection_search_recyclerview, "Pelangi", "her songs")
        // The box is overwritten after the singer hint, so the search button has to use the typed
        // words.
        activity.findViewById<EditText>(R.id.search_edit_text).setText("kopi")
        (activity.supportFragmentManager.findFragmentByTag("SEARCH_FRAGMENT") as SongSelectionSearchFragment)
                .fragmentSongSelectionSearchBinding.searchButton.performClick()
        // The test passes once a row for the typed words' song appears.
        tapRow(R.id.song_selection_search_recyclerview, "Kopi Sore", "the typed words' song")
    }

    @Test
    fun keyboardSearchOfSpacesIsNotSearchedNorKeptInHistory() {
        openPanel("81200000243", "81200000244")
        openSearch()
        // The adapter and its count are taken before the blank search.
        val history = activity.findViewById<RecyclerView>(R.id.search_history_recyclerview).adapter!!
        val before = history.itemCount
        activity.findViewById<EditText>(R.id.search_edit_text).setText("   ")
        // Simulates the keyboard's search key with text made only of spaces.
        activity.findViewById<EditText>(R.id.search_edit_text).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Runs any posted work, so a history entry added later would still be counted.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(before, history.itemCount)
    }

    @Test
    fun recentTabRequestsADownloadedMvAgain() {
        openPanel("81200000209", "81200000210")
        val hot = freshHotRow()
        first(hot, Button::class.java)!!.performClick()
        waitFor("the song requested") { queue().size == 1 }
        val name = queue()[0]
        activity.findViewById<View>(R.id.entry_songs).performClick()
        // A lambda, because the fragment may not exist yet and has to be looked up again on each
        // check.
        val chosen = { activity.supportFragmentManager.findFragmentByTag("MV_CHOSEN_FRAGMENT")?.view }
        waitFor("requested songs") { chosen()?.isShown == true }
        // Clicking the subtitle of the chosen-songs view opens the recent tab.
        DataBindingUtil.findBinding<MvChosenSongSelectionBinding>(chosen()!!)!!.chosenSubtitle.performClick()
        // The MV requested a moment ago shows up in the recent list under its queued name.
        first(tapRow(R.id.mv_chosen_history_recyclerview, name, "the downloaded MV in the recent tab"), Button::class.java)!!.performClick()
        confirmRequestAgain()
        waitFor("requested twice") { queue() == listOf(name, name) }
    }

    @Test
    fun fullQueueRefusesTheSongWithItsToast() {
        openPanel("81200000207", "81200000208")
        // The phone's own account queues five more MVs, 1002 through 1006, directly through the
        // server.
        for (mv in 1002L..1006L) otherDevice(mySign, "/lorvenor-singing/ktv-room/requestSong?rid=$rid&mvId=$mv")
        val before = queue()
        // The next request from the panel is refused.
        first(freshHotRow(), Button::class.java)!!.performClick()
        waitFor("refused") { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.song_choose_remind_dialog1) }
        // The refusal leaves the queue exactly as it was.
        assertEquals(before, queue())
    }
}
