/*
 * Room-presence flag plus room id; has defaults to false and prints as isInRoom.
 */
package tv.lorvenor.ktv.data

import android.support.annotation.Keep

/**
 * @description：当前房间的状态
 */
@Keep
data class CurrentKtvRoomStatus(val has: Boolean = false, val rid: Long) {
    override fun toString(): String {
        return "CurrentKtvRoomStatus { isInRoom = $has rid = $rid }"
    }
}
