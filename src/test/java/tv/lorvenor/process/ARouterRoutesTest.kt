package tv.lorvenor.process

import android.content.Intent
import android.os.Looper
import com.alibaba.android.arouter.launcher.ARouter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.lorvenor.LorvenorApp
import tv.lorvenor.auth.LoginMainActivity
import tv.lorvenor.tuning.ui.JsonServiceImpl

/** From the program's start, ARouter knows the app's route tables: a path opens its activity, a provider is found. */
@RunWith(RobolectricTestRunner::class)
class ARouterRoutesTest {
    @Test
    fun startedAppRoutesLoginPathAndFindsJsonService() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is LorvenorApp)
        ARouter.getInstance().build("/Login/LoginActivity").withString("source", "2").navigation()
        var started: Intent? = null
        val end = System.currentTimeMillis() + 10000
        while (started == null && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
            started = shadowOf(app).nextStartedActivity
        }
        assertEquals(LoginMainActivity::class.java.name, started!!.component!!.className)
        assertEquals("2", started.getStringExtra("source"))
        assertTrue(ARouter.getInstance().build("/service/json").navigation() is JsonServiceImpl)
    }
}
