package tv.lorvenor.melody.protocol

import android.support.annotation.Keep

import tv.lorvenor.homeui.bean.melody.Player
import tv.lorvenor.main.service.ILorvenorServiceRespData

/**
 *@Description: 某个用户给指定用户送礼
 */
@Keep
data class MrSendGift(val playerFrom: Player, val playerTo: Player, val giftId: Long, val giftAmount: Long) : ILorvenorServiceRespData
