package tv.athena.crash.internal.log

import com.yy.sdk.crashreport.CrashReport
import tv.athena.klog.api.KLog

/**
 * Hands the crash SDK's own log lines to KLog.
 */
internal class CrashLogger : CrashReport.ILogger {
    override fun i(tag: String, msg: String) {
        KLog.info(tag, msg)
    }

    override fun e(tag: String, msg: String, t: Throwable?) {
        KLog.error(tag, msg, t)
    }
}
