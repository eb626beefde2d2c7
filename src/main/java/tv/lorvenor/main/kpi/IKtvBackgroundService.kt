package tv.lorvenor.main.kpi

interface IKtvBackgroundService {
    fun isKtvBackground() : Boolean
    /**
     * Only the flag is required. Every room and user detail defaults to null.
     */
    fun setKtvBackground(
            isKtvBackground : Boolean,
            singerName : String? = null ,
            singerAvatarUrl : String? = null ,
            ownerName : String? = null ,
            ownerAvatarUrl : String? = null ,
            roomId : Long? = null)
    fun leaveKtvRoom()
    fun leaveKtvRoomNotNotifyServer()
    fun getRoomId() : Long
    fun isRoomOwner(uid : Long) : Boolean

    fun getCurrentSingerAvatarUrl() : String?

    fun addMessagePendingRunnable(runnable: Runnable)
    fun executeMessagePendingRunnable()
    fun clearMessagePendingRunnableList()
    fun setEnableAddMessagePendingRunnable(add : Boolean)

    fun setIsEverOnMic(isEverOnMic : Boolean)
    fun setEnterRoomTimeStamp(time : Long)

    fun setRoomOwnerInfo(nickName : String, avatarUrl : String, uid : Long, roomId : Long, ownerUid : Long, roomOwnerRoleType : Int)
    fun setLeaveIsOnMic(onMic : Boolean)

    companion object {
        // Statuses are offsets from 0x40, so they run from 0x41 for immediate entry to 0x44 for
        // the background UI update.
        const val STATUS_BASE = 0x40
        const val STATUS_KTV_ENTER_ROOM_IMEDIATELY = STATUS_BASE + 0x01
        const val STATUS_KTV_NOT_BACKGROUND = STATUS_BASE + 0x02
        const val STATUS_KTV_BACKGROUND = STATUS_BASE + 0x03
        const val STATUS_KTV_BACKGROUND_UPDATE_UI = STATUS_BASE + 0x04
    }
}
