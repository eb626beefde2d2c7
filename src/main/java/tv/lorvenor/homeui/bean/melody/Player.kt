package tv.lorvenor.homeui.bean.melody

import android.support.annotation.Keep
import tv.lorvenor.main.service.UserInfo

/**
 *@Description 玩家信息
 */
@Keep
data class Player(
    val uid: Long,
    val userInfo: UserInfo,
    //玩家当前血量
    val hp: Int,
    //状态，INIT:初始化中 ，WAITING ，PLAYING ，ERROR ，FINISH
    val status: String,
    //玩家分数
    val score: Int,
    //抢了多少次
    val robNum: Int
)
