/*
 * Declares control of a KTV room kept running in the background. It covers the background flag
 * with its notification details, leaving the room, and room and owner lookups. It also holds a
 * list of pending message Runnables and records session facts such as mic use and entry time.
 */
package tv.lorvenor.main.kpi

interface IKtvBackgroundService {
    fun isKtvBackground() : Boolean
    /**
     * Only the flag is required. Every notification detail and the song id default to null.
     */
    fun setKtvBackground(
            isKtvBackground : Boolean,
            title : String? = null ,
            content : String? = null ,
            coverUrl : String? = null ,
            avatarUrl : String? = null ,
            songId : Long? = null)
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

    fun setRoomOwnerInfo(nickName : String, avatarUrl : String, uid : Long, roomId : Long, channelId : Long, roomType : Int)
    fun setLeaveIsOnMic(onMic : Boolean)

    companion object {
        // Status codes sit above STATUS_BASE 0x40 (64), so they run from 65 (enter immediately) to
        // 68 (background UI update).
        const val STATUS_BASE = 0x40
        const val STATUS_KTV_ENTER_ROOM_IMEDIATELY = STATUS_BASE + 0x01
        const val STATUS_KTV_NOT_BACKGROUND = STATUS_BASE + 0x02
        const val STATUS_KTV_BACKGROUND = STATUS_BASE + 0x03
        const val STATUS_KTV_BACKGROUND_UPDATE_UI = STATUS_BASE + 0x04
    }
}
