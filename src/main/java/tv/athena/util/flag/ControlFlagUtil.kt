package tv.athena.util.flag

import tv.athena.util.prefs.SharedPrefsCache

/**
 * One-time switches (such as a guide that shows until it was seen), kept in the common prefs
 * under "flag_" + key.
 */
class ControlFlagUtil private constructor(private val prefs: SharedPrefsCache) {

    fun setFlag(key: String, value: Boolean) = prefs.putBoolean("flag_$key", value)

    fun getFlag(key: String, defValue: Boolean): Boolean = prefs.getBoolean("flag_$key", defValue)

    companion object {
        @JvmStatic
        fun instance(): ControlFlagUtil? = SharedPrefsCache.getInstance()?.let { ControlFlagUtil(it) }
    }
}
