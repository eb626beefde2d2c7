/*
 * Starts the audio SDK and routes its log output into KLog. invoke creates the shared SDK
 * instance, turns on SDK logging with YyLogForwarder as the callback, and then logs how many
 * milliseconds this took.
 */
package tv.lorvenor

import com.yy.yylivesdk4cloud.IYYLogCallback
import com.yy.yylivesdk4cloud.YYLiveAPI
import java.io.File
import kotlinx.coroutines.experimental.CoroutineScope
import tv.athena.klog.api.KLog
import tv.athena.util.AppContext
import tv.athena.util.StorageUtils

/**
 * Shaped as a function of CoroutineScope so it can be passed to TaskExecutor.create; the argument is unused.
 */
object AudioSdkInitAction : (CoroutineScope) -> Unit {

    override fun invoke(scope: CoroutineScope) {
        val start = System.currentTimeMillis()
        YYLiveAPI.sharedInstance()
        // Logging is enabled after sharedInstance has been called. The log directory is the "logs"
        // child of the app storage dir, and each SDK log line then arrives in onYYLogWithLevel.
        YYLiveAPI.enableLog(true, 0, File(StorageUtils.getStorageDir(AppContext.get()), "logs").path, YyLogForwarder)
        KLog.info("RecordApp", "InitAudioSDK Finish ${System.currentTimeMillis() - start}")
    }

    // Forwards the SDK's log levels to the matching KLog calls
    object YyLogForwarder : IYYLogCallback {
        override fun onYYLogWithLevel(level: Int, tag: String, msg: String) {

            // Levels 0 to 4 map to verbose, debug, info, warn and error. Level 10 shares the info
            // branch with 2, and any other value, for example 7, falls back to debug.
            when (level) {
                0 -> {
                    KLog.verbose(tag, msg)
                }
                1 -> {
                    KLog.debug(tag, msg)
                }
                2, 10 -> {
                    KLog.info(tag, msg)
                }
                3 -> {
                    KLog.warn(tag, msg)
                }
                4 -> {
                    KLog.error(tag, msg)
                }
                else -> {
                    KLog.debug(tag, msg)
                }
            }
        }

    }
}
