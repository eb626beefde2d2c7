package tv.lorvenor.standin.server

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.yy.platform.loginlite.AuthCore
import com.yy.platform.loginlite.LoginResult
import com.yy.platform.loginlite.RedirectInfo
import com.yy.platform.loginlite.SendSmsCallback
import com.yy.platform.loginlite.SmsLoginCallback
import tv.athena.config.manager.AppConfig
import tv.athena.service.impl.ServiceConfig
import tv.lorvenor.basesdk.kpi.config2.ServerUrls
import tv.athena.util.AppContext

/** The app's own clients get their answers from the server stand-in, found through ServerUrls. */
@RunWith(RobolectricTestRunner::class)
class ServerStandInTest {

    @Before
    fun start() {
        AppContext.init(RuntimeEnvironment.getApplication())
        LorvenorServer.start()
        ServiceConfig.withLongOption(1000000001L).isEnabled()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Logs phone in by SMS through the login SDK; returns the uid the server gave. */
    private fun smsLogin(phone: String, wrongCodeFirst: Boolean = false): Long {
        val auth = AuthCore.init(RuntimeEnvironment.getApplication(), "lorvenor-test", "secret", null)
        var sent = false
        auth.sendSms(phone, "62", "en", object : SendSmsCallback {
            override fun onFail(requestId: Int, failType: Int, code: Int, description: String?) {}
            override fun onSuccess(requestId: Int) { sent = true }
        })
        waitFor("sms") { sent }
        val results = mutableListOf<Any>()
        val callback = object : SmsLoginCallback {
            override fun onNext(requestId: Int, nextVerify: RedirectInfo?) {}
            override fun onFail(requestId: Int, failType: Int, code: Int, description: String?) { results.add("fail") }
            override fun onSuccess(requestId: Int, result: LoginResult) { results.add(result) }
        }
        val code = LorvenorServer.get().accounts().smsCode(phone)
        if (wrongCodeFirst) {
            auth.loginBySms(phone, if (code == "000000") "111111" else "000000", callback)
            waitFor("refusal") { results.isNotEmpty() }
            assertEquals("fail", results.removeAt(0))
        }
        auth.loginBySms(phone, code, callback)
        waitFor("login") { results.isNotEmpty() }
        return (results[0] as LoginResult).uid
    }

    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun smsLoginMakesAnAccountWhoseSignTheServerAccepts() {
        val uid = smsLogin("81200000001", wrongCodeFirst = true)
        assertEquals(uid, smsLogin("81200000001"))
        val sign = String((AuthCore.init(RuntimeEnvironment.getApplication(), "", "", null) as AuthCore).getLoginData(""))
        assertEquals(uid, LorvenorServer.get().accounts().checkSign(sign, ""))
    }

    @Test
    fun remoteConfigValuesComeFromTheServer() {
        AppConfig.init("", ServerUrls.getProdBaseUrl())
        waitFor("config") { AppConfig.getString("enable_home_singer_tab", "") != "" }
        assertEquals(true, AppConfig.getBoolean("enable_home_singer_tab", false))
    }
}
