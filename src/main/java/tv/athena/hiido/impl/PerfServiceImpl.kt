/*
 * Forwards request start and end reports to the QosReporter singleton with no exception handling,
 * so any error reaches the caller.
 */
package tv.athena.hiido.impl

import com.yy.mobile.perf.qos.QosReporter
import tv.athena.annotations.TypeMarker
import tv.athena.hiido.api.IPerfService

@TypeMarker
internal class PerfServiceImpl : IPerfService {

    fun reportStart(sCode: Int, uri: String, reqContext: String) {
        QosReporter.instance().yypStart(sCode, uri, reqContext)
    }

    fun reportEnd(sCode: Int, reqContext: String, respCode: String) {
        QosReporter.instance().yypEnd(sCode, reqContext, respCode)
    }
}
