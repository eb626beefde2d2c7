package tv.lorvenor

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.net.URL
import java.net.URLEncoder
import org.robolectric.Shadows.shadowOf
import tv.athena.auth.api.AccountManager
import tv.athena.auth.api.AuthManager
import tv.athena.service.api.ConnectStatus
import tv.athena.service.api.ServiceFacade
import tv.lorvenor.basesdk.kpi.config2.ServerUrls
import tv.lorvenor.standin.server.LorvenorServer

/** What the app tests share: waiting on the main looper, a phone logged in as the app does it, the texts a screen shows, and a call from another device. */
object AppSession {

    fun waitFor(what: String = "condition", seconds: Int = 20, tick: () -> Unit = {}, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(50)
            tick()
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
        }
    }

    /** Logs the phone in through the app and answers its sign. */
    fun login(phone: String): String {
        if (AccountManager.isLoggedIn()) {
            AuthManager.logout()
            waitFor("logout") { !AccountManager.isLoggedIn() }
        }
        AuthManager.sendSmsCode(62, phone)
        waitFor("sms") { LorvenorServer.get().accounts().smsCode("0062$phone") != null }
        AuthManager.verifySmsCode(62, phone, LorvenorServer.get().accounts().smsCode("0062$phone"))
        waitFor("login") { AccountManager.isLoggedIn() && ServiceFacade.getConnectStatus() == ConnectStatus.BINDED }
        return AuthManager.getAppToken("")
    }

    /** The texts shown in v and under it. */
    fun texts(v: View, out: MutableList<String> = ArrayList()): List<String> {
        if (v is TextView && v.isShown) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
        return out
    }

    /** A call to the server stand-in from another device of the user whose sign this is. */
    fun otherDevice(sign: String, path: String) =
            URL("${ServerUrls.getProdBaseUrl()}$path&sign=${URLEncoder.encode(sign, "UTF-8")}").readText()
}
