package tv.athena.klog.api

/**
 * Log settings: a(String) process tag, a(Int) level, b(Int) file size, b(String?) dir, a(Long)
 * total size, start() opens the writer. The named forms are the same calls.
 */
interface ILogConfig {
    fun a(processTag: String): ILogConfig

    fun a(level: Int): ILogConfig

    fun b(maxFileSize: Int): ILogConfig

    fun b(logDir: String?): ILogConfig

    fun a(size: Long): ILogConfig

    fun start()

    fun logLevel(level: Int): ILogConfig = a(level)

    fun setLevel(level: Int): ILogConfig = a(level)

    fun setDir(dir: String): ILogConfig = b(dir)

    fun setMaxFileSize(size: Long): ILogConfig = b(size.toInt())

    fun setMaxTotalSize(size: Int): ILogConfig = a(size.toLong())

    fun commit() = start()
}
