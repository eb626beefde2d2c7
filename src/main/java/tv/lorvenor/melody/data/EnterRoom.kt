/*
 * Reply of the enter endpoint: a media token plus the room's info.
 */
package tv.lorvenor.melody.data

import android.support.annotation.Keep
import tv.lorvenor.homeui.bean.melody.MrRoomInfo

@Keep
data class EnterRoom(
        val mediaToken: String,
        val mrRoomInfo: MrRoomInfo
)
