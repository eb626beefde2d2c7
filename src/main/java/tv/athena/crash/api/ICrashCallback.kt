package tv.athena.crash.api

/**
 * Told of a crash: onPreCrash before the report is written, onCrash once it is written (tombDir holds
 * it), onAfterCrash last. Implementations that take the report form override onCrash(unhandled, ...),
 * onReport and onEvent instead.
 */
interface ICrashCallback {
    fun onPreCrash(isNative: Boolean, processName: String?, threadName: String?, stackTrace: String?) {}

    fun onCrash(tombDir: String?, isNative: Boolean, processName: String?, threadName: String?, stackTrace: String?) {
        onCrash(true, threadName, stackTrace, tombDir)
    }

    fun onAfterCrash(tombDir: String?, isNative: Boolean, processName: String?, threadName: String?, stackTrace: String?) {}

    fun onCrash(unhandled: Boolean, tag: String?, crashData: String?, extra: String?) {}

    fun onReport(tag: String?, fatal: Boolean, msg: String?, stack: String?, eExtras: String?) {}

    fun onEvent(event: String?, fatal: Boolean, crashData: String?, extra: String?, eExtras: String?) {}
}
