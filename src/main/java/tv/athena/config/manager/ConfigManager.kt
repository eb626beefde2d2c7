/*
 * Owns the ConfigDataProvider for one bss code, exposes its config map and reacts to its update
 * status by retrying failed requests after growing delays. Creating a ConfigManager also starts a
 * ConfigRefreshTrigger.
 */
package tv.athena.config.manager

import tv.athena.config.manager.data.ConfigDataProvider
import tv.athena.config.manager.trigger.ConfigRefreshTrigger
import tv.athena.klog.api.KLog
import tv.athena.util.taskexecutor.TaskExecutor

class ConfigManager(private val bssCode: String) : ConfigDataProvider.Listener {

    private val dataProvider = ConfigDataProvider(bssCode, this)

    /**
     * Counts status-6 reports in a row, and a status-5 report resets it to zero.
     */
    private var failCount: Int = 0

    private val maxRetry = 5

    init {
        ConfigRefreshTrigger().start()
    }

    fun updateConfig(json: String) {
        dataProvider.updateConfig(json)
    }

    fun getConfigs(): Map<String, String> {
        return dataProvider.getConfigs()
    }

    override fun onUpdateStatus(status: Int) {
        if (status == 5) {
            failCount = 0
            KLog.info("AppConfig", "Config update Success ")
        } else if (status == 6) {
            failCount++
            KLog.info("AppConfig", "Config update Fail Count: %d ", failCount)
            // Failures 1 to 4 retry after 4, 8, 16 and 32 seconds ((2 shl n) × 1000 ms). The fifth
            // failure schedules nothing until a status 5 resets the count.
            if (failCount < maxRetry) {
                // Retry with a delay that doubles on every failure
                TaskExecutor { dataProvider.requestConfig() }.runDelayed((2 shl failCount) * 1000L)
            }
        }
    }
}
