package tv.athena.config.manager.trigger

import tv.athena.config.manager.data.ConfigDataProvider
import tv.athena.util.taskexecutor.TaskExecutor

/**
 * Fetches the configs once at start and then every refresh interval.
 */
class ConfigRefreshTrigger(private val intervalMs: Long = 30 * 60 * 1000L) {
    fun start() {
        schedule(0)
    }

    private fun schedule(delayMs: Long) {
        TaskExecutor {
            ConfigDataProvider.requestAll()
            schedule(intervalMs)
        }.runDelayed(delayMs)
    }
}
