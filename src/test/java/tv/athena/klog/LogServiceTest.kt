package tv.athena.klog

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.ILogService
import tv.athena.klog.api.KLog
import tv.athena.util.AppContext
import tv.lorvenor.basesdk.api.BasicConfig

@RunWith(RobolectricTestRunner::class)
class LogServiceTest {
    @Before
    fun setUp() {
        AppContext.init(org.robolectric.RuntimeEnvironment.getApplication())
    }

    @Test
    fun klogWritesThroughTheLogServiceIntoTheLogDirectory() {
        val service = ServiceLocator.getService(ILogService::class.java)
        KLog.info("KLogTest", "hello %s", "log file")
        KLog.debug("KLogTest", "below %d", 1)
        service.flush()
        val deadline = System.currentTimeMillis() + 5000
        var text = ""
        while (System.currentTimeMillis() < deadline && !text.contains("hello log file")) {
            Thread.sleep(50)
            text = service.getLogFiles().joinToString("") { it.readText() }
        }
        assertTrue(text, text.contains("I/KLogTest") && text.contains("hello log file"))
        // The app's start set the level: debug lines are written only in a debuggable build.
        assertEquals(BasicConfig.getInstance().isDebuggable, text.contains("below 1"))
    }

    @Test
    fun anErrorWhoseTraceHoldsAPercentKeepsItsArguments() {
        val service = ServiceLocator.getService(ILogService::class.java)
        KLog.error("KLogTest", "upload %s failed", Exception("bad url a%2Fb"), "photo")
        service.flush()
        val deadline = System.currentTimeMillis() + 5000
        var text = ""
        while (System.currentTimeMillis() < deadline && !text.contains("a%2Fb")) {
            Thread.sleep(50)
            text = service.getLogFiles().joinToString("") { it.readText() }
        }
        assertTrue(text, text.contains("upload photo failed") && text.contains("a%2Fb"))
    }
}
