/*
 * Looks up string resources by name in the package that owns the app icon, and reports an
 * installed app's version name.
 */
package tv.athena.thirdparty.impl.appinfo

import android.content.Context
import kotlin.jvm.JvmStatic
import tv.athena.util.AppContext

object AppInfo {

    @JvmStatic
    fun getResourcePackage(context: Context): String {
        // An icon id of 0 means no icon is set, so the app's own package name is used.
        val iconId = context.applicationContext.applicationInfo.icon
        return if (iconId > 0) {
            context.resources.getResourcePackageName(iconId)
        } else context.packageName
    }

    @JvmStatic
    fun getResourceId(context: Context, key: String, resourceType: String): Int {
        // getIdentifier returns 0 when no resource has that name.
        return context.resources.getIdentifier(key, resourceType, getResourcePackage(context))
    }

    @JvmStatic
    fun getStringResource(context: Context, key: String, defaultValue: String): String {
        var result = defaultValue
        val res = context.resources
        val id: Int
        if (null != res) {
            id = getResourceId(context, key, "string")
            // A zero id from a missing key keeps defaultValue.
            if (id > 0) {
                result = res.getString(id)
            }
        }
        return result
    }

    @JvmStatic
    fun getAppVersion(packageName: String): String {
        // Each failure path, including a missing package or a null versionName, yields an empty
        // string.
        val pm = AppContext.getContext().packageManager ?: return ""
        val packageInfoList = try {
            pm.getInstalledPackages(0) ?: return ""
        } catch (e: Exception) {
            return ""
        }
        // Linear scan of installed packages; the first name match wins.
        for (i in packageInfoList.indices) {
            if (packageInfoList[i].packageName == packageName) {
                return packageInfoList[i].versionName ?: ""
            }
        }
        return ""
    }
}
