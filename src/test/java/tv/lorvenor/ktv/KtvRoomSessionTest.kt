/*
 * Exercises how the room session ends or lasts: refused entries, an owner closing the room, kicks,
 * reconnects and the room's life while minimised, against LorvenorServer. The other users act
 * through AppSession.otherDevice, which takes a full server path and the sign of the user making
 * the call. minimise turns an open room into a background room: it binds KtvNotificationService in
 * this application, presses back, and then checks the notification and IKtvBackgroundService.
 * rooms tracks the room controllers still alive, so that logOut can destroy them, leave any
 * background room and sign out.
 */
package tv.lorvenor.ktv

import tv.lorvenor.AppSession.otherDevice
import tv.lorvenor.AppSession.texts
import android.Manifest
import android.app.NotificationManager
import android.arch.lifecycle.ViewModelProviders
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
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
import org.robolectric.shadows.ShadowToast
import tv.athena.auth.api.AccountManager
import tv.athena.auth.api.AuthManager
import tv.athena.core.event.bus.EventBus
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.service.api.ConnectStatus
import tv.athena.service.api.message.ConnectStatusEvent
import tv.lorvenor.AppSession
import tv.lorvenor.AppSession.waitFor
import tv.lorvenor.homeui.api.IRouterService
import tv.lorvenor.homeui.home.LorvenorHomeActivity
import tv.lorvenor.homeui.ktvlist.data.KtvRoomRepository
import tv.lorvenor.ktv.service.KtvNotificationService
import tv.lorvenor.ktv.viewmodel.BottomAreaViewModel
import tv.lorvenor.main.R
import tv.lorvenor.main.kpi.IKtvBackgroundService
import tv.lorvenor.roomchat.recyclerviewbase.BaseRecyclerAdapter
import tv.lorvenor.roomchat.roomchatholder.SystemMsgData
import tv.lorvenor.standin.server.LorvenorServer

/** The room session's refusals, closes, kicks, reconnects and its background life; other users act from their devices with their signs. */
@RunWith(RobolectricTestRunner::class)
class KtvRoomSessionTest {

    @Before
    fun start() {
        // The server is started and set as the transport's server before any login, as in every
        // test here.
        LorvenorServer.start()
        ServiceTransport.setServer(LorvenorServer.get())
        // The shadow Choreographer is paused here; main-looper work then runs when a test waits or
        // idles the looper.
        ShadowChoreographer.setPaused(true)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Holds the room controllers still alive. minimise removes the one it destroys itself.
     */
    private val rooms = ArrayList<org.robolectric.android.controller.ActivityController<KtvRoomActivity>>()

    @After
    fun logOut() {
        rooms.forEach { runCatching { it.pause().stop().destroy() } }
        // A room still running in the background is left here, so the next test does not start
        // inside it.
        ServiceLocator.getService(IKtvBackgroundService::class.java)?.takeIf { it.isKtvBackground() }?.leaveKtvRoom()
        // Runs the work the teardown posted before the user is signed out.
        shadowOf(Looper.getMainLooper()).idle()
        AuthManager.logout()
    }

    /**
     * Every room screen is built through here, so each one is recorded in rooms.
     */
    private fun room(intent: Intent) = Robolectric.buildActivity(KtvRoomActivity::class.java, intent).also { rooms.add(it) }.setup().get()

    /**
     * Returns the user id after signing in, paired with AppSession.login's result, which is used
     * as that user's sign. The last login is the app's user.
     */
    private fun login(phone: String) = AppSession.login(phone).let { AccountManager.getUserId() to it }

    /** The room screen the route opens for a room number. */
    private fun byRoomNo(roomNo: String): KtvRoomActivity {
        // The router needs an activity to start the room from, so a bare FragmentActivity serves
        // as its host.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        ServiceLocator.getService(IRouterService::class.java)!!.handlerUri("singomobile://KtvRoom/Entry?roomNo=$roomNo", host)
        // Robolectric only records the intent the route starts, so the room screen is built from
        // that intent.
        return room(shadowOf(host).nextStartedActivity)
    }

    private fun openRoom(rid: Long): KtvRoomActivity {
        val activity = room(Intent(RuntimeEnvironment.getApplication(), KtvRoomActivity::class.java)
                .putExtra("extra_room_id", rid).putExtra("enter_room_type", 1))
        // The room counts as open only when the held room is connected and the chat list is in the
        // layout.
        waitFor("room") { KtvRoomHolder.getRoom()?.isConnected == true && activity.findViewById<View>(R.id.chat_ry) != null }
        return activity
    }

    /**
     * Shadow of the application's NotificationManager, read for the room notification.
     */
    private fun notifications() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /** Minimises the room as back does; the room notification service runs in this application as the system would run it. */
    private fun minimise(activity: KtvRoomActivity): IKtvBackgroundService {
        val app = RuntimeEnvironment.getApplication()
        // The service is created in this application and its binder is taken from onBind.
        val notifier = Robolectric.buildService(KtvNotificationService::class.java).create().get().onBind(Intent())
        // Any bindService call for KtvNotificationService then gets this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, KtvNotificationService::class.java), notifier)
        // Back minimises the room: the screen finishes while the room goes on in the background
        // with a notification.
        activity.onBackPressed()
        waitFor("room notification") { notifications().allNotifications.isNotEmpty() }
        assertTrue(activity.isFinishing)
        // Destroys the controller added last. This holds only when minimise directly follows the
        // openRoom that built it, as in every test here.
        rooms.removeAt(rooms.size - 1).pause().stop().destroy()
        // Returns the background service, which must report the room as running in the background.
        return ServiceLocator.getService(IKtvBackgroundService::class.java)!!.also { assertTrue(it.isKtvBackground()) }
    }

    @Test
    fun aClosedRoomOrAWrongNumberIsRefusedWithItsReason() {
        val (_, ownerSign) = login("81200000301")
        val room = KtvRoomRepository.createRoom("Gone", "1").blockingFirst().data.roomInfo
        // Leaving his only room closes it, so the guest's later entry finds it closed.
        otherDevice(ownerSign, "/lorvenor-singing/ktv-room/leave?rid=${room.rid}")
        login("81200000302")
        // Entering through the route by room number is refused, and the screen finishes with the
        // closed-room toast.
        val closed = byRoomNo(room.roomNo)
        waitFor("closed room refused") { closed.isFinishing }
        assertEquals(closed.getString(R.string.ktv_enter_closed_toast), ShadowToast.getTextOfLatestToast())
        // A number that matches no room is refused with its own message.
        val wrong = byRoomNo("99999999")
        waitFor("unknown number refused") { wrong.isFinishing }
        assertEquals(wrong.getString(R.string.ktv_enter_num_error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theOwnerClosingHisRoomEndsTheGuestsRoom() {
        val (_, ownerSign) = login("81200000303")
        val rid = KtvRoomRepository.createRoom("Closing", "1").blockingFirst().data.roomInfo.rid
        login("81200000304")
        val activity = openRoom(rid)
        // The owner leaves through the server while the guest's screen is open.
        otherDevice(ownerSign, "/lorvenor-singing/ktv-room/leave?rid=$rid")
        waitFor("close notice") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(texts(dialog.window!!.decorView).contains(activity.getString(R.string.room_close_user_dialog)))
        // The close notice leaves the screen open until the guest confirms it.
        assertFalse(activity.isFinishing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("screen closed") { activity.isFinishing }
    }

    @Test
    fun aGuestKickedByTheOwnerLeavesTheScreenWithHisNotice() {
        val (_, ownerSign) = login("81200000305")
        val rid = KtvRoomRepository.createRoom("Kicks", "1").blockingFirst().data.roomInfo.rid
        val (guest, guestSign) = login("81200000306")
        val activity = openRoom(rid)
        // The kick must succeed on the server before the guest's screen is checked.
        assertTrue(otherDevice(ownerSign, "/lorvenor-singing/ktv-room/kick?rid=$rid&targetUid=$guest").contains("\"code\":0"))
        waitFor("guest's screen closed") { activity.isFinishing }
        assertEquals(activity.getString(R.string.ktv_enter_remove_toast), ShadowToast.getTextOfLatestToast())
        // The guest's own sign confirms on the server that he is no longer in any room.
        assertTrue(otherDevice(guestSign, "/lorvenor-singing/ktv-room/getMyCurrentRoomInfo?x=1").contains("\"has\":false"))
    }

    @Test
    fun aKickOrACloseInTheBackgroundEndsTheBackgroundRoom() {
        val (_, ownerSign) = login("81200000308")
        val rid = KtvRoomRepository.createRoom("Away", "1").blockingFirst().data.roomInfo.rid
        val (guest, _) = login("81200000309")
        // background is reassigned below, because each call to minimise returns the service for
        // the room just minimised.
        var background = minimise(openRoom(rid))
        otherDevice(ownerSign, "/lorvenor-singing/ktv-room/kick?rid=$rid&targetUid=$guest")
        waitFor("background room ended by the kick") { !background.isKtvBackground() }
        // When the background room ends, its notification is removed too.
        waitFor("its notification removed") { notifications().allNotifications.isEmpty() }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ktv_enter_remove_toast), ShadowToast.getTextOfLatestToast())
        otherDevice(ownerSign, "/lorvenor-singing/ktv-room/leave?rid=$rid")
        // The owner makes a second room through the server, and its rid is read out of the JSON
        // with a regex.
        val next = Regex("\"rid\":(\\d+)").find(otherDevice(ownerSign, "/lorvenor-singing/ktv-room/create?name=Away+again&type=2"))!!.groupValues[1].toLong()
        background = minimise(openRoom(next))
        otherDevice(ownerSign, "/lorvenor-singing/ktv-room/leave?rid=$next")
        // A close ends the background room as the kick did, but with the close message as its
        // toast.
        waitFor("background room ended by the close") { !background.isKtvBackground() }
        waitFor("its notification removed") { notifications().allNotifications.isEmpty() }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.room_close_user_dialog), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun reEntryShowsTheBackgroundsNoticesOnceAndAReconnectKeepsTheRoom() {
        val (owner, ownerSign) = login("81200000311")
        val rid = KtvRoomRepository.createRoom("Notices", "1").blockingFirst().data.roomInfo.rid
        login("81200000312")
        minimise(openRoom(rid))
        // A song is requested while the guest's room is in the background.
        otherDevice(ownerSign, "/lorvenor-singing/ktv-room/requestSong?rid=$rid&mvId=1001")
        // The first songName in the list is the song just requested, and the room notification
        // must mention it.
        val first = Regex("\"songName\":\"([^\"]*)\"").find(otherDevice(ownerSign, "/lorvenor-singing/ktv-room/listRequestedSongs?rid=$rid"))!!.groupValues[1]
        waitFor("the song told in the room's notification") { notifications().allNotifications.any { it.extras.toString().contains(first) } }
        val activity = openRoom(rid)
        otherDevice(ownerSign, "/lorvenor-singing/ktv-room/requestSong?rid=$rid&mvId=1002")
        // Each requested song becomes the chat line screen_choose_song makes for the owner;
        // distinct drops repeats, so one line is expected per song.
        val notices = Regex("\"songName\":\"([^\"]*)\"").findAll(otherDevice(ownerSign, "/lorvenor-singing/ktv-room/listRequestedSongs?rid=$rid"))
                .map { RuntimeEnvironment.getApplication().getString(R.string.screen_choose_song, "user$owner", it.groupValues[1]) }.distinct().toList()
        // Reads the adapter's data instead of the laid-out rows, so lines scrolled off screen are
        // counted too. Only system messages give text; every other row reads as "null".
        val chat = { (activity.findViewById<RecyclerView>(R.id.chat_ry).adapter as BaseRecyclerAdapter).getmData().map { (it as? SystemMsgData)?.chatInfo?.showContent.toString() } }
        // For each expected notice, counts the chat lines that contain it. For example [1, 1]
        // means both songs show once.
        val shown = { chat().let { lines -> notices.map { n -> lines.count { it.contains(n) } } } }
        waitFor("the order made in the background and the one made after, in the chat") { shown() == listOf(1, 1) }
        // A reconnect joins the chat again: nothing is shown twice.
        val bottom = ViewModelProviders.of(activity).get(BottomAreaViewModel::class.java)
        // Kept so the test can see when the room is queried again after the reconnect.
        val entered = bottom.lastShownTime
        // Lets the clock move on, so a new query time cannot equal the one saved.
        Thread.sleep(5)
        // Posting BINDED on the EventBus makes the room act as if the service connection had just
        // bound again.
        EventBus.post(ConnectStatusEvent(ConnectStatus.BINDED))
        waitFor("room queried again") { bottom.lastShownTime != entered }
        // Gives the rejoined chat a second of wall time to deliver anything it would show again.
        val settled = System.currentTimeMillis() + 1000
        waitFor("chat joined again") { System.currentTimeMillis() > settled }
        // Every notice still shows exactly once, the screen stays open and the held room is still
        // this room.
        assertEquals(listOf(1, 1), shown())
        assertFalse(activity.isFinishing)
        assertEquals(rid, KtvRoomHolder.getRoom()!!.roomUid)
    }

    @Test
    fun leavingFromTheFloatingWindowThenEnteringAtOnceKeepsTheNewVisit() {
        val (_, ownerSign) = login("81200000313")
        val rid = KtvRoomRepository.createRoom("Again", "1").blockingFirst().data.roomInfo.rid
        val (guest, _) = login("81200000314")
        minimise(openRoom(rid))
        val home = Robolectric.buildActivity(LorvenorHomeActivity::class.java).setup()
        // While a room runs in the background, the home screen shows the floating window's close
        // area.
        val close = home.get().window.decorView.findViewById<View>(R.id.ktv_floating_window_cancel_area)
        assertTrue(close.isShown)
        // Closing the floating window leaves the background room, and the room is entered again
        // right after.
        close.performClick()
        val activity = openRoom(rid)
        // The leave of the visit before reaches the phone after it entered again.
        val settled = System.currentTimeMillis() + 2000
        waitFor("the earlier visit's leave heard") { System.currentTimeMillis() > settled }
        assertFalse(activity.isFinishing)
        // The server still lists the guest as an audience member, so the late leave did not end
        // the new visit.
        assertTrue(otherDevice(ownerSign, "/lorvenor-singing/ktv-room/listAudiencesAndMicReq?rid=$rid").contains("\"uid\":$guest"))
        home.pause().stop().destroy()
    }
}
