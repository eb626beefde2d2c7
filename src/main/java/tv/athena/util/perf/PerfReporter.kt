package tv.athena.util.perf

/**
 * Receives the start and end of a timed request, matched by reqContext.
 */
interface PerfReporter {
    fun reportStart(sCode: Int, uri: String, reqContext: String)

    fun reportEnd(sCode: Int, reqContext: String, respCode: String)
}
