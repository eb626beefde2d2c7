package tv.lorvenor.ktv

import io.reactivex.Single
import tv.lorvenor.homeui.bean.Audience
import tv.lorvenor.homeui.bean.Seat
import tv.lorvenor.main.bean.MvInfo
import tv.lorvenor.main.service.UserInfo

/**
 * State of the current KTV room and the actions on it. KtvRoomHolder keeps one instance as the
 * current room.
 */
interface KtvRoomState {
    val roomUid: Long
    val roomCover: String
    val isInRoom: Boolean
    val isPlaying: Boolean
    val currentUser: UserInfo?
    val currentSongName: String
    val songName: String
    val currentMv: MvInfo?
    val isSongLoaded: Boolean
    val playTime: Long
    val seatCount: Int
    val isRecording: Boolean
    val queueSize: Int

    /**
     * 预加载
     */
    fun prepareSong()

    /**
     * 播放
     */
    fun resumeSong()

    /**
     * 暂停
     */
    fun pauseSong()

    /**
     * 跳转
     */
    fun resetPlayPosition(startTime: Long, endTime: Long)

    /**
     * 跳转
     */
    fun setPlayPosition(startTime: Long, endTime: Long)

    /**
     * 重连
     */
    fun reconnect()

    fun clearState()

    /**
     * 释放数据
     */
    fun release()

    /**
     * 离开房间
     */
    fun onRoomExit()

    /**
     * 是否在麦上
     */
    fun isMicOn(uid: Long): Boolean

    /**
     * 如果在麦上，返回麦位id
     */
    fun getSeatIndex(uid: Long): Int

    /**
     * 踢麦上用户
     */
    fun kickSeat(uid: Long)

    /**
     * 更新麦位时间
     */
    fun updateSeatTime(uid: Long, time: Long)

    /**
     * 是否是房主
     */
    fun isOwner(uid: Long): Boolean

    /**
     * 获取用户信息
     */
    fun getUserInfo(uid: Long): UserInfo?

    /**
     * 是否被封
     */
    fun isBlocked(uid: Long): Boolean

    /**
     * 是否是管理员
     */
    fun isAdmin(uid: Long): Boolean

    /**
     * 是否被禁言
     */
    fun isMuted(uid: Long): Boolean

    /**
     * 禁麦
     */
    fun muteUser(uid: Long)

    /**
     * 申请踢人
     */
    fun requestKickUser(uid: Long): Single<Boolean>

    /**
     * 获取观众
     */
    fun getAudience(uid: Long): Audience?

    /**
     * 是否被踢
     */
    fun isKicked(uid: Long): Boolean

    /**
     * 当前用户userId
     */
    val userId: String
    val avatarUrl: String

    /**
     * 加入观众列表
     */
    fun addAudience(audience: Audience)

    /**
     * 从观众列表中删除
     */
    fun removeAudience(uid: Long)

    /**
     * 开始录制
     */
    fun startRecording()

    /**
     * 停止录制
     */
    fun stopRecording()

    /**
     * 设置观众
     */
    fun setAudienceList(list: List<Audience?>)

    /**
     * 设置房间名称
     */
    fun setRoomTitle(newTitle: String)

    /**
     * 重置当前所有座位
     */
    fun setSeatList(list: MutableList<Seat?>)

    /**
     * 直播中
     */
    fun setSinging(isStartLive: Boolean)

    /**
     * 申请禁麦某人
     */
    fun requestMuteSeat(uid: Long, endTime: Long): Single<Boolean>

    /**
     * roomMode is taken as a plain Int with no range check here.
     */
    fun setRoomState(roomMode: Int)
}
