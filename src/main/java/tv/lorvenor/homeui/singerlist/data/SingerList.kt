package tv.lorvenor.homeui.singerlist.data

import android.support.annotation.Keep
import tv.lorvenor.homeui.singer.viewmodel.Singer

/**
 * 歌手列表.
 */
@Keep
data class SingerList(val hots: List<Singer>, val singers: List<Singer>, var isFromCache: Boolean = false)
