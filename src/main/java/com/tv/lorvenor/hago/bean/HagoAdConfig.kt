package com.tv.lorvenor.hago.bean

import android.support.annotation.Keep

/**
 * The remote config "lorvenor_android_hago_ad": the ad slots, and the ids of the MVs that carry
 * the MV slot (8).
 */
@Keep
class HagoAdConfig(
        var ad: List<AdLocation?>? = null,
        var mvId: List<Long>? = null
) {
    /**
     * One slot: where (location), whether and how often it shows, its image, and what a click
     * opens (jumpUriType 1 a web page, 2 an app link).
     */
    @Keep
    class AdLocation(
            var location: Int = 0,
            var show: Boolean = false,
            var showLimit: Int = 0,
            var imageUrl: String = "",
            var jumpUri: String = "",
            var jumpUriType: Int = 0
    ) {
        override fun toString(): String =
                "AdLocation(location=$location, show=$show, showLimit=$showLimit, imageUrl=$imageUrl, jumpUri=$jumpUri, jumpUriType=$jumpUriType)"
    }
}
