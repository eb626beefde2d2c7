package tv.lorvenor.process

import android.app.Application

/**
 * Per-process start-up, created by name in LorvenorApp.processInit: [init] from onCreate,
 * [delayTask] from the delayed init, [onTerminate] from Application.onTerminate.
 */
abstract class BaseProcessInit {
    abstract fun init(app: Application, processName: String)

    open fun delayTask(app: Application) {}

    open fun onTerminate() {}
}
