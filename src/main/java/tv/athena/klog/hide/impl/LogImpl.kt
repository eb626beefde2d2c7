/*
 * ILog implementation that formats messages and forwards them to LogWriter with the calling
 * thread's id. Source file, function name and line are left empty or 0. Info, debug and verbose
 * calls are filtered against LogConfigImpl.level; warn and error skip that check and are always
 * forwarded.
 */
package tv.athena.klog.hide.impl

import android.util.Log
import tv.athena.klog.api.ILog
import tv.athena.klog.api.LogLevel
import tv.athena.klog.hide.writer.LogWriter
import tv.athena.util.text.StringFormatUtils

class LogImpl : ILog {
    /**
     * A requested info, verbose or debug level passes only when the configured level is at or
     * below it. Any other level is always loggable.
     */
    private fun isLoggable(level: Int): Boolean {
        val currentLevel = LogConfigImpl.level
        return when (level) {
            LogLevel.levelInfo() -> {
                currentLevel <= LogLevel.levelInfo()
            }
            LogLevel.levelVerbose() -> {
                currentLevel <= LogLevel.levelVerbose()
            }
            LogLevel.levelDebug() -> {
                currentLevel <= LogLevel.levelDebug()
            }
            else -> true
        }
    }

    /**
     * The message lambda is only evaluated when the level passes, so a costly message is not built
     * for a filtered call.
     */
    override fun info(tag: String, message: () -> Any) {
        if (isLoggable(LogLevel.levelInfo())) {
            val thread = Thread.currentThread()
            LogWriter.logInfo(tag, "", "", 0, thread.id, message().toString())
        }
    }

    override fun info(tag: String, format: String, vararg args: Any) {
        if (isLoggable(LogLevel.levelInfo())) {
            val thread = Thread.currentThread()
            LogWriter.logInfo(tag, "", "", 0, thread.id, StringFormatUtils.format(format, *args))
        }
    }

    override fun debug(tag: String, format: String, vararg args: Any) {
        if (isLoggable(LogLevel.levelDebug())) {
            val thread = Thread.currentThread()
            LogWriter.logDebug(tag, "", "", 0, thread.id, StringFormatUtils.format(format, *args))
        }
    }

    override fun verbose(tag: String, format: String, vararg args: Any) {
        if (isLoggable(LogLevel.levelVerbose())) {
            val thread = Thread.currentThread()
            LogWriter.logVerbose(tag, "", "", 0, thread.id, StringFormatUtils.format(format, *args))
        }
    }

    override fun warn(tag: String, format: String, vararg args: Any) {
        // Warnings never go through isLoggable, so no configured level suppresses them.
        val thread = Thread.currentThread()
        LogWriter.logWarn(tag, "", "", 0, thread.id, StringFormatUtils.format(format, *args))
    }

    override fun error(tag: String, message: () -> Any, error: Throwable?) {
        val thread = Thread.currentThread()
        // When a throwable is given, its stack trace follows the message after a line break. Only
        // one branch runs, so message() is evaluated exactly once.
        LogWriter.logError(
            tag, "", "", 0, thread.id, if (error != null)
                "${message()} \nException occurs at ${Log.getStackTraceString(error)} \n"
            else message().toString()
        )
    }

    /**
     * The stack trace is appended after args are applied to the format string.
     */
    override fun error(tag: String, format: String, error: Throwable?, vararg args: Any) {
        // With a null error, only the formatted text is written.
        val thread = Thread.currentThread()
        LogWriter.logError(
            tag, "", "", 0, thread.id,
            StringFormatUtils.format(format, *args) + if (error != null) " \nException occurs at ${Log.getStackTraceString(error)}" else ""
        )
    }

}
