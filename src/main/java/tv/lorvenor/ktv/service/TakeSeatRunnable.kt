/*
 * Replays a cached take-seat message. If IChannelChatApi is found at run time, it passes the
 * audience's userInfo from the TakeSeatRespData to userOnMic.
 */
package tv.lorvenor.ktv.service

import tv.athena.core.service.locator.ServiceLocator
import tv.lorvenor.main.kpi.IChannelChatApi
import tv.lorvenor.main.service.TakeSeatEvent
import tv.lorvenor.main.service.TakeSeatRespData

/**
 * IM资源用户上麦位消息
 */
internal class TakeSeatRunnable(private val event: TakeSeatEvent) : Runnable {

    override fun run() {
        val chatApi = ServiceLocator.getService(IChannelChatApi::class.java)
        chatApi?.userOnMic((event.data as TakeSeatRespData).audience.userInfo)
    }


}
