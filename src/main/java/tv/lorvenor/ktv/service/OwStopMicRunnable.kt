/*
 * Replays a cached message about the owner stopping a user's mic. If IChannelChatApi is found, it
 * passes the audience's userInfo from the AudienceSrvRespData to userLeaveMicByOwner.
 */
package tv.lorvenor.ktv.service

import tv.athena.core.service.locator.ServiceLocator
import tv.lorvenor.main.kpi.IChannelChatApi
import tv.lorvenor.main.service.AudienceSrvRespData
import tv.lorvenor.main.service.OwStopMicEvent

/**
 * IM资源主播下用户麦消息
 */
internal class OwStopMicRunnable(private val event: OwStopMicEvent) : Runnable {

    override fun run() {
        val chatApi = ServiceLocator.getService(IChannelChatApi::class.java)
        chatApi?.userLeaveMicByOwner((event.data as AudienceSrvRespData).audience.userInfo)
    }
}
