package tv.lorvenor.homeui.bean

import android.support.annotation.Keep
import tv.lorvenor.main.service.UserInfo

/**
 *
 *  <p> 观众信息
 */
@Keep
data class Audience(
        // 用户ID
        val uid: Long,
        // 是否有麦
        val hasMic: Boolean,
        // 是否是公麦上的人
        val micOpen: Boolean,
        // 进入房间时间
        val enterTime: Long,
        // 观众用户信息
        val userInfo: UserInfo
)
