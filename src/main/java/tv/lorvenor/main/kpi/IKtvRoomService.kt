/*
 * Declares room queries and follow actions, and most lookups return nullable values. @Keep stops
 * shrinking from stripping or renaming the interface.
 */
package tv.lorvenor.main.kpi

import android.support.annotation.Keep

@Keep
interface IKtvRoomService {
    fun getCurSingerUid(): Long?
    fun getOwnerUid(): Long?
    fun getRoomId(): Long?
    fun getRoomType(): String
    fun requestFollowAndGiftStatus(uid: Long)
    fun chatRoomFollowTarget(uid: Long)
    fun isOnSeat(uid: Long): Boolean?
}
