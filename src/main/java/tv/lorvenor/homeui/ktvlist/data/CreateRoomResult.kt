/*
 * Response with status code, message, and data pairing a media token with a RoomInfo.
 */
package tv.lorvenor.homeui.ktvlist.data

import android.support.annotation.Keep
import tv.lorvenor.homeui.bean.RoomInfo

@Keep
data class CreateRoomResult(val code: Int, val message: String, val data: Data) {
    @Keep
    data class Data(val mediaToken: String, val roomInfo: RoomInfo)
}
