/*
 * Installs a crash callback through the service locator and lets a worker thread die on an
 * uncaught exception. It then checks that the stack trace handed to the callback holds the
 * exception's message.
 */
package tv.athena.crash

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.crash.api.ICrashCallback
import tv.athena.crash.api.ICrashService
import tv.athena.util.AppContext

@RunWith(RobolectricTestRunner::class)
class CrashServiceTest {
    @Test
    fun anUncaughtCrashIsHandedToTheCallback() {
        AppContext.init(RuntimeEnvironment.getApplication())
        var seen: String? = null
        ServiceLocator.getService(ICrashService::class.java)!!.getConfig()
            .setCrashCallback(object : ICrashCallback {
                override fun onAfterCrash(tombDir: String?, isNative: Boolean, processName: String?, threadName: String?, stackTrace: String?) {
                    seen = stackTrace
                }
            })
        val worker = Thread { throw IllegalStateException("boom") }
        worker.start()
        // join waits for the worker to end, so a callback run while it dies has set seen before
        // the assertion reads it.
        worker.join()

        assertTrue(seen!!.contains("boom"))
    }
}
