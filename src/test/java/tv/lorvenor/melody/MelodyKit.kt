package tv.lorvenor.melody

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import tv.athena.core.service.locator.ServiceLocator
import tv.lorvenor.AppSession
import tv.lorvenor.AppSession.waitFor
import tv.lorvenor.homeui.api.IRouterService
import tv.lorvenor.standin.server.LorvenorServer
import java.net.URL
import java.net.URLEncoder

/** What the melody tests share: the app's start, its login, a second player on the server, and screens opened in turn. */
object MelodyKit {

    fun start() = AppSession.start()

    /** A player talking to the melody race server directly. */
    fun race(func: String, sign: String, rid: Long = 0, mode: Int = 1, more: String = ""): JsonObject =
            JsonParser().parse(URL("${LorvenorServer.start()}/lorvenor-singing/melody-race/$func?sign=" +
                    URLEncoder.encode(sign, "UTF-8") + "&rid=$rid&mode=$mode&type=1$more").openConnection()
                    .apply { readTimeout = 10000 }.getInputStream().reader().readText()).asJsonObject

    /** Another of the server's HTTP calls, as a second device makes it. */
    fun api(pathAndQuery: String): JsonObject =
            JsonParser().parse(URL(LorvenorServer.start() + pathAndQuery).readText()).asJsonObject

    fun route(uri: String) = ServiceLocator.getService(IRouterService::class.java)!!.handlerUri(uri, RuntimeEnvironment.getApplication())

    fun texts(v: View, out: MutableList<String> = ArrayList()): List<String> {
        if (v is TextView) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
        return out
    }

    fun <T : Activity> next(from: Activity?, type: Class<T>): T {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var intent: Intent? = null
        waitFor("${type.simpleName} started") {
            intent = (from?.let { shadowOf(it).nextStartedActivity } ?: app.nextStartedActivity)
                    ?.takeIf { it.component?.className == type.name } ?: intent
            intent != null
        }
        return Robolectric.buildActivity(type, intent).setup().also { opened.add(it) }.get()
    }

    private val opened = ArrayList<ActivityController<out Activity>>()

    /** Ends the screens a test opened, as Android does once they finish, so that none keeps running into the next test. */
    fun closeAll() {
        opened.reversed().forEach { it.pause().stop().destroy() }
        opened.clear()
    }
}
