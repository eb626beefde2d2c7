/*
 * Persists crash timestamps as one comma-separated string under the key crash_time_info in the
 * private CrashPref preferences. getCrashTimes parses it into a new mutable list, which is empty
 * when nothing is stored. saveCrashTimes writes a list back in the same format, so the two
 * round-trip: [100, 250] is saved as "100,250".
 */
package tv.athena.crash.internal

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import tv.athena.util.AppContext

object CrashTimeStore {
    /**
     * 存储 crash 时间信息
     */
    private var prefs: SharedPreferences? = null

    /**
     * 读取 crash 时间信息
     */
    fun getCrashTimes(): MutableList<Long> {
        var info = getPrefs().getString("crash_time_info", "") ?: ""
        val records = mutableListOf<Long>()
        if (!TextUtils.isEmpty(info)) {
            val split = info.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            split.forEach {
                // Each piece must parse as a Long, and a non-numeric piece throws
                // NumberFormatException.
                records.add(it.toLong())
            }
        }

        return records
    }

    private fun getPrefs(): SharedPreferences {
        if (prefs == null) {
            prefs = AppContext.getContext()?.getSharedPreferences("CrashPref", Context.MODE_PRIVATE)
        }
        return prefs!!
    }

    fun saveCrashTimes(recordTime: MutableList<Long>) {
        val sb = StringBuilder()
        recordTime.forEach {
            if (sb.isNotEmpty()) {
                sb.append(",")
            }
            sb.append(it)
        }
        getPrefs().edit().putString("crash_time_info", sb.toString()).apply()
    }
}
