package tv.lorvenor.ktv

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.yy.platform.baseservice.Channel
import com.yy.platform.baseservice.RpcApi
import com.yy.platform.baseservice.ServiceTransport
import com.yy.platform.baseservice.request.ReportRequest
import com.yy.platform.baseservice.util.BroadcastGroup
import java.time.Duration
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import tv.athena.auth.api.AccountManager
import tv.athena.auth.api.AuthManager
import tv.athena.service.api.ConnectStatus
import tv.athena.service.api.ServiceFacade
import tv.lorvenor.homeui.ktvlist.data.KtvRoomRepository
import tv.lorvenor.main.R
import tv.lorvenor.standin.server.LorvenorServer

/** Room chat from the room's input, against the server stand-in; a second client listens to the room's session. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class KtvRoomChatTest {

    @Before
    fun start() {
        LorvenorServer.start()
        ServiceTransport.setServer(LorvenorServer.get())
        ShadowChoreographer.setPaused(true)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @After
    fun logOut() = AuthManager.logout()

    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    private fun login(phone: String) {
        if (AccountManager.isLoggedIn()) {
            AuthManager.logout()
            waitFor("logout") { !AccountManager.isLoggedIn() }
        }
        AuthManager.sendSmsCode(62, phone)
        waitFor("sms") { LorvenorServer.get().accounts().smsCode("0062$phone") != null }
        AuthManager.verifySmsCode(62, phone, LorvenorServer.get().accounts().smsCode("0062$phone"))
        waitFor("login") { AccountManager.isLoggedIn() && ServiceFacade.getConnectStatus() == ConnectStatus.BINDED }
    }

    private fun texts(v: View, out: MutableList<String> = ArrayList()): List<String> {
        if (v is TextView && v.isShown) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
        return out
    }

    private fun inputFragment(fm: FragmentManager): Fragment? =
            fm.findFragmentByTag("InputFragment") ?: fm.fragments.asSequence().mapNotNull { inputFragment(it.childFragmentManager) }.firstOrNull()

    /** Another client of the service channel, listening to the text broadcasts of one session. */
    private class OtherClient(sid: Long) : Channel(RuntimeEnvironment.getApplication(), 2L, null) {
        val heard = ArrayList<String>()

        init {
            startConnect(1, "", 0, null)
            registBroadcastListener { _, _, _, _, _, _, body -> heard.add(String(body)) }
            subscribeBroadcast(arrayListOf(BroadcastGroup(2147483648L, sid)), object : RpcApi.RpcCallback<ReportRequest.ReportResponse> {
                override fun onSuccess(id: Int, r: ReportRequest.ReportResponse) {}
                override fun onFailure(id: Int, state: Int, code: Int, e: Exception) {}
            })
        }
    }

    @Test
    fun chatLineSentFromTheInputShowsInTheRoomAndReachesAnotherClient() {
        login("81200000201")
        val room = KtvRoomRepository.createRoom("Chat", "1").blockingFirst().data.roomInfo
        val other = OtherClient(room.sid)
        val intent = Intent(RuntimeEnvironment.getApplication(), KtvRoomActivity::class.java)
                .putExtra("extra_room_id", room.rid).putExtra("enter_room_type", 1)
        val activity = Robolectric.buildActivity(KtvRoomActivity::class.java, intent).setup().get()
        waitFor("room") { KtvRoomHolder.getRoom()?.isInRoom == true && activity.findViewById<View>(R.id.bottom_input_tv) != null }
        val chat = activity.findViewById<View>(R.id.chat_ry)
        // The room greets in the chat once its session is joined; then the user types.
        waitFor("the room's greeting in the chat") { texts(chat).isNotEmpty() }
        activity.findViewById<View>(R.id.bottom_input_tv).performClick()
        waitFor("input") { inputFragment(activity.supportFragmentManager)?.view != null }
        val input = inputFragment(activity.supportFragmentManager)!!.view!!
        input.findViewById<EditText>(R.id.bottom_input_et).setText("hello room")
        input.findViewById<View>(R.id.bottom_send).performClick()
        waitFor("own line in the chat") { texts(chat).any { it.contains("hello room") } }
        waitFor("line at the other client") { other.heard.any { it.contains("hello room") } }
    }
}
