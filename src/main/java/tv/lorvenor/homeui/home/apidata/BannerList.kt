/*
 * Holds a response code, message and optional Data whose nullable bannerList carries banner items
 * with start and end times.
 */
package tv.lorvenor.homeui.home.apidata

import android.support.annotation.Keep

@Keep
data class BannerList(
    var code: Int = -1,
    var message: String = "",
    var data: Data? = null
) {
    override fun toString(): String {
        // Prints "null" for the list when data or bannerList is absent.
        return "code : $code, message : $message, list : ${data?.bannerList}"
    }

    @Keep
    data class Data(
        var bannerList: MutableList<BannerItem>? = null
    )

    @Keep
    data class BannerItem(
        var id: Int = -1,
        var startTime: Long = -1,
        var endTime: Long = -1,
        var skipValue: String = "",
        var pitchUrl: String = ""
    )
}
