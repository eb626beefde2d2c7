package tv.lorvenor

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import java.net.URL
import java.net.URLEncoder
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import tv.athena.auth.api.AccountManager
import tv.athena.auth.api.AuthManager
import tv.athena.auth.api.IAuthService
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.service.api.ConnectStatus
import tv.athena.service.api.ServiceFacade
import tv.athena.service.impl.ServiceConfig
import tv.athena.util.AppContext
import tv.lorvenor.basesdk.kpi.config2.ServerUrls
import tv.lorvenor.standin.server.LorvenorServer

/** What the app tests share: the start against the stand-in, an online network, waiting on the main looper, a phone logged in as the app does it, the texts a screen shows, a screenshot, and a call from another device. */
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

    /** The app's context, the server stand-in, the service config and the auth settings, as the start gives them. */
    fun start() {
        AppContext.init(RuntimeEnvironment.getApplication())
        LorvenorServer.start()
        ServiceConfig.withLongOption(1000000001L).isEnabled()
        shadowOf(Looper.getMainLooper()).idle()
        ServiceLocator.getService(IAuthService::class.java)!!.getConfig().setAppId("1000000001").setServerUrl("4").isLogEnabled()
    }

    /** Marks the active network as online, as uploads and the follow lists need. */
    fun online() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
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

    /** Draws the activity's window as the start does (native graphics) into target/screenshots/[name].png; a screen that cannot be drawn throws. */
    fun screenshot(activity: Activity, name: String) {
        val root = activity.window.decorView
        // As a frame does (the room tests hold the choreographer's frames): measure and lay out at the window's size, then draw.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(root.height, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, root.width, root.height)
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screenshots/$name.png").apply { parentFile.mkdirs() }.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** A call to the server stand-in from another device of the user whose sign this is. */
    fun otherDevice(sign: String, path: String) =
            URL("${ServerUrls.getProdBaseUrl()}$path&sign=${URLEncoder.encode(sign, "UTF-8")}").readText()
}
