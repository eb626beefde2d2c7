package tv.athena.util.log

import android.util.Log

object Logger {
    private var log: ILog? = null

    @JvmStatic
    fun setLogger(logger: ILog) {
        log = logger
    }

    /** Through the logger handed in, or to logcat before there is one. */
    @JvmStatic
    fun error(tag: String, message: String, throwable: Throwable?) {
        log?.info(tag, message, throwable) ?: Log.e(tag, message, throwable)
    }
}
