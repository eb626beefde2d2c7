/*
 * Answers room queries and actions by reading or calling the current room from KtvRoomHolder; when
 * there is no room, getters yield null and actions do nothing.
 */
package tv.lorvenor.impl

import tv.athena.annotations.TypeMarker
import tv.lorvenor.ktv.KtvRoomHolder
import tv.lorvenor.main.kpi.IKtvRoomService

@TypeMarker
class KtvRoomServiceImpl  : IKtvRoomService {

    override fun getRoomId(): Long? =
        KtvRoomHolder.getRoom()?.roomUid

    override fun requestFollowAndGiftStatus(uid: Long) {
        KtvRoomHolder.getRoom()?.fetchFollowAndGiftStatus(uid)
    }

    override fun getCurSingerUid(): Long? =
        KtvRoomHolder.getRoom()?.singerUid

    /**
     * Room type 1 maps to "1"; any other type, or no room at all, maps to "2".
     */
    override fun getRoomType(): String =
        KtvRoomHolder.getRoom()?.let {
            if (it.roomType == 1) {
                "1"
            } else {
                "2"
            }
        } ?: "2"

    override fun isOnSeat(uid: Long): Boolean? {
        return KtvRoomHolder.getRoom()?.isOnSeat(uid)
    }

    override fun getOwnerUid(): Long? =
        KtvRoomHolder.getRoom()?.ownerInfo?.uid

    override fun chatRoomFollowTarget(uid: Long) {
        KtvRoomHolder.getRoom()?.followUser(uid)
    }
}
