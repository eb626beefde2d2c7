/*
 * Every call tries logImpl first and falls back to logcat only when it is null. Because the ILog
 * methods return Unit, logImpl?.x(...) is null only when logImpl is null, and only then does the
 * elvis run console. Null tags become "" for ILog and "KLog" for logcat, null formats and messages
 * become "null", and null args become the string "null". All the short and alternate names funnel
 * into info, debug, verbose, warn and error.
 */
package tv.athena.klog.api

import android.util.Log
import tv.athena.util.text.StringFormatUtils

/**
 * 日志门面: writes through the log service's ILog once LogInitializer has started it, and to
 * logcat before that.
 */
object KLog {

    /**
     * Volatile so that a writer set on one thread is seen by logging calls on any other thread.
     */
    @Volatile
    internal var logImpl: ILog? = null

    /**
     * Copies the args, replacing each null with the string "null", because ILog's varargs take
     * non-null values.
     */
    private fun Array<out Any?>.nn(): Array<Any> = Array(size) { this[it] ?: "null" }

    /**
     * For example, message "boom" with an exception gives "boom \nException occurs at " followed
     * by the stack trace. A null t leaves the message as is, and a null message prints as "null".
     */
    private fun withTrace(message: Any?, t: Throwable?): String =
        if (t != null) "$message \nException occurs at ${Log.getStackTraceString(t)}" else message.toString()

    private fun console(priority: Int, tag: String?, format: String?, args: Array<out Any?>) {
        // Used only when no ILog is installed; the tag falls back to "KLog" because Log.println
        // needs one.
        Log.println(priority, tag ?: "KLog", StringFormatUtils.format(format ?: "null", *args.nn()))
    }

    @JvmStatic
    fun info(tag: String?, format: String?, vararg args: Any?) {
        logImpl?.info(tag ?: "", format ?: "null", *args.nn()) ?: console(Log.INFO, tag, format, args)
    }

    @JvmStatic
    fun info(tag: String?, message: () -> Any?) {
        // On the ILog path the lambda is passed along unevaluated. On the fallback path it is
        // called here, and a null result prints as "null".
        logImpl?.info(tag ?: "") { message() ?: "null" } ?: console(Log.INFO, tag, message().toString(), emptyArray())
    }

    @JvmStatic
    fun info(tag: String?, message: () -> Any?, t: Throwable?) {
        // The stack-trace text is built inside the lambda, so it is made only when the message
        // itself is built.
        info(tag) { withTrace(message(), t) }
    }

    @JvmStatic
    fun info(tag: String?, format: String?, t: Throwable?, vararg args: Any?) {
        // Formatting is done here rather than in ILog, and the result goes out at info level
        // through the lambda form.
        info(tag) { withTrace(StringFormatUtils.format(format ?: "null", *args.nn()), t) }
    }

    /**
     * i, log, api and high only forward to info(tag, format, args).
     */
    @JvmStatic
    fun i(tag: String?, format: String?, vararg args: Any?) = info(tag, format, *args)

    @JvmStatic
    fun log(tag: String?, format: String?, vararg args: Any?) = info(tag, format, *args)

    @JvmStatic
    fun api(tag: String?, format: String?, vararg args: Any?) = info(tag, format, *args)

    @JvmStatic
    fun high(tag: String?, format: String?, vararg args: Any?) = info(tag, format, *args)

    /**
     * debug, verbose and warn follow info's pattern, each with its own ILog method and logcat
     * priority.
     */
    @JvmStatic
    fun debug(tag: String?, format: String?, vararg args: Any?) {
        logImpl?.debug(tag ?: "", format ?: "null", *args.nn()) ?: console(Log.DEBUG, tag, format, args)
    }

    @JvmStatic
    fun d(tag: String?, format: String?, vararg args: Any?) = debug(tag, format, *args)

    @JvmStatic
    fun verbose(tag: String?, format: String?, vararg args: Any?) {
        logImpl?.verbose(tag ?: "", format ?: "null", *args.nn()) ?: console(Log.VERBOSE, tag, format, args)
    }

    @JvmStatic
    fun v(tag: String?, format: String?, vararg args: Any?) = verbose(tag, format, *args)

    @JvmStatic
    fun warn(tag: String?, format: String?, vararg args: Any?) {
        logImpl?.warn(tag ?: "", format ?: "null", *args.nn()) ?: console(Log.WARN, tag, format, args)
    }

    @JvmStatic
    fun w(tag: String?, format: String?, vararg args: Any?) = warn(tag, format, *args)

    /**
     * medium only forwards to warn.
     */
    @JvmStatic
    fun medium(tag: String?, format: String?, vararg args: Any?) = warn(tag, format, *args)

    /**
     * The cast selects the Throwable overload instead of the vararg error(tag, format, args).
     */
    @JvmStatic
    fun error(tag: String?, message: String?) = error(tag, message, null as Throwable?)

    @JvmStatic
    fun error(tag: String?, message: String?, t: Throwable?) {
        // ILog gets the raw message and t separately, while the logcat path joins them with
        // withTrace.
        logImpl?.error(tag ?: "", { message ?: "null" }, t) ?: console(Log.ERROR, tag, withTrace(message, t), emptyArray())
    }

    @JvmStatic
    fun error(tag: String?, format: String?, t: Throwable?, vararg args: Any?) {
        logImpl?.error(tag ?: "", format ?: "null", t, *args.nn()) ?: console(Log.ERROR, tag, withTrace(StringFormatUtils.format(format ?: "null", *args.nn()), t), emptyArray())
    }

    /**
     * Passing null as the Throwable sends these args to the formatted error overload, so no arg is
     * taken for a Throwable.
     */
    @JvmStatic
    fun error(tag: String?, format: String?, vararg args: Any?) = error(tag, format, null, *args)

    /**
     * e, errorMessage, errorWithThrowable and printStackTrace only forward to the matching error
     * overloads with the same arguments.
     */
    @JvmStatic
    fun e(tag: String?, message: String?) = error(tag, message)

    @JvmStatic
    fun e(tag: String?, message: String?, t: Throwable?) = error(tag, message, t)

    @JvmStatic
    fun e(tag: String?, format: String?, t: Throwable?, vararg args: Any?) = error(tag, format, t, *args)

    @JvmStatic
    fun e(tag: String?, format: String?, vararg args: Any?) = error(tag, format, null, *args)

    @JvmStatic
    fun errorMessage(tag: String?, message: String?) = error(tag, message)

    @JvmStatic
    fun errorWithThrowable(tag: String?, message: String?, t: Throwable?) = error(tag, message, t)

    @JvmStatic
    fun printStackTrace(tag: String?, message: String?, t: Throwable?) = error(tag, message, t)
}
