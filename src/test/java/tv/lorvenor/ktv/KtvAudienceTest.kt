/*
 * Exercises the room screen's audience features under Robolectric against LorvenorServer, which
 * start installs as the transport's server before each test. The app's signed-in user acts through
 * the UI, while the other users act through otherDevice, HTTP calls to the server's ktv-room paths
 * carrying their sign. A test logs users in with login (the last one signed in is the user on the
 * screen), creates a room through KtvRoomRepository, opens it with openRoom and then polls with
 * waitFor until the screen or the server shows each step's effect. seated checks seat state on the
 * server side, apart from the UI. Every room controller goes into rooms so that logOut can tear it
 * down before signing out.
 */
package tv.lorvenor.ktv

import tv.lorvenor.AppSession.texts
import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.yy.platform.baseservice.ServiceTransport
import java.net.URL
import java.net.URLEncoder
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
import tv.lorvenor.AppSession
import tv.lorvenor.AppSession.waitFor
import tv.lorvenor.basesdk.kpi.config2.ServerUrls
import tv.lorvenor.homeui.ktvlist.data.KtvRoomRepository
import tv.lorvenor.main.R
import tv.lorvenor.standin.server.LorvenorServer

/** The room's audience list, seat invites, mic requests, reports and arrivals, from the room screen against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class KtvAudienceTest {

    @Before
    fun start() {
        // The server must be running and set as the transport's server before any login or room
        // call, since every later call goes through it.
        LorvenorServer.start()
        ServiceTransport.setServer(LorvenorServer.get())
        // The shadow Choreographer is paused here; main-looper work then runs when a test idles
        // the looper or waits.
        ShadowChoreographer.setPaused(true)
        // Both permissions are granted to the application before any room screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Holds each controller openRoom builds, so that logOut can pause, stop and destroy every
     * screen a test opened.
     */
    private val rooms = ArrayList<org.robolectric.android.controller.ActivityController<KtvRoomActivity>>()

    @After
    fun logOut() {
        // Each teardown runs inside runCatching, so a screen that already finished or fails to
        // stop does not keep the other screens or the logout from running.
        rooms.forEach { runCatching { it.pause().stop().destroy() } }
        // Runs the main-looper work the teardown posted before the user is signed out.
        idle()
        AuthManager.logout()
    }

    /**
     * Runs every task that is due on the main looper now, without moving the clock forward.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Returns the user id AccountManager reports after signing in, paired with AppSession.login's
     * result, which the tests use as that user's sign for otherDevice. A later login replaces the
     * app's user.
     */
    private fun login(phone: String) = AppSession.login(phone).let { AccountManager.getUserId() to it }

    /**
     * The path already holds its own query, so the sign is appended with & and URL-encoded. The
     * raw response body is returned; callers look for "code":0 or for fields in the text.
     */
    private fun otherDevice(sign: String, path: String) =
            URL("${ServerUrls.getProdBaseUrl()}/lorvenor-singing/ktv-room/$path&sign=${URLEncoder.encode(sign, "UTF-8")}").readText()

    private fun openRoom(rid: Long): KtvRoomActivity {
        // Enter type 1 and the room id travel as extras, as the room screen reads them.
        val intent = Intent(RuntimeEnvironment.getApplication(), KtvRoomActivity::class.java)
                .putExtra("extra_room_id", rid).putExtra("enter_room_type", 1)
        val activity = Robolectric.buildActivity(KtvRoomActivity::class.java, intent).also { rooms.add(it) }.setup().get()
        // The room counts as open only when the held room is connected and the bottom_gift view is
        // in the layout.
        waitFor("room") { KtvRoomHolder.getRoom()?.isConnected == true && activity.findViewById<View>(R.id.bottom_gift) != null }
        return activity
    }

    private fun seatRow(activity: KtvRoomActivity, position: Int): View {
        val seats = activity.findViewById<RecyclerView>(R.id.audience_list)
        // A view holder exists only once the RecyclerView has bound that position, so this waits
        // for binding first. Position 0 is the owner's seat and 1 is the first seat after it, as
        // the tests use them.
        waitFor("seat $position") { seats.findViewHolderForAdapterPosition(position) != null }
        return seats.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The audience popup's row showing name, once the popup lists it. */
    private fun popRow(activity: KtvRoomActivity, name: String): View {
        // The list is looked up again on each call because the popup, and with it member_list, may
        // not exist yet when polling starts.
        val list = { activity.findViewById<RecyclerView>(R.id.member_list) }
        // Only the rows that are currently attached as children are searched, so a name scrolled
        // out of view would not be found.
        waitFor("$name in the audience list") { list()?.let { l -> (0 until l.childCount).any { texts(l.getChildAt(it)).contains(name) } } == true }
        val l = list()!!
        // Returns the first row whose texts contain the name; the wait above ensures such a row
        // exists.
        return (0 until l.childCount).map { l.getChildAt(it) }.first { texts(it).contains(name) }
    }

    private fun card(activity: KtvRoomActivity): android.app.Dialog {
        // The profile card is the dialog of the fragment tagged PersonalMaterial, and it counts
        // only once that dialog is showing.
        waitFor("profile card") { (activity.supportFragmentManager.findFragmentByTag("PersonalMaterial") as? DialogFragment)?.dialog?.isShowing == true }
        return (activity.supportFragmentManager.findFragmentByTag("PersonalMaterial") as DialogFragment).dialog!!
    }

    /**
     * Idles before the click so the latest dialog is shown and has its buttons, and idles after so
     * the work the click posts runs before the caller goes on.
     */
    private fun dialogButton(which: Int) {
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        idle()
    }

    /**
     * Keeps only the text between micAudiences and normalAudiences in the server's response, so
     * the uid counts only if it is listed among the seated users. This relies on micAudiences
     * coming before normalAudiences in the body.
     */
    private fun seated(sign: String, rid: Long, uid: Long) =
            otherDevice(sign, "listAudiencesAndMicReq?rid=$rid").substringAfter("micAudiences").substringBefore("normalAudiences").contains("\"uid\":$uid")

    @Test
    fun ownerInvitesFromTheAudiencePopupOpenedOnAnEmptySeat() {
        // The guest signs in first only to get his id and sign. The owner signs in last, so the
        // screen belongs to him.
        val (guest, guestSign) = login("81200000871")
        val (owner, _) = login("81200000872")
        val rid = KtvRoomRepository.createRoom("Invites", "1").blockingFirst().data.roomInfo.rid
        // The guest enters through the server before the screen opens, so he is already an
        // audience member when the popup first loads.
        otherDevice(guestSign, "enter?rid=$rid")
        val activity = openRoom(rid)
        seatRow(activity, 1).performClick()
        // Tapping the empty seat 1 shows a popup window, and its invite button opens the audience
        // popup.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.invite_btn).performClick()
        val row = popRow(activity, "user$guest")
        val list = texts(activity.findViewById(R.id.member_list))
        // The filter keeps only the section headers and user names, so button labels and other row
        // text do not affect the expected order.
        assertEquals(listOf("On seats (1)", "user$owner", "Audience (1)", "user$guest"), list.filter { it.startsWith("On seats") || it.startsWith("Audience") || it.startsWith("user") })
        row.findViewById<View>(R.id.invite_btn).performClick()
        // The reject is retried until the server answers code 0, which happens once the owner's
        // invite is pending for the guest.
        waitFor("the invite declined on the guest's device") { otherDevice(guestSign, "rejectOwInviteToSeat?rid=$rid").contains("\"code\":0") }
        waitFor("the owner told") { ShadowToast.getTextOfLatestToast() == "user$guest declined the invitation" }
        // After the decline the guest still has no seat row.
        assertFalse(texts(activity.findViewById(R.id.audience_list)).contains("user$guest"))
        row.findViewById<View>(R.id.invite_btn).performClick()
        // The second tap on the same row sends a new invite, which the guest's device then
        // accepts.
        waitFor("the invite on the guest's device") { otherDevice(guestSign, "acceptOwInviteToSeat?rid=$rid").contains("\"code\":0") }
        waitFor("guest's name on a seat") { texts(activity.findViewById(R.id.audience_list)).contains("user$guest") }
    }

    @Test
    fun guestRejectsThenAcceptsTheOwnersInviteThenLeavesFromThePopup() {
        // The owner signs in first and the guest last, so here the screen belongs to the guest and
        // the owner acts through the server.
        val (_, ownerSign) = login("81200000873")
        val rid = KtvRoomRepository.createRoom("Answers", "1").blockingFirst().data.roomInfo.rid
        val (guest, _) = login("81200000874")
        val activity = openRoom(rid)
        val invite = { assertTrue(otherDevice(ownerSign, "owInviteToSeat?rid=$rid&targetUid=$guest").contains("\"code\":0")) }
        invite()
        waitFor("the invite dialog") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        // The negative button declines the first invite.
        dialogButton(DialogInterface.BUTTON_NEGATIVE)
        // The invite call is repeated until the server takes it with code 0. The test then expects
        // a second invite dialog from that call.
        waitFor("the invite answered") { otherDevice(ownerSign, "owInviteToSeat?rid=$rid&targetUid=$guest").contains("\"code\":0") }
        assertFalse(seated(ownerSign, rid, guest))
        waitFor("the second invite dialog") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        // The positive button accepts the second invite, which seats the guest.
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        waitFor("guest on a seat, as the owner's device lists") { seated(ownerSign, rid, guest) }
        // He leaves it from his own row of the audience popup.
        activity.findViewById<View>(R.id.roomMemberEntrance).performClick()
        // Only a seated user's own row shows stop_mic_btn, so its being shown confirms the seat on
        // this screen as well.
        waitFor("his row offers leaving") { popRow(activity, "user$guest").findViewById<TextView>(R.id.stop_mic_btn).isShown }
        popRow(activity, "user$guest").findViewById<View>(R.id.stop_mic_btn).performClick()
        waitFor("guest off the seats, as the owner's device lists") { !seated(ownerSign, rid, guest) }
    }

    @Test
    fun ownerMovesAGuestOffFromThePopupThenInvitesAndMovesHimFromHisCard() {
        // The guest signs in first and the owner second, so the owner holds the screen.
        val (guest, guestSign) = login("81200000875")
        login("81200000876")
        val rid = KtvRoomRepository.createRoom("Force", "1").blockingFirst().data.roomInfo.rid
        otherDevice(guestSign, "enter?rid=$rid")
        val activity = openRoom(rid)
        // The guest takes seat 1 through the server while the owner's screen is open.
        assertTrue(otherDevice(guestSign, "takeSeat?rid=$rid&seatIndex=1").contains("\"code\":0"))
        activity.findViewById<View>(R.id.roomMemberEntrance).performClick()
        waitFor("guest listed as seated") { popRow(activity, "user$guest").findViewById<View>(R.id.stop_mic_btn).isShown }
        popRow(activity, "user$guest").findViewById<View>(R.id.stop_mic_btn).performClick()
        // The guest's seat is checked with his own sign, through the server's list.
        waitFor("guest off his seat, as his device lists") { !seated(guestSign, rid, guest) }
        // His card, from his avatar in the popup, now invites him.
        waitFor("guest listed in the audience") { popRow(activity, "user$guest").findViewById<View>(R.id.invite_btn).isShown }
        // The avatar opens the profile card. For an audience member, the card's personal_wheat
        // button offers an invite.
        popRow(activity, "user$guest").findViewById<View>(R.id.audience_avatar).performClick()
        // The card is looked up on each call, because the card opened later from seat 1 is a new
        // dialog.
        val wheat = { card(activity).findViewById<TextView>(R.id.personal_wheat) }
        assertEquals(activity.getString(R.string.profile_invite_seat), wheat().text.toString())
        wheat().performClick()
        waitFor("the invite on the guest's device") { otherDevice(guestSign, "acceptOwInviteToSeat?rid=$rid").contains("\"code\":0") }
        waitFor("guest's name on the seat") { texts(seatRow(activity, 1)).contains("user$guest") }
        seatRow(activity, 1).performClick()
        // Once the guest holds the seat, the card opened from that seat offers moving him off
        // instead of an invite.
        waitFor("card offers moving him off") { wheat().text.toString() == activity.getString(R.string.profile_force_leave_seat2) }
        wheat().performClick()
        waitFor("guest off his seat again") { !seated(guestSign, rid, guest) }
    }

    @Test
    fun ownerSeesTheMicRequestCountAndApprovesTheRequest() {
        val (guest, guestSign) = login("81200000877")
        login("81200000878")
        val rid = KtvRoomRepository.createRoom("Requests", "1").blockingFirst().data.roomInfo.rid
        otherDevice(guestSign, "enter?rid=$rid")
        val activity = openRoom(rid)
        // The guest asks for the mic through the server; the owner is the app's user.
        assertTrue(otherDevice(guestSign, "requestMic?rid=$rid").contains("\"code\":0"))
        val tip = activity.findViewById<TextView>(R.id.request_mic_tips)
        // The tip shows the count formatted into audience_apply_toast, "1" for a single request.
        waitFor("the request count tip") { tip.isShown && tip.text.toString() == activity.getString(R.string.audience_apply_toast, "1") }
        activity.findViewById<View>(R.id.roomMemberEntrance).performClick()
        val row = popRow(activity, "user$guest")
        assertTrue(texts(activity.findViewById(R.id.member_list)).contains("Requests (1)"))
        // agree_btn on the requester's row approves the request and seats him.
        row.findViewById<View>(R.id.agree_btn).performClick()
        waitFor("guest on a seat, as his device lists") { seated(guestSign, rid, guest) }
        // Once the request is handled, the count tip is hidden again.
        waitFor("tip gone") { !tip.isShown }
    }

    @Test
    fun guestReportsTheOwnerFromHisCardWithAReason() {
        // The owner only creates the room; the second login makes the reporter the app's user.
        val (owner, _) = login("81200000879")
        val rid = KtvRoomRepository.createRoom("Reports", "1").blockingFirst().data.roomInfo.rid
        login("81200000880")
        val activity = openRoom(rid)
        // Seat 0 holds the owner, so tapping it opens his profile card.
        waitFor("owner's name on his seat") { texts(seatRow(activity, 0)).contains("user$owner") }
        seatRow(activity, 0).performClick()
        card(activity).findViewById<View>(R.id.personal_accusation).performClick()
        waitFor("report dialog") { (activity.supportFragmentManager.findFragmentByTag("ReportDialog") as? DialogFragment)?.dialog?.isShowing == true }
        val report = (activity.supportFragmentManager.findFragmentByTag("ReportDialog") as DialogFragment).dialog!!
        val ok = report.findViewById<TextView>(R.id.report_ok)
        // The report button stays disabled until a reason is chosen.
        assertFalse(ok.isEnabled)
        val reason = report.findViewById<TextView>(R.id.reason_two)
        reason.performClick()
        assertTrue(ok.isEnabled)
        ok.performClick()
        // The server records the chosen reason's text under the reported owner's id, exactly once.
        waitFor("the report on the server") { LorvenorServer.get().accounts().reports(owner) == listOf(reason.text.toString()) }
    }

    @Test
    fun arrivalBannerNamesWhoEntersAndTheMemberCountFollows() {
        val (guest, guestSign) = login("81200000881")
        login("81200000882")
        val rid = KtvRoomRepository.createRoom("Arrivals", "1").blockingFirst().data.roomInfo.rid
        val activity = openRoom(rid)
        val count = { activity.findViewById<TextView>(R.id.roomMemberEntrance).text.toString() }
        // With only the owner in the room, the member count reads 1.
        assertEquals("1", count())
        otherDevice(guestSign, "enter?rid=$rid")
        val banner = { activity.supportFragmentManager.findFragmentByTag("entrance_anim_fragment") }
        // The banner is the fragment tagged entrance_anim_fragment. It counts only when it is not
        // hidden and its text names the user who entered.
        waitFor("the banner") { banner()?.isHidden == false && banner()?.view?.findViewById<TextView>(R.id.entrance_msg_tv)?.text.toString() == "user$guest arrived" }
        // It goes 3 s after it came: give the push a moment more.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3500))
        assertTrue(banner()!!.isHidden)
        // The count follows the entry to 2, then goes back to 1 when the guest leaves through the
        // server.
        assertEquals("2", count())
        otherDevice(guestSign, "leave?rid=$rid")
        waitFor("member count after the guest left") { count() == "1" }
    }
}
