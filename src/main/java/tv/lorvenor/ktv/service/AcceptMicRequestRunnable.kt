/*
 * Replays a cached mic-accept message. At run time it looks up IChannelChatApi and, if the service
 * is present, passes the audience's userInfo from the AudienceWithRequestCountSrvRespData to
 * userOnMic.
 */
package tv.lorvenor.ktv.service

import tv.athena.core.service.locator.ServiceLocator
import tv.lorvenor.main.kpi.IChannelChatApi
import tv.lorvenor.main.service.AcceptMicRequestEvent
import tv.lorvenor.main.service.AudienceWithRequestCountSrvRespData

/**
 * IM资源上麦请求接受消息
 */
internal class AcceptMicRequestRunnable(private val event: AcceptMicRequestEvent) : Runnable {

    override fun run() {
        val chatApi = ServiceLocator.getService(IChannelChatApi::class.java)
        chatApi?.userOnMic((event.data as AudienceWithRequestCountSrvRespData).audience.userInfo)
    }
}
