package com.yy.platform.baseservice

import android.app.Application
import android.os.Bundle
import android.os.Looper
import com.google.protobuf.nano.MessageNano
import com.yy.platform.baseservice.request.LoginRequest
import com.yy.platform.baseservice.util.BroadcastGroup
import com.yy.proto.service.lorvenor.ktv.room.timestamp.nano.TimestampReq
import normeria.yy.com.library.ChannelApi
import normeria.yy.com.library.SignalChannel
import normeria.yy.com.library.TimeListener
import normeria.yy.com.library.packet.Marshallable
import normeria.yy.com.library.packet.Pack
import normeria.yy.com.library.packet.PacketDecoder
import normeria.yy.com.library.packet.PacketEncoder
import normeria.yy.com.library.packet.Uint32
import normeria.yy.com.library.packet.Uint64
import normeria.yy.com.library.packet.Uint8
import normeria.yy.com.library.packet.Unpack
import normeria.yy.com.library.protocol.SessRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.athena.service.api.ConnectStatus
import tv.athena.service.api.IBindCallback
import tv.athena.service.api.IMessageCallback
import tv.athena.service.api.IUnbindCallback
import tv.athena.service.api.MessageRequest
import tv.athena.service.api.ServiceCallInfo
import tv.athena.service.api.ServiceFacade
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.impl.ServiceConfig
import tv.athena.util.AppContext

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ServiceChannelTest {

    /** Binds uid with the token "sig-uid"; echoes timestamps; acts as the room server. */
    private class TestServer : ServiceTransport.Server {
        override fun onBind(link: ServiceTransport.Link, uid: Long, token: ByteArray) =
                if (String(token) == "sig-$uid") 200 else 403

        override fun onUnbind(link: ServiceTransport.Link, uid: Long) {}

        override fun onRpc(link: ServiceTransport.Link, call: ServiceTransport.Call) {
            when (call.serverName) {
                "ktvRoom" -> {
                    val req = MessageNano.mergeFrom(TimestampReq(), call.body)
                    req.musicTime = req.audioTime + 1
                    call.reply(200, MessageNano.toByteArray(req))
                }
                "os_chan_auther" -> {
                    val sync = SessRequest.RoomInfoSyncRequest()
                    PacketDecoder(call.body).decode(sync)
                    call.reply(200, packet(256205) {
                        push(Uint32(0)); push(sync.sessionId); push(sync.roomId); push(sync.userId); push(Uint8(0)); push(Uint32(0))
                    })
                }
                "os_textchat" -> {
                    val text = SessRequest.UserNameRequest()
                    PacketDecoder(call.body).decode(text)
                    ServiceTransport.broadcast(2147483648L, text.sessionId.longValue(), "os_textchat", "", packet(261581) {
                        push(Uint64(text.sessionId.longValue())); push(Uint32(0)); push(Uint32(0)); push(text.name); push(Uint32(0)); push(text.userId)
                    })
                    call.reply(200, packet(256205) {
                        push(Uint32(0)); push(text.sessionId); push(Uint32(0)); push(text.userId); push(Uint8(0)); push(Uint32(0))
                    })
                }
            }
        }

        fun packet(uri: Int, body: Pack.() -> Unit): ByteArray {
            val encoder = PacketEncoder(object : Marshallable {
                override fun getMessageId() = uri
                override fun marshal(os: Pack) = os.body()
                override fun unmarshal(`is`: Unpack) {}
            })
            encoder.encode()
            return encoder.bytes
        }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun <T> ignore() = object : RpcApi.RpcCallback<T> {
        override fun onSuccess(uri: Int, o: T) {}
        override fun onFailure(code: Int, uri: Int, seq: Int, error: Exception?) {}
    }

    @Before
    fun connect() {
        // What BaseApplication does when the program starts.
        AppContext.init(RuntimeEnvironment.getApplication())
        ServiceTransport.setServer(TestServer())
        ServiceConfig.withLongOption(1000000001L).isEnabled()
        idle()
        ServiceFacade.unbind(object : IUnbindCallback {
            override fun onUnbind(serviceName: String, code: Int, msg: String) {}
            override fun onFail(result: ServiceFailResult, e: Exception?) {}
        })
        idle()
    }

    @Test
    fun bindsAndAnswersRpc() {
        assertEquals(ConnectStatus.CONNECTED, ServiceFacade.getConnectStatus())
        val answers = mutableListOf<Any>()
        val callback = object : IMessageCallback<TimestampReq> {
            override fun onSuccess(msgBack: MessageRequest<TimestampReq>) { answers.add(msgBack.message.musicTime) }
            override fun onFail(sdkFail: ServiceFailResult, e: Exception?) { answers.add(sdkFail.resultCode) }
            override fun getResponse() = TimestampReq()
        }
        val req = TimestampReq().apply { sid = 7; audioTime = 1500 }
        ServiceFacade.sendMessage("", "ktvRoom", "pubTimestamp", req, emptyMap(), callback)
        idle()
        // Not bound yet: the channel refuses the call (sdk state -2).
        assertEquals(listOf<Any>(ServiceFailResult(-2, -1, 0, "").resultCode), answers)

        ServiceFacade.bind(42L, "sig-41", bindCallback(answers))
        idle()
        ServiceFacade.bind(42L, "sig-42", bindCallback(answers))
        idle()
        assertEquals("fail", answers[1])
        assertEquals("bound", answers[2])
        assertEquals(ConnectStatus.BINDED, ServiceFacade.getConnectStatus())

        ServiceFacade.sendMessage("", "ktvRoom", "pubTimestamp", req, emptyMap(), callback)
        idle()
        assertEquals(1501L, answers[3])
    }

    private fun bindCallback(answers: MutableList<Any>) = object : IBindCallback {
        override fun onBindSuccess(info: ServiceCallInfo) { answers.add("bound") }
        override fun onBindFail(result: ServiceFailResult, e: Exception?) { answers.add("fail") }
        override fun onBind(uid: Long, code: Int, msg: String) {}
    }

    @Test
    fun roomTextFromAnotherUserReachesJoinedUser() {
        val received = mutableListOf<String>()
        ServiceFacade.bind(42L, "sig-42", bindCallback(mutableListOf()))
        val signal = SignalChannel.getInstance(RuntimeEnvironment.getApplication(), 1418227255L)
        signal.setChannelCallback(object : ChannelApi {
            override fun sendTextMessage(fromUid: Long, topSid: Long, subSid: Long, timestamp: Long, message: String, attributes: HashMap<Long, String>): Int {
                received.add("$fromUid@$topSid:$message"); return 0
            }
            override fun joinChannel(topSid: Long, subSid: Long) = 0
            override fun leaveChannel(topSid: Long, subSid: Long, reason: Long) = 0
            override fun updateInfo(type: Long, topSid: Long, subSid: Long, info: HashMap<Long, String>) = 0
            override fun kickUsers(topSid: Long, admin: Long, userIds: ArrayList<Long>, reason: Long, reasonText: String, kickOffType: Int) = 0
            override fun setMute(topSid: Long, subSid: Long, mute: Boolean, userIds: ArrayList<Long>) = 0
        })
        var joined = -1
        signal.sendBatch(42L, 9001L, null, object : TimeListener {
            override fun onResult(code: Int, topSid: Long, uid: Long) { joined = code }
            override fun onError(sdkCode: Int, srvCode: Int, e: Exception?) {}
        })
        idle()
        assertEquals(0, joined)

        // The other user is on a device of its own: a second channel, bound and in another room first.
        val other = Channel(RuntimeEnvironment.getApplication(), 1000000001L, null)
        other.startConnect(0x41, "", 0, null)
        idle()
        other.bind(77L, "sig-77".toByteArray(), ignore())
        other.subscribeBroadcast(arrayListOf(BroadcastGroup(2147483648L, 9002L)), ignore())
        val chat = SessRequest.UserNameRequest().apply { userId = Uint64(77); name = "hello" }
        for (room in longArrayOf(9002L, 9001L)) {
            chat.sessionId = Uint32(room)
            val pe = PacketEncoder(chat).apply { encode() }
            other.rpcCall(LoginRequest.LoginPayload("", "os_textchat", "261325", pe.bytes, "", null, null, null), Bundle(), ignore())
        }
        idle()
        assertEquals(listOf("77@9001:hello"), received)
        assertTrue(ServiceTransport.broadcast(2147483648L, 9002L, "os_textchat", "", ByteArray(0)) == 1)
    }
}
