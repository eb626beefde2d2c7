package tv.lorvenor.main.service

import android.support.annotation.Keep

/**
 *
 * @Description: ${邀请加入房间多个观众服务端返回的}
 */
@Keep
data class InviteFollowRespData(
        val userInfoList: List<UserInfo>
) : ILorvenorServiceRespData
