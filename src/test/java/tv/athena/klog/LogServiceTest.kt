/*
 * Logs through KLog and reads the log service's files back. logTextHolding flushes, then polls the
 * files every 50 ms for up to 5 s until the expected text shows up. It returns what it read last,
 * so a failed assertion prints that text.
 */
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
        // Format arguments are applied to the message, so hello %s with log file is written as
        // hello log file.
        KLog.info("KLogTest", "hello %s", "log file")
        KLog.debug("KLogTest", "below %d", 1)
        val text = logTextHolding(service, "hello log file")
        assertTrue(text, text.contains("I/KLogTest") && text.contains("hello log file"))
        // The app's start set the level: debug lines are written only in a debuggable build.
        assertEquals(BasicConfig.getInstance().isDebuggable, text.contains("below 1"))
    }

    @Test
    fun anErrorWhoseTraceHoldsAPercentKeepsItsArguments() {
        val service = ServiceLocator.getService(ILogService::class.java)
        // The exception's message holds a %2F. The message must still be formatted with photo, and
        // the trace written as it is.
        KLog.error("KLogTest", "upload %s failed", Exception("bad url a%2Fb"), "photo")
        val text = logTextHolding(service, "a%2Fb")
        assertTrue(text, text.contains("upload photo failed") && text.contains("a%2Fb"))
    }

    /** Flushes the log service, then reads its files until they hold [expected] or 5 s pass. */
    private fun logTextHolding(service: ILogService, expected: String): String {
        service.flush()
        val deadline = System.currentTimeMillis() + 5000
        var text = ""
        while (System.currentTimeMillis() < deadline && !text.contains(expected)) {
            Thread.sleep(50)
            // Every file is read whole and joined, so the text may also hold lines written by
            // earlier tests.
            text = service.getLogFiles().joinToString("") { it.readText() }
        }
        return text
    }
}
