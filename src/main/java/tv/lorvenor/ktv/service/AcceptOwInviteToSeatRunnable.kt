/*
 * Replays a cached invite-to-seat acceptance. It casts the event data to
 * AcceptOwInviteToSeatRespData and, if IChannelChatApi is found at run time, shows the audience's
 * userInfo through userOnMic.
 */
package tv.lorvenor.ktv.service

import tv.athena.core.service.locator.ServiceLocator
import tv.lorvenor.main.kpi.IChannelChatApi
import tv.lorvenor.main.service.AcceptOwInviteToSeatEvent
import tv.lorvenor.main.service.AcceptOwInviteToSeatRespData

/**
 * IM资源用户接受邀请上麦位消息
 */
internal class AcceptOwInviteToSeatRunnable(private val event: AcceptOwInviteToSeatEvent) : Runnable {

    override fun run() {
        val chatApi = ServiceLocator.getService(IChannelChatApi::class.java)
        chatApi?.userOnMic((event.data as AcceptOwInviteToSeatRespData).audience.userInfo)
    }


}
