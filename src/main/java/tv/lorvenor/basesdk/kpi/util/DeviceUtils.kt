/*
 * Builds a language_country string from the default locale, using en and US for any empty part,
 * and checks whether the device manufacturer is exactly HUAWEI.
 */
package tv.lorvenor.basesdk.kpi.util

import android.os.Build
import android.os.LocaleList
import android.text.TextUtils
import java.util.Locale
import tv.athena.klog.api.KLog

internal object DeviceUtils {
    /**
     * 获取系统的国家与语言
     * return [language]_[Country] 格式 zh_CN ...
     */
    fun getSystemLanguage(): String {
        var locale = Locale.getDefault()
        var language = locale.language
        var country = locale.country
        // Only an empty language consults the system locale list, and only on API 24 or later; fr
        // with no country gives fr_US.
        if (language.isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val localeList = LocaleList.getDefault()
                val localeSystem = localeList.get(0)
                language = localeSystem.language
                country = localeSystem.country
            }
        }
        if (language.isEmpty()) {
            language = "en"
        }
        if (country.isEmpty()) {
            country = "US"
        }
        KLog.d("DeviceUtils", "getSystemLanguage ${language}_$country")
        return "${language}_$country"
    }

    fun isHuawei(): Boolean {
        return TextUtils.equals("HUAWEI", Build.MANUFACTURER)
    }


}
