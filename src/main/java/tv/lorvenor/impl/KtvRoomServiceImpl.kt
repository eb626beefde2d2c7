package tv.lorvenor.impl

import tv.athena.annotations.TypeMarker
import tv.lorvenor.ktv.KtvRoomHolder
import tv.lorvenor.main.kpi.IKtvRoomService

@TypeMarker
class KtvRoomServiceImpl  : IKtvRoomService {

    override fun getRoomId(): Long? =
        KtvRoomHolder.getRoom()?.roomUid

    override fun requestFollowAndGiftStatus(uid: Long) {
        KtvRoomHolder.getRoom()?.removeAudienceByUid(uid)
    }

    override fun getCurSingerUid(): Long? =
        KtvRoomHolder.getRoom()?.playTime

    override fun getRoomType(): String =
        KtvRoomHolder.getRoom()?.let {
            if (it.seatCount == 1) {
                "1"
            } else {
                "2"
            }
        } ?: "2"

    override fun isOnSeat(uid: Long): Boolean? {
        return KtvRoomHolder.getRoom()?.isMicOn(uid)
    }

    override fun getOwnerUid(): Long? =
        KtvRoomHolder.getRoom()?.currentUser?.uid

    override fun chatRoomFollowTarget(uid: Long) {
        KtvRoomHolder.getRoom()?.muteUser(uid)
    }
}
