/*
 * Wraps a response code, message and optional Data holding a nullable list of
 * HomeAccompanimentInfo.
 */
package tv.lorvenor.homeui.home.apidata

import android.support.annotation.Keep
import tv.lorvenor.main.bean.HomeAccompanimentInfo

@Keep
data class HomeHotSongList(
    var code: Int = -1,
    var message: String = "",
    var data: Data? = null
) {
    override fun toString(): String {
        // Logs "null" for the list if data or accompaniments is absent.
        return "code : $code, message : $message, list : ${data?.accompaniments}"
    }

    @Keep
    data class Data(
        var accompaniments: MutableList<HomeAccompanimentInfo>? = null
    )
}
