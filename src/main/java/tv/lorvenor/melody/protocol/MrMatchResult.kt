package tv.lorvenor.melody.protocol

import android.support.annotation.Keep

import tv.lorvenor.main.service.ILorvenorServiceRespData

/**
 *@Description: 唱歌匹配结果
 */
@Keep
data class MrMatchResult(val succ: Boolean, val rid: Long) : ILorvenorServiceRespData
