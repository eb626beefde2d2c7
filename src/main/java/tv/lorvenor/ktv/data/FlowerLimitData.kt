package tv.lorvenor.ktv.data

import android.support.annotation.Keep

/**
 * 服务器返回的礼物限额
 */
@Keep
data class FlowerLimitData(
    val limit: Int
)
