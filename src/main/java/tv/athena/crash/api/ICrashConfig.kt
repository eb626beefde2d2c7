package tv.athena.crash.api

/**
 * Settings of the crash report; every setter returns the config for chaining.
 */
interface ICrashConfig {
    fun setAnrCheckInterval(interval: Long): ICrashConfig

    fun setGuid(guid: String): ICrashConfig

    fun setAppId(appId: String): ICrashConfig

    /** Log files attached to the next crash or ANR report. */
    fun setUserLogList(list: List<String>): ICrashConfig

    fun addExtInfo(extInfo: Map<String, String>): ICrashConfig

    fun setCrashCallback(callback: ICrashCallback): ICrashConfig

    // Other names callers use for the calls above.
    fun appId(appId: String): ICrashConfig = setAppId(appId)

    fun setProduct(product: String): ICrashConfig = setAppId(product)

    fun setExtras(extras: Map<String, String>): ICrashConfig = addExtInfo(extras)

    fun setCallback(callback: ICrashCallback): ICrashConfig = setCrashCallback(callback)

    fun setTimeout(timeoutMs: Int): ICrashConfig = setAnrCheckInterval(timeoutMs.toLong())

    fun setAttachments(files: List<String>): ICrashConfig = setUserLogList(files)
}
