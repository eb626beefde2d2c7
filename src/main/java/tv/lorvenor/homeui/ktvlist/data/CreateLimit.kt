/*
 * Response shape with code, message and a separate access flag plus seconds count for private and
 * public rooms.
 */
package tv.lorvenor.homeui.ktvlist.data

import android.support.annotation.Keep

@Keep
data class CreateLimit(val code: String, val message: String, val data: CreateLimitData) {
    @Keep
    data class CreateLimitData(val privateRoom: RoomLimit, val publicRoom: RoomLimit)

    @Keep
    data class RoomLimit(val access: Boolean, val seconds: Int)
}
