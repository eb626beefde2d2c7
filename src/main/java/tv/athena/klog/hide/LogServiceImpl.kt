/*
 * Log service entry point: init() fills the shared LogConfigImpl object with a size limit, the
 * debug level, a per-file size and the KLog process tag, then hands over to LogInitializer. The
 * other methods read that same config object or delegate to LogWriter. getLogFiles lists the .txt
 * and .zip files in the configured directory.
 */
package tv.athena.klog.hide

import android.util.Log
import java.io.File
import tv.athena.annotations.TypeMarker
import tv.athena.core.axis.AxisPoint
import tv.athena.klog.api.ILogConfig
import tv.athena.klog.api.ILogService
import tv.athena.klog.api.LogLevel
import tv.athena.klog.hide.impl.LogConfigImpl
import tv.athena.klog.hide.util.LogFileComparator
import tv.athena.klog.hide.util.LogInitializer
import tv.athena.klog.hide.writer.LogWriter

@TypeMarker
class LogServiceImpl : AxisPoint, ILogService {

    override fun getLogConfig(): ILogConfig {
        return LogConfigImpl
    }

    /**
     * The config is filled before LogInitializer.init(), because setProcessTag and setLogDir are
     * ignored once LogConfigImpl has started. The max log size passed here equals LogConfigImpl's
     * own default.
     */
    override fun init() {
        Log.e("LogService", "------LogService init--------")
        LogConfigImpl
            .setMaxLogSize(104857600L)
            .setLogLevel(LogLevel.levelDebug())
            .setMaxFileSize(4194304)
            .setProcessTag("KLog")
        LogInitializer.init()
    }

    override fun getLogDir(): String? {
        return LogConfigImpl.logDir
    }

    override fun getLogFiles(): Array<File> {
        // If no directory is set, or it does not exist, the result is an empty array.
        val dir = File(LogConfigImpl.logDir ?: "").takeIf {
            it.exists()
        } ?: return arrayOf()
        val lstFile = ArrayList<File>()
        // forEach returns Unit, so the elvis return only fires when listFiles() itself returns
        // null, for example when the path is not a directory.
        dir.listFiles()?.forEach {
            if (it.name.endsWith(".txt") || it.name.endsWith(".zip")) {
                lstFile.add(it)
            }
        } ?: return arrayOf()
        // The sort is skipped for an empty list; otherwise LogFileComparator decides the order.
        return lstFile.toTypedArray().also {
            if (it.isNotEmpty()) {
                it.sortWith(LogFileComparator())
            }
        }
    }

    override fun flush() {
        LogWriter.flush()
    }

}
