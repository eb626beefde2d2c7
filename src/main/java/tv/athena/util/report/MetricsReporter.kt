package tv.athena.util.report

import tv.athena.klog.api.KLog

/**
 * Metrics of the framework's requests (counts, return codes, statistics). The statistics SDK they
 * went to is not in the program, so they are written to the log.
 */
object MetricsReporter {
    private const val TAG = "MetricsReporter"

    @JvmStatic
    fun reportCount(appId: Int, uri: String, countName: String, count: Long) {
        KLog.debug(TAG, "count appId=%d uri=%s %s=%d", appId, uri, countName, count)
    }

    @JvmStatic
    fun reportReturnCode(appId: Int, uri: String, costMs: Long, code: String) {
        KLog.debug(TAG, "code appId=%d uri=%s cost=%d code=%s", appId, uri, costMs, code)
    }

    @JvmStatic
    fun reportStatisticContent(act: String, ints: Map<String, Int>, longs: Map<String, Long>, strings: Map<String, String>) {
        KLog.debug(TAG, "statistic %s %s %s %s", act, ints, longs, strings)
    }
}
