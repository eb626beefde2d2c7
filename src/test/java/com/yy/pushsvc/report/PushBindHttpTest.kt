package com.yy.pushsvc.report

import android.app.Application
import android.content.Context
import android.content.IntentFilter
import android.os.Looper
import com.push.duowan.mobile.httpservice.d
import com.sun.net.httpserver.HttpServer
import com.yy.pushsvc.YYPush
import com.yy.pushsvc.receiver.YYPushKitErrorCodes
import com.yy.pushsvc.receiver.YYPushMsgReceiver
import java.net.InetAddress
import java.net.InetSocketAddress
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PushBindHttpTest {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    @After
    fun stop() {
        d.setPushServer(null)
        server.stop(0)
    }

    @Test
    fun bindThenUnbindReachThePushServerAndTheReceiver() {
        // The push server: registers the token of an account, answering with the request's account.
        val bound = HashMap<String, String>()
        server.createContext("/push/") { ex ->
            val req = JSONObject(ex.requestBody.reader().readText())
            val account = req.getString("account")
            if (ex.requestURI.path.endsWith("/RegPushApp")) bound[account] = req.getString("tokenID") else bound.remove(account)
            val body = JSONObject().put("account", account).put("appID", req.getInt("appID")).put("resCode", 0).toString().toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        d.setPushServer("http://127.0.0.1:${server.address.port}")

        val app = RuntimeEnvironment.getApplication()
        val results = mutableListOf<String>()
        app.registerReceiver(object : YYPushMsgReceiver() {
            override fun onAppBindRes(resCode: Int, account: String, ctx: Context) { if (account == "42") results.add("bind $account $resCode") }
            override fun onAppUnbindRes(resCode: Int, account: String, ctx: Context) { if (account == "42") results.add("unbind $account $resCode") }
            override fun onTokenReceived(type: String, token: ByteArray, isThirdPartyToken: Boolean, ctx: Context) {}
            override fun onPushMessageReceived(msgId: Long, msgBody: ByteArray, channelType: String, ctx: Context) {}
            override fun onSetTagRes(resCode: Int, ctx: Context) {}
            override fun onDelTagRes(resCode: Int, ctx: Context) {}
            override fun onNotificationArrived(msgId: Long, payload: ByteArray, channelType: String, ctx: Context) {}
            override fun onNotificationClicked(msgId: Long, payload: ByteArray, channelType: String, ctx: Context) {}
        }, IntentFilter(YYPushMsgReceiver.ACTION))
        var token = ""
        YYPush.getInstace().init(app, object : YYPush.IYYPushTokenCallback {
            override fun onSuccess(deviceToken: String) { token = deviceToken }
            override fun onFailed(code: YYPushKitErrorCodes) {}
            override fun onUpdateServerUninstallFcmToken(token: String) {}
        }, "", "", "")

        assertEquals(YYPushKitErrorCodes.PARAM_ERROR, YYTokenUnBindHttp.getinstance().unBindAccount("0"))
        // A bind that an earlier test's login started in this JVM may still run: wait for it to end.
        var res = YYTokenBindHttp.getinstance().bindAccount("42")
        val end = System.currentTimeMillis() + 10000
        while (res == YYPushKitErrorCodes.ON_PENDING && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            res = YYTokenBindHttp.getinstance().bindAccount("42")
        }
        assertEquals(YYPushKitErrorCodes.SUCCESS, res)
        waitFor(results, 1)
        assertEquals(token, bound["42"])
        assertEquals(YYPushKitErrorCodes.SUCCESS, YYTokenUnBindHttp.getinstance().unBindAccount("42"))
        waitFor(results, 2)
        assertEquals(listOf("bind 42 0", "unbind 42 0"), results)
        assertEquals(null, bound["42"])
    }

    private fun waitFor(results: List<String>, n: Int) {
        val end = System.currentTimeMillis() + 10000
        while (results.size < n && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
