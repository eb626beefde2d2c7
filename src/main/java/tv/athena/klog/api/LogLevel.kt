package tv.athena.klog.api

/**
 * Log levels, lowest first: a level lets through itself and everything above it.
 */
object LogLevel {
    const val DEBUG = 1
    const val RELEASE = 2

    @JvmStatic
    fun levelVerbose(): Int = 0

    @JvmStatic
    fun levelDebug(): Int = 1

    @JvmStatic
    fun levelInfo(): Int = 2

    @JvmStatic
    fun levelWarn(): Int = 3

    @JvmStatic
    fun levelError(): Int = 4
}
