/*
 * Replays a cached gift message. It casts the event data to UserSendGiftRespData and calls
 * sendGift with the giftId, a fixed count of 1, the sender and the receiver.
 */
package tv.lorvenor.ktv.service

import tv.athena.core.service.locator.ServiceLocator
import tv.lorvenor.main.kpi.IChannelChatApi
import tv.lorvenor.main.service.SendGiftEvent
import tv.lorvenor.main.service.UserSendGiftRespData

/**
 * IM资源观众送礼消息
 */
internal class SendGiftRunnable(private val event: SendGiftEvent) : Runnable {

    override fun run() {
        val chatApi = ServiceLocator.getService(IChannelChatApi::class.java)
        val data = event.data as UserSendGiftRespData
        chatApi!!.sendGift(data.giftId,1,data.userInfoFom,data.userInfoTo)
    }
}
