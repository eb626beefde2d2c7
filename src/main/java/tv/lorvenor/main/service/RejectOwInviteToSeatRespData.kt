package tv.lorvenor.main.service

import android.support.annotation.Keep
import tv.lorvenor.homeui.bean.Audience

/**
 * -拒绝oc的邀请上麦申请.
 */
@Keep
data class RejectOwInviteToSeatRespData(
    val audience: Audience
) : ILorvenorServiceRespData
