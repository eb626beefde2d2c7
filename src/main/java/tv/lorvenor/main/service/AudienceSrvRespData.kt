package tv.lorvenor.main.service

import android.support.annotation.Keep
import tv.lorvenor.homeui.bean.Audience

/**
 *
 * @Description: 服务端返回Audience
 */
@Keep
data class AudienceSrvRespData(
        val audience: Audience,
        val audiences: List<Audience>
) : ILorvenorServiceRespData
