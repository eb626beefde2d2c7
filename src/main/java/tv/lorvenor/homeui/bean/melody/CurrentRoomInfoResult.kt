package tv.lorvenor.homeui.bean.melody

import android.support.annotation.Keep

/**
 *@Description 当前房间信息
 */
@Keep
data class CurrentRoomInfoResult(
    //是否有房间
    val has: Boolean,
    //Melody房间
    val mrRoomInfo: MrRoomInfo
)
