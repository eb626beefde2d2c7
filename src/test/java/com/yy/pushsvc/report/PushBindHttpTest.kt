/*
 * Runs the push SDK's account bind and unbind calls under Robolectric against LorvenorServer. Each
 * test registers a receiver that records bind and unbind results for one account, initialises
 * YYPush on the test application, makes the calls, and polls the main looper until enough results
 * have arrived. The first test also checks that the server maps the app key and account to the
 * device token after bind and drops that mapping after unbind. The second test shows that a
 * non-numeric account binds too.
 */
package com.yy.pushsvc.report

import android.app.Application
import android.content.Context
import android.content.IntentFilter
import android.os.Looper
import com.yy.pushsvc.YYPush
import com.yy.pushsvc.receiver.YYPushKitErrorCodes
import com.yy.pushsvc.receiver.YYPushMsgReceiver
import com.yy.pushsvc.simplify.AppPushInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.lorvenor.standin.server.LorvenorServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PushBindHttpTest {
    @Test
    fun bindThenUnbindReachThePushServerAndTheReceiver() {
        // The server stand-in points push at itself.
        LorvenorServer.start()
        val app = RuntimeEnvironment.getApplication()
        val results = mutableListOf<String>()
        // Registered before any bind call, so the result broadcasts have a receiver.
        recordResultsFor(app, "42", results)
        // Filled in by the init callback, then compared with the token the server stores for the
        // account.
        var token = ""
        YYPush.getInstace().init(app, object : YYPush.IYYPushTokenCallback {
            override fun onSuccess(deviceToken: String) { token = deviceToken }
            override fun onFailed(code: YYPushKitErrorCodes) {}
            override fun onUpdateServerUninstallFcmToken(token: String) {}
        }, "", "", "")

        // Account "0" is expected to come back as PARAM_ERROR. The receiver ignores it, since it
        // only records account 42.
        assertEquals(YYPushKitErrorCodes.PARAM_ERROR, YYTokenUnBindHttp.getinstance().unBindAccount("0"))
        // bindAccount returns SUCCESS at once, but the receiver's result arrives later, so the
        // test waits for it.
        assertEquals(YYPushKitErrorCodes.SUCCESS, YYTokenBindHttp.getinstance().bindAccount("42"))
        waitFor(results, 1)
        val appId = AppPushInfo.getYYKey(app)
        assertEquals(token, LorvenorServer.get().pushToken(appId, "42"))
        assertEquals(YYPushKitErrorCodes.SUCCESS, YYTokenUnBindHttp.getinstance().unBindAccount("42"))
        waitFor(results, 2)
        // Both results carry code 0 and arrive in call order.
        assertEquals(listOf("bind 42 0", "unbind 42 0"), results)
        assertEquals(null, LorvenorServer.get().pushToken(appId, "42"))
    }

    @Test
    fun bindOfANonNumericAccountReachesTheReceiver() {
        LorvenorServer.start()
        val app = RuntimeEnvironment.getApplication()
        val results = mutableListOf<String>()
        recordResultsFor(app, "user-a", results)
        // No token callback is needed here.
        YYPush.getInstace().init(app, null, "", "", "")

        assertEquals(YYPushKitErrorCodes.SUCCESS, YYTokenBindHttp.getinstance().bindAccount("user-a"))
        waitFor(results, 1)
        assertEquals(listOf("bind user-a 0"), results)
    }

    /** Records the bind and unbind results that the app's receiver gets for [target]. */
    private fun recordResultsFor(app: Application, target: String, results: MutableList<String>) {
        app.registerReceiver(object : YYPushMsgReceiver() {
            // Filters on target, so results for other accounts are not counted.
            override fun onAppBindRes(resCode: Int, account: String, ctx: Context) { if (account == target) results.add("bind $account $resCode") }
            override fun onAppUnbindRes(resCode: Int, account: String, ctx: Context) { if (account == target) results.add("unbind $account $resCode") }
            override fun onTokenReceived(type: String, token: ByteArray, isThirdPartyToken: Boolean, ctx: Context) {}
            override fun onPushMessageReceived(msgId: Long, msgBody: ByteArray, channelType: String, ctx: Context) {}
            override fun onSetTagRes(resCode: Int, ctx: Context) {}
            override fun onDelTagRes(resCode: Int, ctx: Context) {}
            override fun onNotificationArrived(msgId: Long, payload: ByteArray, channelType: String, ctx: Context) {}
            override fun onNotificationClicked(msgId: Long, payload: ByteArray, channelType: String, ctx: Context) {}
        }, IntentFilter(YYPushMsgReceiver.ACTION))
    }

    private fun waitFor(results: List<String>, n: Int) {
        // Gives up after 10 s without failing, which leaves the assertions that follow to fail.
        // Each 20 ms pass idles the main looper so queued deliveries run.
        val end = System.currentTimeMillis() + 10000
        while (results.size < n && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
