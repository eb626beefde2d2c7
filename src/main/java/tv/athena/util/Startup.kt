package tv.athena.util

import tv.athena.core.app.IApplicationLifecycle
import tv.athena.core.init.InitTask
import tv.athena.core.preload.IPreLoadApplication
import tv.athena.klog.api.KLog

/**
 * Runs the start-up hooks of the main process once, in the order they were registered: each hook
 * is an Initializer (either package), an InitTask, an IApplicationLifecycle or an
 * IPreLoadApplication. Code that needs what the hooks set up calls [init]; after the first run it
 * returns at once.
 */
object Startup {
    private const val TAG = "Startup"

    private val hooks = ArrayList<Any>()

    private var started = false

    @JvmStatic
    @Synchronized
    fun register(vararg hook: Any) {
        hooks.addAll(hook)
    }

    @JvmStatic
    @Synchronized
    fun init() {
        if (started) return
        started = true
        for (hook in hooks) {
            KLog.info(TAG, "run ${hook.javaClass.name}")
            when (hook) {
                is tv.athena.core.init.Initializer -> {
                    hook.init()
                    hook.initialize()
                }
                is tv.athena.core.startup.Initializer -> hook.initialize()
                is InitTask -> hook.run()
                is IApplicationLifecycle -> hook.onCreate()
                is IPreLoadApplication -> hook.preLoad()
            }
        }
    }
}
