/*
 * Process-wide log configuration that buffers settings until start(), which runs only once, then
 * resolves the log directory and opens LogWriter with them. Level and max file size can still
 * change after start, because their setters forward to LogWriter. Tag and directory are frozen by
 * the started flag.
 */
package tv.athena.klog.hide.impl

import android.util.Log
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import tv.athena.klog.api.ILogConfig
import tv.athena.klog.hide.writer.LogWriter
import tv.athena.util.ProcessUtils
import tv.athena.util.RuntimeInfo
import tv.athena.util.StorageUtils
import tv.athena.util.file.FileUtils

/**
 * <p> 日志配置
 *
 */
object LogConfigImpl : ILogConfig {

    var level = 0
        private set

    /**
     * Cached here so start() can pass it to LogWriter if it was set earlier.
     */
    private var maxFileSize = 0

    var logDir: String? = null
        private set

    private var fullTag = ""

    var maxLogSize: Long = 104857600L
        private set

    /**
     * Guards start() against running twice and decides whether setters apply now or wait for
     * start().
     */
    private val started = AtomicBoolean(false)

    override fun setProcessTag(processTag: String): ILogConfig = apply {
        if (!started.get()) {
            // Dots and colons in the process name become dashes, so for processTag "KLog" and
            // process "com.a:push" the tag is "KLog$$com-a-push".
            val processName = ProcessUtils.getMyProcessName()?.replace(".", "-")?.replace(":", "-") ?: ""
            fullTag = "$processTag\$\$$processName"
        }

    }

    /**
     * Before start the value is only stored; start() later pushes it to LogWriter.
     */
    override fun setLogLevel(level: Int): ILogConfig = apply {
        this.level = level
        if (started.get())
            LogWriter.setLevel(level)
    }

    override fun setMaxFileSize(maxFileSize: Int): ILogConfig = apply {
        this.maxFileSize = maxFileSize
        if (started.get())
            LogWriter.setMaxFileSize(maxFileSize)
    }

    override fun setLogDir(logDir: String?): ILogConfig = apply {
        if (!started.get()) {
            this.logDir = logDir
        }
    }

    /**
     * Only stored; it is not forwarded to LogWriter at start or afterwards.
     */
    override fun setMaxLogSize(size: Long): ILogConfig = apply {
        this.maxLogSize = size
    }

    override fun start() {
        // getAndSet makes the check and the flag update one atomic step, so only the first caller
        // initializes.
        if (!started.getAndSet(true)) {
            if (logDir == null) {
                logDir = File(StorageUtils.getStorageDir(RuntimeInfo.sAppContext), "logs").path
            }

            // fall back to the app's internal files dir when the preferred dir is unusable
            if (!FileUtils.createDir(logDir!!)) {
                val innerDir = File(RuntimeInfo.sAppContext.filesDir, "logs")
                if (!innerDir.exists()) {
                    innerDir.mkdirs()
                }
                logDir = innerDir.absolutePath
            }
            Log.e("LogService", "path = $logDir")

            // The writer is started and configured before open(), which receives the final
            // directory, a log folder under filesDir, the full tag and the level.
            LogWriter.start()
            LogWriter.setLevel(level)
            LogWriter.setMaxFileSize(maxFileSize)
            LogWriter.setConsoleLog(RuntimeInfo.sIsDebuggable)
            LogWriter.open(logDir!!, File(RuntimeInfo.sAppContext.filesDir, "log").path, fullTag, level)
        }
    }
}
