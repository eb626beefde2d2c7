package tv.lorvenor.main.service

import android.support.annotation.Keep

/**
 * 暂停歌曲
 */
@Keep
data class PauseSongRespData(
    val currentSongTime: Long,
    val requestedSong: RequestedSong
) : ILorvenorServiceRespData
