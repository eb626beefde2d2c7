/*
 * Wraps a response whose Data holds a nullable list of HotTabSiteInfo entries, each pairing a
 * type, default 1, with optional accompaniment, room and song-type lists and a player count.
 */
package tv.lorvenor.homeui.home.apidata

import android.support.annotation.Keep
import tv.lorvenor.homeui.ktvlist.data.BaseRoomInfo
import tv.lorvenor.homeui.melody.bean.MelodyListResult
import tv.lorvenor.main.bean.HomeAccompanimentInfo

@Keep
data class HomeHotSongListV2(
    var code: Int = -1,
    var message: String = "",
    var data: Data? = null
) {
    override fun toString(): String {
        return "code : $code, message : $message, list : ${data?.siteInfos}"
    }

    @Keep
    data class Data(
        var siteInfos: MutableList<HotTabSiteInfo>? = null
    )

    @Keep
    data class HotTabSiteInfo(
        var type: Int = 1,
        var accompaniment: HomeAccompanimentInfo? = null,
        var krs: MutableList<BaseRoomInfo>? = null,
        var mrSongTypes: MutableList<MelodyListResult.MrSongType>? = null,
        var playerCount: Int = 0
    ) {
        /**
         * Declared outside the constructor, so data-class equals, hashCode, copy and toString
         * ignore it.
         */
        var recyclerViewItemSavedPosition = 0
    }
}
