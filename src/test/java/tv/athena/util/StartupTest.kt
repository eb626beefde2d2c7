package tv.athena.util

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.athena.core.app.IApplicationLifecycle
import tv.athena.core.init.InitTask
import tv.athena.core.init.Initializer
import tv.athena.core.preload.IPreLoadApplication

@RunWith(RobolectricTestRunner::class)
class StartupTest {
    @Test
    fun runsEachKindOfHookOnceInOrder() {
        val ran = ArrayList<String>()
        // A new process: the app's start in this JVM already ran its hooks.
        Startup::class.java.getDeclaredField("started").apply { isAccessible = true }.setBoolean(null, false)
        (Startup::class.java.getDeclaredField("hooks").apply { isAccessible = true }.get(null) as ArrayList<*>).clear()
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
