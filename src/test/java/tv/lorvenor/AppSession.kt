package tv.lorvenor

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import tv.athena.auth.api.AccountManager
import tv.athena.auth.api.AuthManager
import tv.athena.service.api.ConnectStatus
import tv.athena.service.api.ServiceFacade
import tv.lorvenor.standin.server.LorvenorServer

/** What the room tests share: waiting on the main looper, and a phone logged in as the app does it. */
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
}
