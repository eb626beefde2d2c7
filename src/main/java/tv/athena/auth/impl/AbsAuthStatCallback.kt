/*
 * Forwards loginlite report callbacks to MetricsReporter. Return codes are reported under their
 * own key and can be repeated under statType, while statistics are copied and passed through.
 */
package tv.athena.auth.impl

import com.yy.platform.loginlite.ReportListeners
import tv.athena.util.report.MetricsReporter

class AbsAuthStatCallback(private val statType: Int) : ReportListeners.Listener {
    override fun onReturnCode(kvoKey: Int, uri: String, pack: Long, code: String) {
        MetricsReporter.reportReturnCode(kvoKey, uri, pack, code)
        // For example, statType 0 gives one report and statType 5 gives two.
        if (statType > 0) {
            MetricsReporter.reportReturnCode(statType, uri, pack, code)
        }

    }

    override fun onStatistic(id: String?, intStats: Map<String, Int>?, longStats: Map<String, Long>?, stringStats: Map<String, String>?) {
        // A null id becomes "" and null maps become empty maps, so MetricsReporter never receives
        // null.
        val intStatsMap = mutableMapOf<String, Int>()
        intStats?.forEach {
            intStatsMap[it.key] = it.value
        }
        MetricsReporter.reportStatisticContent(id ?: "", intStatsMap, longStats
                ?: emptyMap(), stringStats ?: emptyMap())
    }
}
