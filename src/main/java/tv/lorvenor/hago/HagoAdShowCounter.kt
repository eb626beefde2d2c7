/*
 * Keeps per-location ad show counts in CommonPref under the prefix plus the location, for example
 * hago_ad_sp_prefix_8.
 */
package tv.lorvenor.hago

import tv.athena.util.prefs.CommonPref

/**
 * @Description: 广告展示次数统计
 */
class HagoAdShowCounter {

    companion object {
        const val HAGO_AD_SHOW_COUNT_KEY_PREFIX = "hago_ad_sp_prefix_"
    }

    fun incrementShowCount(location: Int) {
        // A missing value reads as 0, so the first show stores 1.
        val showCount = (getShowCount(location) ?: 0) + 1
        CommonPref.getInstance()?.put("${HAGO_AD_SHOW_COUNT_KEY_PREFIX}${location}", showCount)
    }

    fun getShowCount(location: Int): Int? {
        return CommonPref.getInstance()?.getInt("${HAGO_AD_SHOW_COUNT_KEY_PREFIX}${location}", 0)
    }
}
