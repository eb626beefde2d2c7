/*
 * Exposes crash settings as a chainable singleton. Each setter forwards its value to the
 * crash-report library, or for the callback to CrashCallbackAdapter, and returns this same object.
 * ExtInfoProvider wraps a fixed map and hands back that same map on every request.
 */
package tv.athena.crash.internal

import com.yy.sdk.crashreport.CrashReport
import com.yy.sdk.crashreport.ReportUtils
import tv.athena.crash.api.ICrashCallback
import tv.athena.crash.api.ICrashConfig

/**
 * 线程不安全
 */
internal object CrashConfigImpl : ICrashConfig {

    override fun setAnrCheckInterval(interval: Long): ICrashConfig = apply {
        CrashReport.setANRCheckInterval(interval)
    }

    override fun setGuid(guid: String): ICrashConfig  = apply {
        ReportUtils.setGUid(guid)
    }

    override fun setAppId(appId: String): ICrashConfig = apply {
        ReportUtils.setAppId(appId)
    }

    override fun setUserLogList(list: List<String>): ICrashConfig = apply {
        CrashReport.setUserLogList(list)
    }

    override fun addExtInfo(extInfo: Map<String, String>): ICrashConfig = apply {
        CrashReport.addExtInfo(extInfo)
    }

    /**
     * Stores the callback in the adapter, which CrashServiceImpl registers with the library as its
     * crash callback.
     */
    override fun setCrashCallback(callback: ICrashCallback): ICrashConfig = apply {
        CrashCallbackAdapter.setCallback(callback)
    }

    internal class ExtInfoProvider(private val extInfo: Map<String, String>) : CrashReport.DynamicExtInfoProvider {
        override fun getExtInfo(): Map<String, String> {
            return extInfo
        }
    }
}
