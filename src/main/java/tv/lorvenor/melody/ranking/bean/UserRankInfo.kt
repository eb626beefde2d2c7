/*
 * The current user's own points score paired with their user info.
 */
package tv.lorvenor.melody.ranking.bean

import android.support.annotation.Keep
import tv.lorvenor.main.service.UserInfo

@Keep
data class UserRankInfo(
        //当前用户积分
        val score: Int,
        //当前用户信息
        val userInfo: UserInfo)
