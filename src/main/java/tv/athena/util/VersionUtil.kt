/*
 * Reads the installed app's version name once, when an instance is built; every factory in the
 * companion builds a fresh instance, so each call queries the package manager again.
 */
package tv.athena.util

import android.content.Context
import android.content.pm.PackageManager

/**
 * Version of the installed app, read from the package manager; "" when it can't be read.
 */
class VersionUtil private constructor(context: Context) {

    val versionName: String = try {
        // A null versionName from the package info also becomes the empty string.
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: PackageManager.NameNotFoundException) {
        ""
    }

    fun versionName(): String = versionName

    fun getVersion(): String = versionName

    companion object {
        @JvmStatic
        fun of(context: Context): VersionUtil = VersionUtil(context)

        @JvmStatic
        fun getAppVersion(context: Context): VersionUtil = of(context)

        @JvmStatic
        fun getLocalVersion(context: Context): VersionUtil = of(context)
    }
}
