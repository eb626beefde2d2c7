package tv.lorvenor.main.service

import android.support.annotation.Keep

/**
 * OC播放下一首, 点击播放后通知所有在线者.
 */
@Keep
data class PrepareToSingRespData(
    val requestedSong: RequestedSong,
    val hasContinueLastSong: Boolean
) : ILorvenorServiceRespData
