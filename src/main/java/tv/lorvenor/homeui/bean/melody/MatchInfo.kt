package tv.lorvenor.homeui.bean.melody

import android.support.annotation.Keep

/**
 *@Description 匹配到的房间信息
 */
@Keep
data class MatchInfo(
    //房间id
    val rid: Long,
    //房间里的人
    val uids: MutableList<Long>,
    //房间模式
    val mode: Int,
    //房间类型
    val type: Int
)
