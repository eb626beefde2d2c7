package tv.lorvenor.main.service

import android.support.annotation.Keep
import tv.lorvenor.homeui.bean.Audience
import tv.lorvenor.homeui.bean.Seat

/**
 *
 * @Description: 接受观众邀请服务端返回Body
 */
@Keep
data class AcceptOwInviteToSeatRespData(
        val audience: Audience,
        val seats: MutableList<Seat>
) : ILorvenorServiceRespData
