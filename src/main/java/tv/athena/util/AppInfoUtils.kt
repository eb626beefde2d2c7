package tv.athena.util

import android.content.Context

object AppInfoUtils {
    /**
     * Pref key of the "dex loaded" flag. It carries the version name, so an updated app waits for
     * its own dex once.
     */
    @JvmStatic
    fun getDexLoadedKey(context: Context): String = "dex_loaded_" + VersionUtil.of(context).versionName
}
