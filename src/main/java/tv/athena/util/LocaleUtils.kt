package tv.athena.util

import java.util.Locale

/**
 * Language and country of the device's default locale ("en", "US"); the region is the country.
 */
object LocaleUtils {
    @JvmStatic
    fun getLanguage(): String = Locale.getDefault().language

    @JvmStatic
    fun getCountry(): String = Locale.getDefault().country

    @JvmStatic
    fun getCurrentLanguage(): String = getLanguage()

    @JvmStatic
    fun getRegion(): String = getCountry()
}
