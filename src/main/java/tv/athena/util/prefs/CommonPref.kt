package tv.athena.util.prefs

/**
 * The "CommonPref" file under the name some callers use: the same store as SharedPrefsCache.
 */
object CommonPref {
    @JvmStatic
    fun getInstance(): SharedPrefsCache? = SharedPrefsCache.getInstance()
}

/**
 * The Int stored under key, -1 when there is none.
 */
fun SharedPrefsCache.get(key: String): Int = getInt(key, -1)
