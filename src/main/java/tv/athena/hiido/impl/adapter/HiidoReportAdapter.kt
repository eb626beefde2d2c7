/*
 * EventReporter that HiidoServiceImpl.init installs, forwarding return codes and counts unchanged
 * to that service's wrappers.
 */
package tv.athena.hiido.impl.adapter

import com.yy.hiidostatis.api.StatisContent
import tv.athena.hiido.impl.HiidoServiceImpl
import tv.athena.util.report.EventReporter

internal class HiidoReportAdapter(private val hiidoImpl: HiidoServiceImpl) : EventReporter {

    override fun reportReturnCode(sCode: Int, uri: String, count: Long, retCode: String) {
        hiidoImpl.reportMatrixReturnCode(sCode, uri, count, retCode)
    }

    override fun reportCount(sCode: Int, uri: String, countName: String, count: Long) {
        hiidoImpl.reportMatrixCount(sCode, uri, countName, count)
    }

    /**
     * Copies int, then long, then string fields into one StatisContent; empty maps still send an
     * empty content under act.
     */
    override fun reportStatistic(act: String, intFields: Map<String, Int>, longFields: Map<String, Long>, stringFields: Map<String, String>) {
        val content = StatisContent()
        intFields.forEach { (key, value) ->
            content.put(key, value)
        }
        longFields.forEach { (key, value) ->
            content.put(key, value)
        }
        stringFields.forEach { (key, value) ->
            content.put(key, value)
        }
        hiidoImpl.sendStatisticContent(act, content)
    }

}
