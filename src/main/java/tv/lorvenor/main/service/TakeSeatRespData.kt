package tv.lorvenor.main.service

import android.support.annotation.Keep
import tv.lorvenor.homeui.bean.Audience
import tv.lorvenor.homeui.bean.Seat

/**
 *
 * @Description: 上座/离座服务端返回Body
 */
@Keep
data class TakeSeatRespData(
        val audience: Audience,
        val seats: MutableList<Seat>,
        val seatChanged: Boolean
) : ILorvenorServiceRespData
