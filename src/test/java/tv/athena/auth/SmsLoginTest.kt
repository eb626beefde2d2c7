/*
 * Drives an SMS login end to end under Robolectric. UdbServer answers the SDK's send-code and
 * login calls, and checks channel binds by one-time password. The test sends a code, reads it from
 * the server, verifies it, and checks the login event, the new-user flag, the bound channel and an
 * app token. A kick-out must then log the account out and turn off auto login, while the
 * connection stays up.
 */
package tv.athena.auth

import android.app.Application
import android.os.Looper
import com.yy.platform.baseservice.ServiceTransport
import com.yy.platform.loginlite.AuthLiteOtp
import com.yy.platform.loginlite.proto.Errcode
import com.yy.platform.loginlite.proto.SendSmsRequest
import com.yy.platform.loginlite.proto.SendSmsResponse
import com.yy.platform.loginlite.proto.SmsLoginRequest
import com.yy.platform.loginlite.proto.SmsLoginResponse
import com.yy.platform.loginlite.proto.UserInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.athena.auth.api.Account
import tv.athena.auth.api.AccountManager
import tv.athena.auth.api.AuthFailResult
import tv.athena.auth.api.AuthManager
import tv.athena.auth.api.IAuthListener
import tv.athena.service.api.ConnectStatus
import tv.athena.service.api.ServiceFacade
import tv.athena.util.AppContext
import tv.lorvenor.auth.AuthSdkInitializer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SmsLoginTest {

    /** The login server: texts a fresh code to a phone, logs the phone in with it, binds by one-time password. */
    private class UdbServer : ServiceTransport.Server {
        /**
         * The codes texted so far, keyed by the phone number as the request carries it.
         */
        val sent = HashMap<String, String>()
        /**
         * Per uid, the credit and appId handed out at login, used later to check bind tokens.
         */
        val credits = HashMap<Long, Pair<String, String>>()

        override fun onBind(link: ServiceTransport.Link, uid: Long, token: ByteArray): Int {
            // A uid that never logged in gets 403; otherwise the token must verify against that
            // uid's credit and appId for "signap".
            val (credit, appId) = credits[uid] ?: return 403
            return if (AuthLiteOtp.verify(token, uid, credit, appId, "signap")) 200 else 403
        }

        override fun onUnbind(link: ServiceTransport.Link, uid: Long) {}

        override fun onRpc(link: ServiceTransport.Link, call: ServiceTransport.Call) {
            when (call.funcName) {
                "LoginSendSms" -> {
                    val req = SendSmsRequest.newBuilder().mergeFrom(call.body).build() as SendSmsRequest
                    // A six-digit code, from 100000 to 999999.
                    sent[req.phoneNo] = (100000 + java.util.Random().nextInt(900000)).toString()
                    call.reply(200, SendSmsResponse.newBuilder().setErrcode(Errcode.SUCCESS).build().toByteArray())
                }
                "LoginBySms" -> {
                    val req = SmsLoginRequest.newBuilder().mergeFrom(call.body).build() as SmsLoginRequest
                    val resp = SmsLoginResponse.newBuilder()
                    run {
                        // hashCode may be negative, so the remainder runs from -999 to 999 and the
                        // uid from 4001 to 5999, never 0.
                        val uid = 5000L + req.phoneNo.hashCode() % 1000
                        // The phone's code is removed from sent, and the credit built from it is
                        // stored against the uid with the request's appId.
                        credits[uid] = Pair("credit-" + sent.remove(req.phoneNo), req.common.appId)
                        resp.setErrcode(Errcode.SUCCESS).setNewUserFlag(1).setServerTime(System.currentTimeMillis() / 1000)
                                .setUserInfo(UserInfo.newBuilder().setUid(uid).setCredit(credits[uid]!!.first).build() as UserInfo)
                    }
                    call.reply(200, resp.build().toByteArray())
                }
            }
        }
    }

    /**
     * Runs everything queued on the main looper; each SDK step below is checked only after this
     * runs.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun smsLoginBindsTheChannelUntilKickedOut() {
        AppContext.init(RuntimeEnvironment.getApplication())
        val server = UdbServer()
        // Installed before the SDK is initialised and before any login call.
        ServiceTransport.setServer(server)
        AuthSdkInitializer().init()
        idle()
        // The login SDK keeps an earlier test's login in this JVM: start logged out, as a new install.
        if (AccountManager.isLoggedIn()) AuthManager.logout()
        idle()
        val events = mutableListOf<String>()
        AuthManager.addListener(object : IAuthListener {
            override fun onLoginFailed(failResult: AuthFailResult) { events.add("failed ${failResult.resultCode}") }
            override fun onLogin(account: Account) { events.add("login ${account.userId}") }
            override fun onSmsSendResult(failResult: AuthFailResult) { events.add("sms ${failResult.resultCode}") }
            override fun onLoginIntercepted(account: Account) { events.add("logout") }
        }, false)

        AuthManager.sendSmsCode(44, "7700900123")
        idle()
        // getValue throws if nothing was stored under this key, so it also checks that the number
        // arrives as 0044 plus the national number.
        val code = server.sent.getValue("00447700900123")
        AuthManager.verifySmsCode(44, "7700900123", code)
        idle()
        val uid = AccountManager.getUserId()
        assertEquals("login $uid", events.last())
        // A non-zero uid shows the login took place; the server set the new-user flag to 1.
        assertTrue(uid != 0L && AccountManager.getAccount().isNewUser)
        // BINDED means the channel bind passed UdbServer.onBind, which returns 200 only for a
        // verified token.
        assertEquals(ConnectStatus.BINDED, ServiceFacade.getConnectStatus())
        val (credit, appId) = server.credits.getValue(uid)
        // The app token for "app-7" must verify with the same credit and appId as the channel
        // token.
        assertTrue(AuthLiteOtp.verify(AuthManager.getAppToken("app-7").toByteArray(), uid, credit, appId, "app-7"))

        // Kicked out: logged out, and the saved account no longer logs in by itself.
        ServiceTransport.kickOut(uid, 1, "signed in elsewhere")
        idle()
        assertFalse(AccountManager.isLoggedIn())
        assertFalse(AccountManager.getCachedAccount().isAutoLogin)
        // The connection stays up but is no longer bound.
        assertEquals(ConnectStatus.CONNECTED, ServiceFacade.getConnectStatus())
    }
}
