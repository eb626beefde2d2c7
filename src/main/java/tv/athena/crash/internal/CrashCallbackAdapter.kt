/*
 * Bridges the crash-report library's three crash phases to one optional ICrashCallback held in
 * this singleton. Before the crash is reported, it records the crash time and fills in a user log
 * list from the log service if none was set. It then flushes the logs and forwards the pre-crash
 * event. The crash and after-crash phases are passed straight through. Each notify method does
 * nothing while no callback is stored.
 */
package tv.athena.crash.internal

import com.yy.sdk.crashreport.CrashReport
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.crash.api.ICrashCallback
import tv.athena.klog.api.ILogService
import tv.athena.klog.api.KLog

/**
 * Description : [CrashReport.CrashCallback]的适配，为更灵活的[ICrashCallback]提供调用入口
 */
internal object CrashCallbackAdapter : CrashReport.CrashCallback {
    private var TAG = "CrashCallbackAdapter"

    /**
     * Single slot: a later setCallback overwrites the earlier one, and passing null clears it.
     */
    private var callback: ICrashCallback? = null

    override fun preCrashCallback(
        isNative: Boolean,
        processName: String?,
        threadName: String?,
        stackTrace: String?
    ) {
        // Stores this crash's timestamp before any of the log handling below runs.
        CrashRecordCleaner.recordCrash()

        KLog.info(TAG, "preCrashCallback")


        // fall back to the log service's files (at most 5) when no user log list is set
        if (CrashReport.getUserLogList() == null) {
            ServiceLocator.getService(ILogService::class.java)?.getLogFiles()?.let {
                val userfiledlist = mutableListOf<String>()
                it.forEach { file ->
                    if(userfiledlist.size < 5){
                        userfiledlist.add(file.absolutePath)
                        KLog.info(TAG, "crash add list:"+file.absolutePath)
                    }
                    KLog.info(TAG, "filelist:"+file.absolutePath)
                }
                CrashReport.setUserLogList(userfiledlist)
            }
        }

        // Flushes buffered log output before the pre-crash callback is invoked.
        ServiceLocator.getService(ILogService::class.java)?.flush()
        notifyPreCrash(isNative, processName, threadName, stackTrace)
    }

    override fun crashCallback(
        tombDir: String?,
        isNative: Boolean,
        processName: String?,
        threadName: String?,
        stackTrace: String?
    ) {
        notifyCrash(tombDir, isNative, processName, threadName, stackTrace)
    }

    override fun afterCrashCallback(
        tombDir: String?,
        isNative: Boolean,
        processName: String?,
        threadName: String?,
        stackTrace: String?
    ) {
        notifyAfterCrash(tombDir, isNative, processName, threadName, stackTrace)
    }

    fun setCallback(callback: ICrashCallback?) {
        this.callback = callback
    }

    fun notifyPreCrash(
        isNative: Boolean,
        processName: String?,
        threadName: String?,
        stackTrace: String?
    ) {
        callback?.onPreCrash(isNative, processName, threadName, stackTrace)
    }

    fun notifyCrash(
        tombDir: String?,
        isNative: Boolean,
        processName: String?,
        threadName: String?,
        stackTrace: String?
    ) {
        callback?.onCrash(tombDir, isNative, processName, threadName, stackTrace)
    }


    fun notifyAfterCrash(
        tombDir: String?,
        isNative: Boolean,
        processName: String?,
        threadName: String?,
        stackTrace: String?
    ) {
        callback?.onAfterCrash(tombDir, isNative, processName, threadName, stackTrace)
    }

}
