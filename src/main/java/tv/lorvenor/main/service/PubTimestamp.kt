package tv.lorvenor.main.service

import android.support.annotation.Keep

/**
 * 当前播放时间.
 * */
@Keep
data class PubTimestamp(
    val audioTime: Long,
    val mvTime: Long,
    val rid: Long,
    val currentSingUid: Long,
    val songId: Long
) : ILorvenorServiceRespData
