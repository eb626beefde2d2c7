/*
 * Replays a cached message about the owner moving a user off a seat. It reads the audience's
 * userInfo from TakeSeatRespData and passes it to userLeaveMicByOwner.
 */
package tv.lorvenor.ktv.service

import tv.athena.core.service.locator.ServiceLocator
import tv.lorvenor.main.kpi.IChannelChatApi
import tv.lorvenor.main.service.OwForceLeaveSeatEvent
import tv.lorvenor.main.service.TakeSeatRespData

/**
 * IM资源主播将用户移下麦位消息
 */
internal class OwForceLeaveSeatRunnable(private val event: OwForceLeaveSeatEvent) : Runnable {

    override fun run() {
        val chatApi = ServiceLocator.getService(IChannelChatApi::class.java)
        chatApi!!.userLeaveMicByOwner((event.data as TakeSeatRespData).audience.userInfo)
    }
}
