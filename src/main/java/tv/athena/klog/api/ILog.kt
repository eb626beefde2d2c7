package tv.athena.klog.api

/**
 * Writer behind KLog: info (and error with a Throwable), debug, verbose, warn.
 */
interface ILog {
    fun info(tag: String, message: () -> Any)

    fun info(tag: String, format: String, vararg args: Any)

    fun debug(tag: String, format: String, vararg args: Any)

    fun verbose(tag: String, format: String, vararg args: Any)

    fun warn(tag: String, format: String, vararg args: Any)

    fun error(tag: String, message: () -> Any, error: Throwable?)

    fun error(tag: String, format: String, error: Throwable?, vararg args: Any)
}
