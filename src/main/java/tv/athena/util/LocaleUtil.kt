package tv.athena.util

import java.util.Locale

/**
 * Country and language of the device's default locale.
 */
object LocaleUtil {
    @JvmStatic
    fun getCountry(): String = Locale.getDefault().country

    @JvmStatic
    fun getLanguage(): String = Locale.getDefault().language
}
