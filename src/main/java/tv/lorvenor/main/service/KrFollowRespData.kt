package tv.lorvenor.main.service

import android.support.annotation.Keep

/**
 *
 * @Description: ${踢除服务端返回的对象}
 */
@Keep
data class KrFollowRespData(
        val userInfo: UserInfo
) : ILorvenorServiceRespData
