package tv.lorvenor.ktv.data

import android.support.annotation.Keep

/**
 * 服务器返回的点歌礼物请求码的结果
 */
@Keep
data class GiftRequestScore(
    val code: Int,
    val message: String,
    val data: UserGift
)
