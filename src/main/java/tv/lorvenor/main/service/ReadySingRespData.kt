package tv.lorvenor.main.service

import android.support.annotation.Keep

/**
 * 所有人点击准备
 */
@Keep
data class ReadySingRespData(
    val hasContinueLastSong: Boolean,
    val numOfRequestedSongs: Int,
    val requestedSong: RequestedSong,
    val singMode: Int
) : ILorvenorServiceRespData
