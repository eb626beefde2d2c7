package tv.lorvenor.main.service

import android.support.annotation.Keep
import tv.lorvenor.homeui.bean.Audience

/**
 *
 * @Description: 服务端返回申请人数
 *
 */
@Keep
data class AudienceWithRequestCountSrvRespData(
        val audience: Audience,
        val audiences: List<Audience>,
        val numOfMicRequest: Int,
        val micFull: Boolean
) : ILorvenorServiceRespData
