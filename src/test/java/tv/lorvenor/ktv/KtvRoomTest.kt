package tv.lorvenor.ktv

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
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
import java.time.Duration
import tv.athena.auth.api.AccountManager
import tv.athena.auth.api.AuthManager
import tv.athena.service.api.ConnectStatus
import tv.athena.service.api.ServiceFacade
import tv.athena.core.service.locator.ServiceLocator
import tv.lorvenor.basesdk.kpi.config2.ServerUrls
import tv.lorvenor.homeui.api.IRouterService
import tv.lorvenor.homeui.ktvlist.data.KtvRoomRepository
import tv.lorvenor.main.R
import tv.lorvenor.main.kpi.IKtvBackgroundService
import tv.lorvenor.standin.server.LorvenorServer

/** From the room screen, against the server stand-in; a second user acts from another device with the sign its login gave. */
@RunWith(RobolectricTestRunner::class)
class KtvRoomTest {

    @Before
    fun start() {
        LorvenorServer.start()
        ServiceTransport.setServer(LorvenorServer.get())
        // Frames (the room's endless animations) come only as the clock moves.
        ShadowChoreographer.setPaused(true)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @After
    fun logOut() = AuthManager.logout()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    /** Logs phone in as the app does; returns its uid and sign. */
    private fun login(phone: String): Pair<Long, String> {
        if (AccountManager.isLoggedIn()) {
            AuthManager.logout()
            waitFor("logout") { !AccountManager.isLoggedIn() }
        }
        AuthManager.sendSmsCode(62, phone)
        waitFor("sms") { LorvenorServer.get().accounts().smsCode("0062$phone") != null }
        AuthManager.verifySmsCode(62, phone, LorvenorServer.get().accounts().smsCode("0062$phone"))
        waitFor("login") { AccountManager.isLoggedIn() && ServiceFacade.getConnectStatus() == ConnectStatus.BINDED }
        return AccountManager.getUserId() to AuthManager.getAppToken("")
    }

    private fun otherDevice(sign: String, path: String) =
            URL("${ServerUrls.getProdBaseUrl()}$path&sign=${URLEncoder.encode(sign, "UTF-8")}").readText()

    private fun texts(v: View, out: MutableList<String> = ArrayList()): List<String> {
        if (v is TextView && v.isShown) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
        return out
    }

    private fun openRoom(rid: Long): KtvRoomActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), KtvRoomActivity::class.java)
                .putExtra("extra_room_id", rid).putExtra("enter_room_type", 1)
        val activity = Robolectric.buildActivity(KtvRoomActivity::class.java, intent).setup().get()
        waitFor("room") { KtvRoomHolder.getRoom()?.isInRoom == true && activity.findViewById<View>(R.id.bottom_gift) != null }
        return activity
    }

    @Test
    fun ownerEntersTheRoomHeCreatedThroughItsRoute() {
        login("81200000101")
        val room = KtvRoomRepository.createRoom("Friday night", "1").blockingFirst().data.roomInfo
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        ServiceLocator.getService(IRouterService::class.java)!!.handlerUri("singomobile://KtvRoom/Entry?roomNo=${room.roomNo}", host)
        val intent = shadowOf(host).nextStartedActivity
        val activity = Robolectric.buildActivity(KtvRoomActivity::class.java, intent).setup().get()
        waitFor("room") { KtvRoomHolder.getRoom()?.isInRoom == true }
        waitFor("room title") { texts(activity.window.decorView).contains("Public Friday night") }
        assertEquals(room.rid, KtvRoomHolder.getRoom()!!.roomUid)
    }

    @Test
    fun guestTakesASeatThatTheOwnersDeviceLists() {
        val (_, ownerSign) = login("81200000102")
        val rid = KtvRoomRepository.createRoom("Seats", "1").blockingFirst().data.roomInfo.rid
        val (guest, _) = login("81200000103")
        val activity = openRoom(rid)
        val seats = activity.findViewById<RecyclerView>(R.id.audience_list)
        waitFor("seats") { seats.findViewHolderForAdapterPosition(2) != null }
        seats.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        waitFor("guest on a seat, as the owner's device lists") {
            otherDevice(ownerSign, "/lorvenor-singing/ktv-room/listAudiencesAndMicReq?rid=$rid").substringAfter("micAudiences").substringBefore("normalAudiences").contains("$guest")
        }
        waitFor("guest's name on the seat") { texts(seats).contains("user$guest") }
    }

    @Test
    fun singerGetsTheGuestsFlower() {
        val (singer, singerSign) = login("81200000104")
        val rid = KtvRoomRepository.createRoom("Flowers", "1").blockingFirst().data.roomInfo.rid
        val (_, guestSign) = login("81200000105")
        // The guest's flower of the day, taken on his other device.
        otherDevice(guestSign, "/lorvenor-singing/ktv-room/enter?rid=$rid")
        assertTrue(otherDevice(guestSign, "/lorvenor-singing/ktv-room/addFreeGift?rid=$rid").contains("\"code\":0"))
        val activity = openRoom(rid)
        assertTrue(otherDevice(singerSign, "/lorvenor-singing/ktv-room/requestSong?rid=$rid&mvId=1001").contains("\"code\":0"))
        val songId = otherDevice(singerSign, "/lorvenor-singing/ktv-room/listRequestedSongs?rid=$rid").substringAfter("\"songId\":").takeWhile { it.isDigit() }
        assertTrue(otherDevice(singerSign, "/lorvenor-singing/ktv-room/readyToSing?rid=$rid&songid=$songId").contains("\"code\":0"))
        waitFor("singer on stage") { KtvRoomHolder.getRoom()!!.playTime == singer }
        activity.findViewById<View>(R.id.bottom_gift).performClick()
        waitFor("flower received") {
            otherDevice(singerSign, "/lorvenor-gift/gift/getUserGift?uid=$singer&giftId=1").contains("\"receiveCount\":1")
        }
    }

    @Test
    fun selectSongsOpensTheHotMvList() {
        login("81200000106")
        val rid = KtvRoomRepository.createRoom("Songs", "1").blockingFirst().data.roomInfo.rid
        val activity = openRoom(rid)
        activity.findViewById<View>(R.id.select_songs_btn).performClick()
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
        activity.onBackPressed()
        idle()
        val background = ServiceLocator.getService(IKtvBackgroundService::class.java)!!
        assertTrue(activity.isFinishing && background.isKtvBackground() && background.getRoomId() == rid)
        val members = { otherDevice(ownerSign, "/lorvenor-singing/ktv-room/listAudiencesAndMicReq?rid=$rid") }
        assertTrue(members().contains("$guest"))
        background.leaveKtvRoom()
        waitFor("guest gone from the room") { !members().contains("$guest") }
        assertFalse(background.isKtvBackground())
    }
}
