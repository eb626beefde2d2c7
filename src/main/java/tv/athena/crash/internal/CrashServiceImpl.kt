/*
 * Starts crash reporting for the app. init configures the crash-report library with the app
 * context, market and a CrashLogger, registers CrashCallbackAdapter for crash events, then starts
 * ANR detection with a listener. On each detected ANR, the listener supplies up to two log-service
 * files as the user log list when none is set, then flushes the log service. getConfig returns the
 * shared CrashConfigImpl object, so settings made through it apply process-wide.
 */
package tv.athena.crash.internal

import android.app.ActivityManager
import com.yy.sdk.crashreport.CrashReport
import com.yy.sdk.crashreport.anr.ANRDetector
import tv.athena.annotations.TypeMarker
import tv.athena.core.service.IService
import tv.athena.crash.api.ICrashConfig
import tv.athena.crash.api.ICrashService
import tv.athena.crash.internal.log.CrashLogger
import tv.athena.klog.api.ILogService
import tv.athena.klog.api.KLog
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.util.AppContext
import tv.athena.util.ImmersiveHelper

/**
 * Description : Crash 服务入口
 */
@TypeMarker
class CrashServiceImpl : IService, ICrashService {

    private val tag = "CrashService"

    override fun init() {
        CrashReport.init(
            CrashReport.CrashReportBuilder().setContext(AppContext.getContext())
                .setAppMarket(ImmersiveHelper.getAppMarket(AppContext.getContext())).setLogger(CrashLogger())
        )
        // Routes library crash events to the adapter, which is where a callback set through
        // getConfig gets invoked.
        CrashReport.setCrashCallback(CrashCallbackAdapter)
        //start detect ANR
        CrashReport.startANRDetecting(AppContext.getContext())
        CrashReport.setANRListener(object : ANRDetector.ANRListener {
            override fun onANRDetected(info: ActivityManager.ProcessErrorStateInfo?) {
                KLog.info(tag, "onANRDetected")
                // fall back to the log service's files (at most 2) when no user log list is set
                if (CrashReport.getUserLogList() == null) {
                    ServiceLocator.getService(ILogService::class.java)?.getLogFiles()?.let {
                        val userfiledlist = mutableListOf<String>()
                        it.forEach { file ->
                            if(userfiledlist.size < 2){
                                userfiledlist.add(file.absolutePath)
                                KLog.info(tag, "anr add list:"+file.absolutePath)
                            }
                            KLog.info(tag, "filelist:"+file.absolutePath)
                        }
                        CrashReport.setUserLogList(userfiledlist)
                    }
                }

                ServiceLocator.getService(ILogService::class.java)?.flush()
            }
        });
    }

    override fun getConfig(): ICrashConfig {
        return CrashConfigImpl
    }

}
