/*
 * Sends room chat from the room screen's input and checks what the app shows and what the room
 * session carries, against LorvenorServer. OtherClient opens a second connection on the service
 * channel and subscribes to the room session's broadcast group. It decodes each text broadcast
 * into heard and, once bound as a user, can post lines of its own with say. The tests cover a line
 * sent from the input, a reply made by long-pressing another user's line, and a draft that
 * survives closing the input.
 */
package tv.lorvenor.ktv

import tv.lorvenor.AppSession.texts
import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import com.yy.platform.baseservice.Channel
import com.yy.platform.baseservice.RpcApi
import com.yy.platform.baseservice.ServiceTransport
import com.yy.platform.baseservice.request.AppConfigRequest
import com.yy.platform.baseservice.request.LoginRequest
import com.yy.platform.baseservice.request.ReportRequest
import com.yy.platform.baseservice.util.BroadcastGroup
import normeria.yy.com.library.packet.PacketDecoder
import normeria.yy.com.library.packet.PacketEncoder
import normeria.yy.com.library.packet.Uint32
import normeria.yy.com.library.packet.Uint64
import normeria.yy.com.library.protocol.SessRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import tv.athena.auth.api.AccountManager
import tv.athena.auth.api.AuthManager
import tv.lorvenor.AppSession.login
import tv.lorvenor.AppSession.waitFor
import tv.lorvenor.homeui.ktvlist.data.KtvRoomRepository
import tv.lorvenor.main.R
import tv.lorvenor.roomchat.api.props.ExtPropKeys
import tv.lorvenor.standin.server.LorvenorServer

/** Room chat from the room's input, against the server stand-in; a second client listens to the room's session. */
@RunWith(RobolectricTestRunner::class)
class KtvRoomChatTest {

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

    @After
    fun logOut() = AuthManager.logout()

    /**
     * Searches depth first: first the tag in this manager, then every fragment's child manager. It
     * returns null when no InputFragment exists anywhere, which the draft test uses to see that
     * the input has closed.
     */
    private fun inputFragment(fm: FragmentManager): Fragment? =
            fm.findFragmentByTag("InputFragment") ?: fm.fragments.asSequence().mapNotNull { inputFragment(it.childFragmentManager) }.firstOrNull()

    /** Another client of the service channel in a room's session: hears its text broadcasts, and talks there once bound. */
    private class OtherClient(private val sid: Long) : Channel(RuntimeEnvironment.getApplication(), 2L, null) {
        // Collects every UserDataResponse heard on the subscribed group, in the order it arrived;
        // other broadcasts are dropped.
        val heard = ArrayList<SessRequest.UserDataResponse>()
        // Set only when bind succeeds. A failed bind leaves it false, so a test waiting on it
        // times out.
        var bound = false

        init {
            startConnect(1, "", 0, null)
            // The listener is registered before the subscription is made, so broadcasts sent right
            // after subscribing already have a listener.
            registBroadcastListener { _, _, _, _, _, _, body ->
                if (PacketDecoder(body).readUri().intValue() == SessRequest.UserDataResponse.messageId) {
                    heard.add(SessRequest.UserDataResponse().also { PacketDecoder(body).decode(it) })
                }
            }
            // The group is the room's session, sid. Both callbacks are empty, so a failed
            // subscription shows only as nothing being heard.
            subscribeBroadcast(arrayListOf(BroadcastGroup(2147483648L, sid)), object : RpcApi.RpcCallback<ReportRequest.ReportResponse> {
                override fun onSuccess(id: Int, r: ReportRequest.ReportResponse) {}
                override fun onFailure(id: Int, state: Int, code: Int, e: Exception) {}
            })
        }

        // Binds this connection as uid with the token's bytes, so lines it posts with say are sent
        // as that user.
        fun bindAs(uid: Long, token: String) = bind(uid, token.toByteArray(), object : RpcApi.RpcCallback<AppConfigRequest.AppConfigResponse> {
            override fun onSuccess(id: Int, r: AppConfigRequest.AppConfigResponse) { bound = true }
            override fun onFailure(id: Int, state: Int, code: Int, e: Exception) {}
        })

        fun say(uid: Long, nickName: String, text: String) {
            // The line's text travels in name, the sender in userId and the room in sessionId. The
            // nickname goes into attributes under the nick-name key, where the room shows it above
            // the line.
            val line = SessRequest.UserNameRequest()
            line.userId = Uint64(uid)
            line.sessionId = Uint32(sid)
            line.name = text
            line.attributes[Uint32(ExtPropKeys.getNickNameKey())] = nickName
            val data = PacketEncoder(line).apply { encode() }.bytes
            // The encoded request is sent as an RPC payload naming os_textchat and the request's
            // message id as text. The callbacks ignore both outcomes.
            rpcCall(LoginRequest.LoginPayload("", "os_textchat", "${SessRequest.UserNameRequest.messageId}", data, "", null, null, null), Bundle(),
                    object : RpcApi.RpcCallback<LoginRequest.LoginResponse> {
                        override fun onSuccess(id: Int, r: LoginRequest.LoginResponse) {}
                        override fun onFailure(id: Int, state: Int, code: Int, e: Exception) {}
                    })
        }

        // Ends this client's connection; each test that builds one calls it at the end.
        fun leave() = stopConnect()
    }

    private fun openRoom(rid: Long): KtvRoomActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), KtvRoomActivity::class.java)
                .putExtra("extra_room_id", rid).putExtra("enter_room_type", 1)
        val activity = Robolectric.buildActivity(KtvRoomActivity::class.java, intent).setup().get()
        // The room counts as open only when the held room is connected and bottom_input_tv is in
        // the layout.
        waitFor("room") { KtvRoomHolder.getRoom()?.isConnected == true && activity.findViewById<View>(R.id.bottom_input_tv) != null }
        // The room greets in the chat once its session is joined; then the user types.
        waitFor("the room's greeting in the chat") { texts(activity.findViewById(R.id.chat_ry)).isNotEmpty() }
        return activity
    }

    private fun send(activity: KtvRoomActivity, text: String) {
        // The input fragment is created after bottom_input_tv is tapped, so this waits until it
        // has a view.
        waitFor("input") { inputFragment(activity.supportFragmentManager)?.view != null }
        val input = inputFragment(activity.supportFragmentManager)!!.view!!.findViewById<EditText>(R.id.bottom_input_et)
        // Appends rather than replaces, so anything the input already holds stays in the line,
        // such as what a long press put there.
        input.setText(input.text.toString() + text)
        inputFragment(activity.supportFragmentManager)!!.view!!.findViewById<View>(R.id.bottom_send).performClick()
    }

    @Test
    fun chatLineSentFromTheInputShowsInTheRoomAndReachesAnotherClient() {
        login("81200000201")
        // Kept so the other client can check that the heard line carries this user's id.
        val me = AccountManager.getUserId()
        val room = KtvRoomRepository.createRoom("Chat", "1").blockingFirst().data.roomInfo
        // The other client subscribes before the room opens, so it is already listening when the
        // line is sent.
        val other = OtherClient(room.sid)
        val activity = openRoom(room.rid)
        activity.findViewById<View>(R.id.bottom_input_tv).performClick()
        send(activity, "hello room")
        waitFor("own line in the chat") { texts(activity.findViewById(R.id.chat_ry)).contains("hello room") }
        waitFor("line at the other client") { other.heard.any { it.name == "hello room" && it.userId.longValue() == me } }
        other.leave()
    }

    @Test
    fun aLongPressOnAnotherUsersLineAnswersHimByName() {
        login("81200000202")
        val owner = AccountManager.getUserId()
        val room = KtvRoomRepository.createRoom("Answers", "1").blockingFirst().data.roomInfo
        val other = OtherClient(room.sid)
        // The owner's other client binds with the owner's app token while the owner is still
        // signed in, so it can post as him.
        other.bindAs(owner, AuthManager.getAppToken("signap"))
        waitFor("owner's other client bound") { other.bound }
        // The second login makes the guest the app's user, and the guest opens the room.
        login("81200000203")
        val activity = openRoom(room.rid)
        other.say(owner, "Owner", "welcome all")
        val chat = activity.findViewById<RecyclerView>(R.id.chat_ry)
        // The owner's line shows both his nickname from the attributes and the text.
        waitFor("owner's line under his name") { texts(chat).containsAll(listOf("Owner", "welcome all")) }
        (0 until chat.childCount).map { chat.getChildAt(it) }.first { texts(it).contains("welcome all") }.performLongClick()
        send(activity, "thanks")
        waitFor("answer heard, the @name taken out of its text and carried beside it") {
            // The line heard must carry exactly "thanks" as its text, while the addressee travels
            // separately under the to-user key.
            other.heard.any { it.name == "thanks" && it.attributes[Uint32(ExtPropKeys.getToUserKey())].isNullOrEmpty() == false }
        }
        val to = other.heard.first { it.name == "thanks" }.attributes[Uint32(ExtPropKeys.getToUserKey())]
        // The own chat shows the reply ending with @ and the addressee taken from the heard line.
        waitFor("own answer shown to @$to") { texts(chat).any { it.endsWith("@$to") } }
        other.leave()
    }

    @Test
    fun aLineLeftUnsentIsBackWhenTheInputOpensAgain() {
        login("81200000204")
        val room = KtvRoomRepository.createRoom("Draft", "1").blockingFirst().data.roomInfo
        val activity = openRoom(room.rid)
        val fm = activity.supportFragmentManager
        activity.findViewById<View>(R.id.bottom_input_tv).performClick()
        waitFor("input") { inputFragment(fm)?.view != null }
        inputFragment(fm)!!.view!!.findViewById<EditText>(R.id.bottom_input_et).setText("half a thought")
        // Tapping top_bg closes the input; the wait that follows checks that the fragment is gone
        // from every manager.
        inputFragment(fm)!!.view!!.findViewById<View>(R.id.top_bg).performClick()
        waitFor("input closed") { inputFragment(fm) == null }
        activity.findViewById<View>(R.id.bottom_input_tv).performClick()
        waitFor("input again") { inputFragment(fm)?.view != null }
        // Opening the input again brings back the text left unsent.
        assertEquals("half a thought", inputFragment(fm)!!.view!!.findViewById<EditText>(R.id.bottom_input_et).text.toString())
    }
}
