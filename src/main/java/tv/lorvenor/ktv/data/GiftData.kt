package tv.lorvenor.ktv.data

import android.support.annotation.Keep

import java.util.ArrayList

/**
 * 获取礼物列表请求返回数据
 */
@Keep
data class GiftData(
    val gifts: ArrayList<UserGift>
)
