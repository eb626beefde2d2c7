/*
 * Replays a cached mic-stop message. At run time it fetches IChannelChatApi with !! and passes the
 * audience's userInfo from the AudienceSrvRespData to userLeaveMic.
 */
package tv.lorvenor.ktv.service

import tv.athena.core.service.locator.ServiceLocator
import tv.lorvenor.main.kpi.IChannelChatApi
import tv.lorvenor.main.service.AudienceSrvRespData
import tv.lorvenor.main.service.StopMicEvent

/**
 * IM资源用户下麦消息
 */
internal class StopMicRunnable(private val event: StopMicEvent) : Runnable {

    override fun run() {
        val chatApi = ServiceLocator.getService(IChannelChatApi::class.java)
        chatApi!!.userLeaveMic((event.data as AudienceSrvRespData).audience.userInfo)
    }
}
