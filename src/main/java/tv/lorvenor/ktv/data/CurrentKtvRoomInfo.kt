package tv.lorvenor.ktv.data

import android.support.annotation.Keep
import tv.lorvenor.homeui.bean.RoomInfo

/**
 * @Description: 当前房间信息
 */
@Keep
data class CurrentKtvRoomInfo(val has: Boolean, val roomInfo: RoomInfo)
