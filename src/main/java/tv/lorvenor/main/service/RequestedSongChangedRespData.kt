package tv.lorvenor.main.service

import android.support.annotation.Keep

/**
 *
 * @Description: 已点歌曲变化，reason：1 点歌，2 切歌，4 删除，5 置顶
 */
@Keep
data class RequestedSongChangedRespData(
        val numOfRequestedSongs: Int,
        val reason: Int,
        val requestUserInfo: UserInfo,
        val requestedSong: RequestedSong
) : ILorvenorServiceRespData
