package tv.athena.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle

/**
 * Release data of the build from the application's manifest <meta-data>: the channel it is
 * published on (also the app market the crash report names) and the build number.
 */
object ImmersiveHelper {
    private const val KEY_CHANNEL = "CHANNEL"
    private const val KEY_SVN_BUILD_VERSION = "SvnBuildVersion"
    private const val DEFAULT_CHANNEL = "official"

    private fun metaData(context: Context): Bundle? = try {
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    @JvmStatic
    fun getChannel(context: Context): String = metaData(context)?.get(KEY_CHANNEL)?.toString() ?: DEFAULT_CHANNEL

    @JvmStatic
    fun getAppMarket(context: Context): String = getChannel(context)

    @JvmStatic
    fun getSvnBuildVersion(context: Context): Int = metaData(context)?.getInt(KEY_SVN_BUILD_VERSION) ?: 0
}
