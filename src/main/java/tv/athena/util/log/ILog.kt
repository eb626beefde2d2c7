package tv.athena.util.log

/**
 * The logger the util library writes through; the program hands one in with Logger.setLogger.
 */
interface ILog {
    fun info(tag: String, format: String, vararg args: Any?)

    fun debug(tag: String, format: String, vararg args: Any?)

    fun warn(tag: String, format: String, vararg args: Any?)

    fun info(tag: String, message: () -> Any?, throwable: Throwable?)

    fun info(tag: String, format: String, throwable: Throwable?, vararg args: Any?)
}
