package tv.athena.klog.hide.util

import tv.athena.klog.api.KLog
import tv.athena.klog.hide.impl.LogConfigImpl
import tv.athena.klog.hide.impl.LogImpl

/**
 * Opens the log writer with the settings made so far and hands KLog over to it.
 */
object LogInitializer {
    fun init() {
        LogConfigImpl.start()
        KLog.logImpl = LogImpl()
    }
}
