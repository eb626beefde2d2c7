package tv.lorvenor.standin.server

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.athena.config.manager.AppConfig
import tv.lorvenor.basesdk.kpi.config2.ServerUrls
import tv.athena.util.AppContext

/** The app's own clients get their answers from the server stand-in, found through ServerUrls. */
@RunWith(RobolectricTestRunner::class)
class ServerStandInTest {

    @Before
    fun start() {
        AppContext.init(RuntimeEnvironment.getApplication())
        LorvenorServer.start()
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
    fun remoteConfigValuesComeFromTheServer() {
        AppConfig.init("", ServerUrls.getProdBaseUrl())
        waitFor("config") { AppConfig.getString("enable_home_singer_tab", "") != "" }
        assertEquals(true, AppConfig.getBoolean("enable_home_singer_tab", false))
    }
}
