/*
 * Runs the karaoke room screen under Robolectric against LorvenorServer, which start launches and
 * hands to ServiceTransport before each test. Each test logs in one or two users through
 * AppSession; the last login is the app's user, and any room created after it belongs to him. The
 * other user's requests go out through otherDevice with the sign his login returned. Results are
 * checked on the screen and in what that other user's device reads back. Each step waits on a
 * labelled condition with waitFor. Every activity opened is kept in rooms, so logOut can close it
 * before logging out.
 */
package tv.lorvenor.ktv

import tv.lorvenor.AppSession.otherDevice
import tv.lorvenor.AppSession.texts
import android.Manifest
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.yy.platform.baseservice.ServiceTransport
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import tv.athena.auth.api.AccountManager
import tv.athena.auth.api.AuthManager
import tv.athena.core.service.locator.ServiceLocator
import tv.lorvenor.homeui.api.IRouterService
import tv.lorvenor.AppSession
import tv.lorvenor.AppSession.waitFor
import tv.lorvenor.homeui.ktvlist.data.KtvRoomRepository
import tv.lorvenor.ktv.service.KtvNotificationService
import tv.lorvenor.ktv.yylive.AudioModel
import tv.lorvenor.ktv.ui.songselection.recyclerviewadapter.MvChosenAdapter
import tv.lorvenor.main.R
import tv.lorvenor.main.kpi.IKtvBackgroundService
import tv.lorvenor.standin.server.LorvenorServer

/** From the room screen, against the server stand-in; a second user acts from another device with the sign its login gave. */
@RunWith(RobolectricTestRunner::class)
class KtvRoomTest {

    /**
     * Runs before every test. The server is started and set, the choreographer paused and
     * permissions granted before any room activity is built.
     */
    @Before
    fun start() {
        // The server is started first, so LorvenorServer.get() on the next line returns a running
        // instance for ServiceTransport to send requests to.
        LorvenorServer.start()
        ServiceTransport.setServer(LorvenorServer.get())
        // Frames (the room's endless animations) come only as the clock moves.
        ShadowChoreographer.setPaused(true)
        // Grants record-audio and external-storage up front, so opening the room and its mic find
        // both permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Each controller that room() builds is stored here, so logOut can take every opened room
     * screen through pause, stop and destroy.
     */
    private val rooms = ArrayList<org.robolectric.android.controller.ActivityController<KtvRoomActivity>>()

    /** Closes the room screens this test opened, so no room of it acts on the next test's room. */
    @After
    fun logOut() {
        // Each teardown runs inside runCatching. A controller that throws while pausing, stopping
        // or destroying does not stop the others from closing, and the logout still runs.
        rooms.forEach { runCatching { it.pause().stop().destroy() } }
        // Runs what the teardown posted to the main looper before the session is logged out.
        idle()
        AuthManager.logout()
    }

    /**
     * Builds the room activity from the given intent and records its controller before setup. The
     * screen is therefore closed in logOut even if a later step of the test fails.
     */
    private fun room(intent: Intent) = Robolectric.buildActivity(KtvRoomActivity::class.java, intent).also { rooms.add(it) }.setup().get()

    /**
     * Runs the tasks now queued on the main looper. It is used where a click has just posted work,
     * such as a dialog, that the next line reads.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Logs phone in as the app does; returns its uid and sign. */
    private fun login(phone: String) = AppSession.login(phone).let { AccountManager.getUserId() to it }

    /**
     * Opens the room with rid as the current app user. It returns only once KtvRoomHolder's room
     * reports it is connected and the bottom bar's gift view is in the layout.
     */
    private fun openRoom(rid: Long): KtvRoomActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), KtvRoomActivity::class.java)
                .putExtra("extra_room_id", rid).putExtra("enter_room_type", 1)
        val activity = room(intent)
        // A connected room alone is not enough here, because callers click bottom_gift next. The
        // condition also requires that view to be found.
        waitFor("room") { KtvRoomHolder.getRoom()?.isConnected == true && activity.findViewById<View>(R.id.bottom_gift) != null }
        return activity
    }

    /**
     * Returns the item view of the seat at the given adapter position, after waiting for
     * RecyclerView to lay out a holder for it. In these tests position 0 shows the owner.
     */
    private fun seatRow(activity: KtvRoomActivity, position: Int): View {
        val seats = activity.findViewById<RecyclerView>(R.id.audience_list)
        waitFor("seat $position") { seats.findViewHolderForAdapterPosition(position) != null }
        // The lookup is repeated after the wait, since only then is the holder known to be
        // non-null.
        return seats.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The profile card a seat's tap opens. */
    private fun card(activity: KtvRoomActivity): View {
        // The fragment tagged PersonalMaterial only counts once its dialog is showing. A fragment
        // that was added but has no shown dialog yet keeps the wait going.
        waitFor("profile card") { (activity.supportFragmentManager.findFragmentByTag("PersonalMaterial") as? DialogFragment)?.dialog?.isShowing == true }
        // Returns the dialog window's decor view, so callers can find the card's buttons with
        // findViewById.
        return (activity.supportFragmentManager.findFragmentByTag("PersonalMaterial") as DialogFragment).dialog!!.window!!.decorView
    }

    /**
     * Runs the looper first, so the confirmation dialog posted by the previous click exists, then
     * presses its positive button. The cast throws if the latest dialog is not an AlertDialog.
     */
    private fun confirm() {
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** What the room's RTC engine was last told: its publish mode (2 = mic open) and whether audio is on. */
    private fun engine(field: String): Any? {
        // Reads AudioModel's private rtcEngine field by reflection. It returns null when no engine
        // is set, so the caller's comparison is false.
        val engine = AudioModel::class.java.getDeclaredField("rtcEngine").apply { isAccessible = true }.get(AudioModel) ?: return null
        // getDeclaredField only looks at fields declared on the engine's own runtime class, not on
        // its superclasses.
        return engine.javaClass.getDeclaredField(field).apply { isAccessible = true }.get(engine)
    }

    /**
     * Covers the route: IRouterService handles a singomobile deep link from a plain host activity.
     * The room is then built from the intent that handling started.
     */
    @Test
    fun ownerEntersTheRoomHeCreatedThroughItsRoute() {
        login("81200000101")
        // blockingFirst waits for the create call's first response. The roomNo it returns goes
        // into the route, and its rid is checked at the end.
        val room = KtvRoomRepository.createRoom("Friday night", "1").blockingFirst().data.roomInfo
        // A bare FragmentActivity serves only as the context handlerUri starts from.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        ServiceLocator.getService(IRouterService::class.java)!!.handlerUri("singomobile://KtvRoom/Entry?roomNo=${room.roomNo}", host)
        // Robolectric does not launch started activities. nextStartedActivity hands back the
        // intent the router fired, or null if it fired none, so room() would then fail.
        val intent = shadowOf(host).nextStartedActivity
        val activity = room(intent)
        waitFor("room") { KtvRoomHolder.getRoom()?.isConnected == true }
        // The screen's texts must include the room name with "Public " in front of it.
        waitFor("room title") { texts(activity.window.decorView).contains("Public Friday night") }
        AppSession.screenshot(activity, "ktv-room")
        // The room the holder joined is the one the route named: its roomUid equals the rid from
        // the create call.
        assertEquals(room.rid, KtvRoomHolder.getRoom()!!.roomUid)
    }

    /**
     * The create response must return the name with "+" and "%" unchanged, so no step on the way
     * turns them into a space or an escape.
     */
    @Test
    fun roomNameWithPlusAndPercentReachesTheServerAsTyped() {
        login("81200000117")
        val room = KtvRoomRepository.createRoom("Rock+Roll 100%", "1").blockingFirst().data.roomInfo
        assertEquals("Rock+Roll 100%", room.name)
    }

    @Test
    fun guestTakesASeatThatTheOwnersDeviceLists() {
        // The owner logs in first and creates the room. The guest's login then makes him the app's
        // user, so the owner acts only through ownerSign.
        val (_, ownerSign) = login("81200000102")
        val rid = KtvRoomRepository.createRoom("Seats", "1").blockingFirst().data.roomInfo.rid
        val (guest, _) = login("81200000103")
        val activity = openRoom(rid)
        val seats = activity.findViewById<RecyclerView>(R.id.audience_list)
        // Position 2 is the seat the guest taps. The wait only ensures its holder has been laid
        // out.
        waitFor("seats") { seats.findViewHolderForAdapterPosition(2) != null }
        seats.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        waitFor("guest on a seat, as the owner's device lists") {
            // Cuts the owner's listing between "micAudiences" and "normalAudiences". The guest's
            // uid only counts when it is among the seated members, not among plain listeners.
            otherDevice(ownerSign, "/lorvenor-singing/ktv-room/listAudiencesAndMicReq?rid=$rid").substringAfter("micAudiences").substringBefore("normalAudiences").contains("$guest")
        }
        waitFor("guest's name on the seat") { texts(seats).contains("user$guest") }
        // On the 360x640dp screen the last seat, the chat and the bottom bar all show at once.
        val bottom = { v: View -> IntArray(2).also { v.getLocationInWindow(it) }[1] + v.height }
        val screen = activity.window.decorView.height
        // Seat position 7 is the seat whose row must fit inside the window's height.
        assertTrue(bottom(seatRow(activity, 7)) <= screen)
        val chat = activity.findViewById<View>(R.id.chat_ry)
        // Requiring a height above zero means the chat list has been laid out before its texts are
        // read.
        waitFor("a chat line on screen") { chat.height > 0 && texts(chat).isNotEmpty() }
        assertTrue(activity.findViewById<View>(R.id.bottom_input_tv).isShown && bottom(activity.findViewById(R.id.bottom_gift)) <= screen)
    }

    /**
     * The guest, as the app's user, sends the singer a flower from the room's gift button. The
     * singer's result then shows that count.
     */
    @Test
    fun singerGetsTheGuestsFlower() {
        val (singer, singerSign) = login("81200000104")
        val rid = KtvRoomRepository.createRoom("Flowers", "1").blockingFirst().data.roomInfo.rid
        // The guest logs in last, so the room screen opened below is his, and the singer acts only
        // on singerSign.
        val (_, guestSign) = login("81200000105")
        // The guest's flower of the day, taken on his other device.
        otherDevice(guestSign, "/lorvenor-singing/ktv-room/enter?rid=$rid")
        // "code":0 in a response is what these tests take as success, for the flower taken here
        // and for the song steps below.
        assertTrue(otherDevice(guestSign, "/lorvenor-singing/ktv-room/addFreeGift?rid=$rid").contains("\"code\":0"))
        val activity = openRoom(rid)
        assertTrue(otherDevice(singerSign, "/lorvenor-singing/ktv-room/requestSong?rid=$rid&mvId=1001").contains("\"code\":0"))
        // Takes the digits after the first "songId": in the listing. For example,
        // ..."songId":57,"mvId"... gives "57", the song just requested.
        val songId = otherDevice(singerSign, "/lorvenor-singing/ktv-room/listRequestedSongs?rid=$rid").substringAfter("\"songId\":").takeWhile { it.isDigit() }
        assertTrue(otherDevice(singerSign, "/lorvenor-singing/ktv-room/readyToSing?rid=$rid&songid=$songId").contains("\"code\":0"))
        // The flower is expected to reach the singer, so the gift click waits until the room's
        // singerUid is his.
        waitFor("singer on stage") { KtvRoomHolder.getRoom()!!.singerUid == singer }
        activity.findViewById<View>(R.id.bottom_gift).performClick()
        waitFor("flower received") {
            // The check passes only when the singer's receiveCount for giftId 1 is exactly 1. A
            // second flower would fail it.
            otherDevice(singerSign, "/lorvenor-gift/gift/getUserGift?uid=$singer&giftId=1").contains("\"receiveCount\":1")
        }
        // The singer ends his song: the guest's room shows its result with the flower.
        assertTrue(otherDevice(singerSign, "/lorvenor-singing/ktv-room/endSing?rid=$rid&songid=$songId").contains("\"code\":0"))
        // Looks for "x 1" in the MV area's texts after the song ends.
        waitFor("the song's result") { texts(activity.findViewById(R.id.mv_layout)).contains("x 1") }
    }

    @Test
    fun selectSongsOpensTheHotMvList() {
        login("81200000106")
        val rid = KtvRoomRepository.createRoom("Songs", "1").blockingFirst().data.roomInfo.rid
        val activity = openRoom(rid)
        // One button to select songs, with or without a song on the stage.
        assertEquals(1, texts(activity.window.decorView).count { it == "Select songs" })
        activity.findViewById<View>(R.id.select_songs_btn).performClick()
        // Each step is null-safe, because the fragment, its view or the adapter may not exist yet.
        // A missing one counts as 0, so only a loaded hot list ends the wait.
        waitFor("hot MVs") {
            (activity.supportFragmentManager.findFragmentByTag("song_selection_fragment")?.view
                    ?.findViewById<RecyclerView>(R.id.song_selection_hot_recyclerview)?.adapter?.itemCount ?: 0) > 0
        }
    }

    @Test
    fun backKeepsTheRoomInTheBackgroundUntilItIsLeft() {
        val (_, ownerSign) = login("81200000107")
        val rid = KtvRoomRepository.createRoom("Later", "1").blockingFirst().data.roomInfo.rid
        val (guest, _) = login("81200000108")
        val activity = openRoom(rid)
        // The background service is how the test reads and ends the room after its screen has
        // finished.
        val background = ServiceLocator.getService(IKtvBackgroundService::class.java)!!
        // As the system would, the room notification service runs in this test's application and its binder reaches the room.
        val app = RuntimeEnvironment.getApplication()
        // Creates KtvNotificationService through Robolectric and takes its binder, so a
        // bindService for that component receives it.
        val notifier = Robolectric.buildService(KtvNotificationService::class.java).create().get().onBind(Intent())
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, KtvNotificationService::class.java), notifier)
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Back press: the screen finishes while the room itself should stay joined.
        activity.onBackPressed()
        // Runs what the back press posted, including any service binding, before the notification
        // is awaited.
        idle()
        waitFor("room notification") { notifications.allNotifications.isNotEmpty() }
        // After back, the activity is finishing, yet the background service reports a background
        // room whose id is this rid.
        assertTrue(activity.isFinishing && background.isKtvBackground() && background.getRoomId() == rid)
        // A lambda, so each call asks the server again rather than reusing an earlier answer.
        val members = { otherDevice(ownerSign, "/lorvenor-singing/ktv-room/listAudiencesAndMicReq?rid=$rid") }
        assertTrue(members().contains("$guest"))
        // Leaving through the service must remove the guest from the owner's listing, clear the
        // background flag and remove the notification.
        background.leaveKtvRoom()
        waitFor("guest gone from the room") { !members().contains("$guest") }
        assertFalse(background.isKtvBackground())
        waitFor("room notification removed") { notifications.allNotifications.isEmpty() }
    }

    @Test
    fun guestOpensHisMicThenLeavesHisSeatFromHisCard() {
        val (_, ownerSign) = login("81200000109")
        val rid = KtvRoomRepository.createRoom("Mic", "1").blockingFirst().data.roomInfo.rid
        val (guest, _) = login("81200000110")
        val activity = openRoom(rid)
        // The owner's view of the room's members, re-read on each call.
        val members = { otherDevice(ownerSign, "/lorvenor-singing/ktv-room/listAudiencesAndMicReq?rid=$rid") }
        // Tapping the empty seat at position 2 seats the guest.
        seatRow(activity, 2).performClick()
        waitFor("guest's name on the seat") { texts(seatRow(activity, 2)).contains("user$guest") }
        activity.findViewById<View>(R.id.bottom_mic_status).performClick()
        // The exact JSON fragment ties hasMic and micOpen to the guest's own entry, so another
        // member's mic cannot satisfy it. It relies on the server writing those keys in this
        // order, with no spaces.
        waitFor("mic open, as the owner's device lists") { members().contains("\"uid\":$guest,\"hasMic\":true,\"micOpen\":true") }
        waitFor("mic published") { engine("publishMode") == 2 }
        assertEquals(true, engine("audioEnabled"))
        // Tapping his own seat again opens his profile card instead of taking a seat.
        seatRow(activity, 2).performClick()
        val leave = card(activity).findViewById<TextView>(R.id.personal_wheat)
        // On his own seat's card, the personal_wheat button carries the profile_remove_seat_user2
        // text.
        assertEquals(activity.getString(R.string.profile_remove_seat_user2), leave.text.toString())
        leave.performClick()
        // Once the guest's entry no longer has "hasMic":true, he is off the seats.
        waitFor("guest off the seats on the owner's device") { !members().contains("\"uid\":$guest,\"hasMic\":true") }
        waitFor("audio off") { engine("audioEnabled") == false }
        // After leaving the seat, the engine's publishMode is back to 1, down from the 2 it had
        // with the mic open.
        assertEquals(1, engine("publishMode"))
    }

    @Test
    fun ownerLocksAndUnlocksASeatThenKicksTheGuestWhoTookIt() {
        // The guest logs in first only to keep his sign. The second login is the owner, who
        // creates the room and holds the screen.
        val (guest, guestSign) = login("81200000111")
        val (_, _) = login("81200000112")
        val rid = KtvRoomRepository.createRoom("Locks", "1").blockingFirst().data.roomInfo.rid
        otherDevice(guestSign, "/lorvenor-singing/ktv-room/enter?rid=$rid")
        val activity = openRoom(rid)
        // Takes the one character after "index":1,"state": in the guest's room info. For example,
        // ..."index":1,"state":2,... gives "2", which the waits below treat as locked, and "0" as
        // free.
        val seatState = { otherDevice(guestSign, "/lorvenor-singing/ktv-room/getMyCurrentRoomInfo?x=1").substringAfter("\"index\":1,\"state\":").take(1) }
        // The owner's tap on seat 1 opens a popup window; the newest one is the one read next.
        seatRow(activity, 1).performClick()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.lock_btn).performClick()
        waitFor("seat locked on the guest's device") { seatState() == "2" }
        // While seat 1 is locked, the guest's attempt to take it must answer "code":1.
        assertTrue(otherDevice(guestSign, "/lorvenor-singing/ktv-room/takeSeat?rid=$rid&seatIndex=1").contains("\"code\":1"))
        seatRow(activity, 1).performClick()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.unlock_btn).performClick()
        waitFor("seat free on the guest's device") { seatState() == "0" }
        // After unlocking, the same request by the guest must succeed.
        assertTrue(otherDevice(guestSign, "/lorvenor-singing/ktv-room/takeSeat?rid=$rid&seatIndex=1").contains("\"code\":0"))
        waitFor("guest's name on the seat") { texts(seatRow(activity, 1)).contains("user$guest") }
        seatRow(activity, 1).performClick()
        // host_remove on the guest's card asks for confirmation, which confirm() then accepts.
        card(activity).findViewById<View>(R.id.host_remove).performClick()
        confirm()
        // "has":false in the guest's own room info shows that the kick took him out of the room.
        waitFor("guest out of the room") { otherDevice(guestSign, "/lorvenor-singing/ktv-room/getMyCurrentRoomInfo?x=1").contains("\"has\":false") }
    }

    @Test
    fun guestSeesTheOwnersCardAndFollowsHim() {
        val (owner, ownerSign) = login("81200000113")
        val rid = KtvRoomRepository.createRoom("Cards", "1").blockingFirst().data.roomInfo.rid
        val (guest, _) = login("81200000114")
        val activity = openRoom(rid)
        // Seat position 0 shows the owner's name, as the card read below also confirms.
        waitFor("owner's name on his seat") { texts(seatRow(activity, 0)).contains("user$owner") }
        seatRow(activity, 0).performClick()
        val card = card(activity)
        assertEquals("user$owner", card.findViewById<TextView>(R.id.personal_name).text.toString())
        // The follow button on the owner's card is pressed by the guest, the app's user.
        card.findViewById<View>(R.id.personal_follow).performClick()
        waitFor("the owner's device lists the guest as a follower") {
            otherDevice(ownerSign, "/lorvenor-follow/getFollowerUsersByUid?uid=$owner&offset=0&count=20").contains("\"uid\":$guest")
        }
        // The card's follow label must change to profile_followed.
        waitFor("card says followed") { card.findViewById<TextView>(R.id.personal_follow).text.toString() == activity.getString(R.string.profile_followed) }
        card.findViewById<View>(R.id.personal_close).performClick()
        // Runs the card's dismissal before teardown.
        idle()
    }

    @Test
    fun ownerPromotesAndDeletesRequestedSongs() {
        // The guest logs in first; the owner's later login makes him the app's user and the room's
        // creator.
        val (_, guestSign) = login("81200000115")
        val (_, ownerSign) = login("81200000116")
        val rid = KtvRoomRepository.createRoom("Queue", "1").blockingFirst().data.roomInfo.rid
        otherDevice(guestSign, "/lorvenor-singing/ktv-room/enter?rid=$rid")
        // Requests 1001, 1002 and 1003 in that order on the owner's sign.
        for (mv in 1001..1003) otherDevice(ownerSign, "/lorvenor-singing/ktv-room/requestSong?rid=$rid&mvId=$mv")
        // Lists each mvId in listing order, with repeats of an id dropped, joined with ", ". For
        // example, three songs give "1001, 1002, 1003".
        val queue = { Regex("\"mvId\":(\\d+)").findAll(otherDevice(guestSign, "/lorvenor-singing/ktv-room/listRequestedSongs?rid=$rid")).map { it.groupValues[1] }.distinct().joinToString() }
        assertEquals("1001, 1002, 1003", queue())
        val activity = openRoom(rid)
        activity.findViewById<View>(R.id.select_songs_btn).performClick()
        // The select button opens a panel whose entry_songs view leads to the requested songs.
        waitFor("song panel") { activity.findViewById<View>(R.id.entry_songs) != null }
        activity.findViewById<View>(R.id.entry_songs).performClick()
        val rows = { activity.findViewById<RecyclerView>(R.id.mv_chosen_recyclerview) }
        // The requested-songs adapter must hold all three songs before any row is read.
        waitFor("requested songs") { rows()?.adapter?.itemCount == 3 }
        waitFor("their rows") { rows()!!.findViewHolderForAdapterPosition(2) != null }
        // Casts the holder to MvChosenAdapter's holder to reach its binding. It yields null while
        // that row is not laid out.
        val row = { i: Int -> (rows()!!.findViewHolderForAdapterPosition(i) as MvChosenAdapter.MvChosenViewHolder?)?.layoutSongSelectionMvChosenItemBinding }
        // Each row reads the song's name as its title and its singers as its artist, as the queue lists them.
        val listed = otherDevice(guestSign, "/lorvenor-singing/ktv-room/listRequestedSongs?rid=$rid")
        // The first listed songName and singerNameListString are read by cutting at the next
        // double quote, so they must contain no escaped quote.
        assertEquals(listed.substringAfter("\"songName\":\"").substringBefore('"'), row(0)!!.titleView.text.toString())
        assertEquals(listed.substringAfter("\"singerNameListString\":\"").substringBefore('"'), row(0)!!.artistView.text.toString())
        // Row 1's title is kept to check the redraw after the reorder.
        val second = row(1)!!.titleView.text.toString()
        // After the click on row 2's deleteButton, the wait below expects 1003 moved ahead of
        // 1002.
        row(2)!!.deleteButton.performClick()
        waitFor("the last song promoted, as the guest's device lists") { queue() == "1001, 1003, 1002" }
        // The song that was in row 1 now sits in row 2, so that row's title must equal the one
        // kept.
        waitFor("list redrawn") { row(2)?.titleView?.text?.toString() == second }
        // The click on row 2's dividerView brings a dialog, and confirming it removes that row's
        // song, 1002.
        row(2)!!.dividerView.performClick()
        confirm()
        waitFor("the song deleted, as the guest's device lists") { queue() == "1001, 1003" }
    }
}
