/*
 * Replays a cached invite-accepted mic message. At run time it fetches IChannelChatApi and, if the
 * service is present, hands the audience's userInfo from the AudienceSrvRespData to userOnMic.
 */
package tv.lorvenor.ktv.service

import tv.athena.core.service.locator.ServiceLocator
import tv.lorvenor.main.kpi.IChannelChatApi
import tv.lorvenor.main.service.AcceptOwInviteMicEvent
import tv.lorvenor.main.service.AudienceSrvRespData

/**
 * IM资源用户接受邀请上麦消息
 */
internal class AcceptOwInviteMicRunnable(private val event: AcceptOwInviteMicEvent) : Runnable {

    override fun run() {
        val chatApi = ServiceLocator.getService(IChannelChatApi::class.java)
        chatApi?.userOnMic((event.data as AudienceSrvRespData).audience.userInfo)
    }


}
