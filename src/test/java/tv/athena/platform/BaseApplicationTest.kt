/*
 * Runs Robolectric with a BaseApplication subclass as the app, so its start has already run when
 * the test begins. The test checks what that start put into AppContext. It then steps the main
 * looper's clock to see that onDelayedInit fires once at five seconds and not before.
 */
package tv.athena.platform

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.athena.util.AppContext
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplicationTest.TestApp::class)
class BaseApplicationTest {
    class TestApp : BaseApplication() {
        /**
         * Counts onDelayedInit calls so the test can tell whether the delayed step ran.
         */
        var delayedInits = 0
        override fun needsMultiDex() = false
        override fun getAppId() = "test"
        override fun isDebugMode() = true
        override fun onDelayedInit() {
            delayedInits++
        }
    }

    @Test
    fun startConfiguresAppContextAndRunsDelayedInitAfterFiveSeconds() {
        val app = RuntimeEnvironment.getApplication() as TestApp
        assertEquals(app.packageName, AppContext.packageName)
        assertTrue(AppContext.isMainProcess)
        assertTrue(AppContext.isDebug)
        // After 4 s of looper time the delayed init must not have run yet; one more second brings
        // the clock to 5 s.
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS)
        assertEquals(0, app.delayedInits)
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        assertEquals(1, app.delayedInits)
    }
}
