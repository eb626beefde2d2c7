package tv.lorvenor.melody.protocol

import tv.lorvenor.main.service.KrEventName
import tv.lorvenor.main.service.LorvenorServiceRespEvent

/**
 *@Description: 某个用户给指定用户送礼
 */
@KrEventName("mrSendGift")
class SendGiftEvent : LorvenorServiceRespEvent<MrSendGift>()
