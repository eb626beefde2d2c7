/*
 * Replays a cached leave-seat message. At run time it fetches IChannelChatApi with !! and passes
 * the audience's userInfo from the TakeSeatRespData to userLeaveMic.
 */
package tv.lorvenor.ktv.service

import tv.athena.core.service.locator.ServiceLocator
import tv.lorvenor.main.kpi.IChannelChatApi
import tv.lorvenor.main.service.LeaveSeatEvent
import tv.lorvenor.main.service.TakeSeatRespData

/**
 * IM资源用户下麦位消息
 */
internal class LeaveSeatRunnable(private val event: LeaveSeatEvent) : Runnable {

    override fun run() {
        val chatApi = ServiceLocator.getService(IChannelChatApi::class.java)
        chatApi!!.userLeaveMic((event.data as TakeSeatRespData).audience.userInfo)
    }
}
