package tv.athena.util.trace

import tv.athena.util.report.MetricsReporter
import java.util.concurrent.ConcurrentHashMap

/**
 * Times a request from start to finish and reports its cost and result under its name.
 */
object RequestTracker {
    private class Trace(val name: String, val start: Long)

    private val traces = ConcurrentHashMap<String, Trace>()

    @JvmStatic
    fun start(appId: Int, name: String, traceId: String) {
        traces[traceId] = Trace(name, System.currentTimeMillis())
    }

    /**
     * An unknown or already finished trace is ignored.
     */
    @JvmStatic
    fun finish(appId: Int, traceId: String, result: String) {
        val trace = traces.remove(traceId) ?: return
        MetricsReporter.reportReturnCode(appId, trace.name, System.currentTimeMillis() - trace.start, result)
    }
}
