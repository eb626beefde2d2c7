package tv.athena.config

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import tv.athena.config.manager.AppConfig
import tv.athena.config.manager.listener.ConfigChangeListener
import tv.athena.util.AppContext
import tv.lorvenor.basesdk.kpi.config2.ServerUrls
import tv.lorvenor.standin.server.LorvenorServer

@RunWith(RobolectricTestRunner::class)
class AppConfigTest {
    class Effect {
        var level: Int = 0
    }

    @Test
    fun appliedJsonIsReadAndOnlyChangedKeysAreTold() {
        AppContext.init(RuntimeEnvironment.getApplication())
        AppConfig.init("test", "http://127.0.0.1:9")
        val told = mutableListOf<String>()
        AppConfig.addListener("switch", object : ConfigChangeListener {
            override fun onConfigChanged(value: String) {
                told.add("switch=$value")
            }
        })
        AppConfig.addListener("name", object : ConfigChangeListener {
            override fun onConfigChanged(value: String) {
                told.add("name=$value")
            }
        })

        AppConfig.applyJson("""{"switch":"1","name":"a","effect":{"level":3},"count":"12"}""")
        ShadowLooper.idleMainLooper()
        assertTrue(AppConfig.getBoolean("switch", false))
        assertEquals(12, AppConfig.getInt("count", 0))
        assertEquals(3, AppConfig.getObject("effect", Effect::class.java)!!.level)
        assertEquals("dflt", AppConfig.getString("missing", "dflt"))
        // sorted() gives name=a then switch=1, and reversed() puts switch first, so the check pins
        // the two strings, not the order the listeners fired in.
        assertEquals(listOf("switch=1", "name=a"), told.sorted().reversed())

        told.clear()
        // This JSON drops name and flips switch while effect and count stay the same. Only the
        // switch and name listeners are expected, and the removed key is told with an empty value.
        AppConfig.applyJson("""{"switch":"0","effect":{"level":3},"count":"12"}""")
        ShadowLooper.idleMainLooper()
        assertFalse(AppConfig.getBoolean("switch", true))
        assertEquals(listOf("name=", "switch=0"), told.sorted())
    }

    @Test
    fun valuesComeFromTheServer() {
        LorvenorServer.start()
        AppConfig.init("", ServerUrls.getProdBaseUrl())
        val end = System.currentTimeMillis() + 20000
        // Polls for up to 20 s, sleeping 20 ms and idling the main looper each round, until the
        // key reads as non-empty.
        while (AppConfig.getString("enable_home_singer_tab", "") == "" && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        assertTrue(AppConfig.getBoolean("enable_home_singer_tab", false))
    }
}
