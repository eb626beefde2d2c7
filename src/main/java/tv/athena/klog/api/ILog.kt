package tv.athena.klog.api

/**
 * Writer behind KLog: a = info (and error with a Throwable), b = debug, c = verbose, d = warn.
 */
interface ILog {
    fun a(tag: String, message: () -> Any)

    fun a(tag: String, format: String, vararg args: Any)

    fun b(tag: String, format: String, vararg args: Any)

    fun c(tag: String, format: String, vararg args: Any)

    fun d(tag: String, format: String, vararg args: Any)

    fun a(tag: String, message: () -> Any, error: Throwable?)

    fun a(tag: String, format: String, error: Throwable?, vararg args: Any)
}
