package tv.athena.util

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tv.athena.core.app.IApplicationLifecycle
import tv.athena.core.init.InitTask
import tv.athena.core.init.Initializer
import tv.athena.core.preload.IPreLoadApplication

// A plain Application: the app's own start would run its hooks before the test's.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StartupTest {
    @Test
    fun runsEachKindOfHookOnceInOrder() {
        val ran = ArrayList<String>()
        Startup.register(
            object : IPreLoadApplication { override fun preLoad() { ran.add("preLoad") } },
            object : Initializer { override fun init() { ran.add("init") } },
            object : tv.athena.core.startup.Initializer { override fun initialize() { ran.add("initialize") } },
            object : InitTask { override fun run() { ran.add("run") } },
            object : IApplicationLifecycle { override fun onCreate() { ran.add("onCreate") } })
        Startup.init()
        Startup.init()
        assertEquals(listOf("preLoad", "init", "initialize", "run", "onCreate"), ran)
    }
}
