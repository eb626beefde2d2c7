package tv.athena.klog.api

/**
 * Log settings: process tag, level, file size, dir, total size; start() opens the writer. The
 * other named forms are the same calls.
 */
interface ILogConfig {
    fun setProcessTag(processTag: String): ILogConfig

    fun setLogLevel(level: Int): ILogConfig

    fun setMaxFileSize(maxFileSize: Int): ILogConfig

    fun setLogDir(logDir: String?): ILogConfig

    fun setMaxLogSize(size: Long): ILogConfig

    fun start()

    fun logLevel(level: Int): ILogConfig = setLogLevel(level)

    fun setLevel(level: Int): ILogConfig = setLogLevel(level)

    fun setDir(dir: String): ILogConfig = setLogDir(dir)

    fun setMaxFileSize(size: Long): ILogConfig = setMaxFileSize(size.toInt())

    fun setMaxTotalSize(size: Int): ILogConfig = setMaxLogSize(size.toLong())

    fun commit() = start()
}
