package tv.athena.hiido.impl.adapter

import tv.athena.hiido.impl.PerfServiceImpl
import tv.athena.util.perf.PerfReporter

internal class PerfReportAdapter : PerfReporter {
    /**
     * Both methods forward to this PerfServiceImpl, which passes each call on to the QoS reporter.
     */
    private val perfService = PerfServiceImpl()

    override fun reportStart(sCode: Int, uri: String, reqContext: String) {
        perfService.reportStart(sCode, uri, reqContext)
    }

    override fun reportEnd(sCode: Int, reqContext: String, respCode: String) {
        perfService.reportEnd(sCode, reqContext, respCode)
    }
}
