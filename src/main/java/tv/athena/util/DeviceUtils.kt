/*
 * Device and locale facts as strings that are never null. A missing Android ID, model or OS
 * release becomes an empty string. Country and language come from LocaleUtils.
 */
package tv.athena.util

import android.content.Context
import android.os.Build
import android.provider.Settings

object DeviceUtils {
    @JvmStatic
    fun getAndroidId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    @JvmStatic
    fun getModel(): String = Build.MODEL ?: ""

    @JvmStatic
    fun getOsVersion(): String = Build.VERSION.RELEASE ?: ""

    @JvmStatic
    fun getCountry(): String = LocaleUtils.getCountry()

    @JvmStatic
    fun getLanguage(): String = LocaleUtils.getLanguage()
}
