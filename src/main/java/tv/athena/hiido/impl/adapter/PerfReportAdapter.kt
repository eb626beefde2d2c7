package tv.athena.hiido.impl.adapter

import tv.athena.hiido.impl.PerfServiceImpl
import tv.athena.util.perf.PerfReporter

internal class PerfReportAdapter : PerfReporter {
    /**
     * Both methods require perfService to be set, because !! throws NullPointerException when it
     * is null.
     */
    private var perfService: PerfServiceImpl? = null

    override fun reportStart(sCode: Int, uri: String, reqContext: String) {
        perfService!!.reportStart(sCode, uri, reqContext)
    }

    override fun reportEnd(sCode: Int, reqContext: String, respCode: String) {
        perfService!!.reportEnd(sCode, reqContext, respCode)
    }
}
