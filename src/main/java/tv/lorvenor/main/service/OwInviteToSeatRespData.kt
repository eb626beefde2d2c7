package tv.lorvenor.main.service

import android.support.annotation.Keep
import tv.lorvenor.homeui.bean.Audience

/**
 * 接收 call server端发送来的oc的声道上麦请求, 接收信息
 */
@Keep
data class OwInviteToSeatRespData(
    val audience: Audience
) : ILorvenorServiceRespData
