package tv.lorvenor.main.service

import android.support.annotation.Keep
import tv.lorvenor.main.bean.MvInfo

/**
 *
 * @Description: 已点歌曲：点歌的用户和歌曲的 MV
 */
@Keep
data class RequestedSong(
        val songId: Long,
        val uid: Long,
        val mv: MvInfo
)
