package tv.athena.util.report

import tv.athena.klog.api.KLog

/**
 * Metrics of the framework's requests (counts, return codes, statistics), handed to the reporter
 * the statistics service sets; before one is set they are written to the log.
 */
object MetricsReporter {
    private const val TAG = "MetricsReporter"

    @Volatile
    private var reporter: EventReporter? = null

    @JvmStatic
    fun setReporter(reporter: EventReporter?) {
        this.reporter = reporter
    }

    @JvmStatic
    fun reportCount(appId: Int, uri: String, countName: String, count: Long) {
        reporter?.reportCount(appId, uri, countName, count)
                ?: KLog.debug(TAG, "count appId=%d uri=%s %s=%d", appId, uri, countName, count)
    }

    @JvmStatic
    fun reportReturnCode(appId: Int, uri: String, costMs: Long, code: String) {
        reporter?.reportReturnCode(appId, uri, costMs, code)
                ?: KLog.debug(TAG, "code appId=%d uri=%s cost=%d code=%s", appId, uri, costMs, code)
    }

    @JvmStatic
    fun reportStatisticContent(act: String, ints: Map<String, Int>, longs: Map<String, Long>, strings: Map<String, String>) {
        reporter?.reportStatistic(act, ints, longs, strings)
                ?: KLog.debug(TAG, "statistic %s %s %s %s", act, ints, longs, strings)
    }
}
