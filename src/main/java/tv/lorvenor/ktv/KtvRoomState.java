/*
 * Describes one KTV room from the client's side. It offers read-only queries about the room, its
 * seats, its singer and its users, and Single-returning calls to enter a room or to ask that a
 * user leave a seat. It also has commands for audio, microphone, seats and audience. Seven default
 * methods forward to a differently named abstract method, so an implementation supplies the
 * abstract one and callers may use either name.
 */
package tv.lorvenor.ktv;

import io.reactivex.Single;
import java.util.List;
import tv.lorvenor.homeui.bean.Audience;
import tv.lorvenor.homeui.bean.Seat;
import tv.lorvenor.main.bean.MvInfo;
import tv.lorvenor.main.service.UserInfo;

/**
 * State of the current KTV room and the actions on it. KtvRoomHolder keeps one instance as the
 * current room.
 */
public interface KtvRoomState {
    long getRoomUid();
    String getRoomNo();
    boolean isConnected();
    boolean isOriginalSongOn();
    UserInfo getOwnerInfo();
    String getShareUrl();
    /**
     * Overriding getRoomTypeCode2 changes both names. Overriding only this one leaves
     * getRoomTypeCode2 returning its own value, so the two can disagree.
     */
    default String getRoomTypeCode() { return getRoomTypeCode2(); }
    String getRoomTypeCode2();
    MvInfo getCurrentMv();
    boolean isSongLoaded();
    boolean isSinging();
    long getSingerUid();
    int getRoomType();
    boolean isAllSeatsOccupied();
    int getAudienceCount();

    Single<Boolean> enterKtvRoom(long rid);

    Single<Boolean> enterKtvRoomByRoomNo(String roomNo);

    void leaveKtvRoom();

    void queryKtvRoomInfo();

    /**
     * 切换播放器
     */
    void switchPlayer();

    /**
     * 刷新观众列表
     */
    default void refreshAudience() { refreshAudienceMembers(); }

    /**
     * 刷新申请数
     */
    default void refreshRequests() { refreshRequestCount(); }

    void pauseSong(long x, long y);

    /**
     * 房主踢人
     */
    void ownerKick(long rid, long uid);

    /**
     * 房主邀请上麦
     */
    void ownerInviteToSeat(long rid, long uid);

    /**
     * 最小化房间
     */
    void minimizeRoom();

    void exitRoom();

    /**
     * 开启音频
     */
    void enableAudio();

    /**
     * 闭麦
     */
    void closeMic();

    /**
     * 是否在麦上
     */
    boolean isOnSeat(long uid);

    boolean isKtvOwnerSinging(long uid);

    /**
     * 如果在麦上，返回麦位id
     */
    int getSeatIndex(long uid);

    /**
     * 移除发言者
     */
    void removeSpeaker(long uid);

    /**
     * 邀请上麦
     */
    default void inviteToSeat(long rid, long uid) { ownerInviteToSeat(rid, uid); }

    /**
     * 是否是房主
     */
    boolean isOwner(long uid);

    /**
     * 获取用户信息
     */
    default UserInfo getUserInfo(long uid) { return getUserInfo2(uid); }

    /**
     * Target of the default getUserInfo; lookups are implemented here.
     */
    UserInfo getUserInfo2(long uid);

    void updateUserInfo(UserInfo userInfo);

    /**
     * 是否是当前演唱者
     */
    boolean isCurrentSinger(long uid);

    /**
     * 是否在说话
     */
    boolean isSpeaking(long uid);

    /**
     * 是否开麦
     */
    boolean isMicOpen(long uid);

    /**
     * 关注用户
     */
    void followUser(long uid);

    /**
     * 申请下麦
     */
    Single<Boolean> requestLeaveSeat(long rid);

    /**
     * 获取观众
     */
    default Audience getAudience(long uid) { return getAudience2(uid); }

    /**
     * Target of the default getAudience.
     */
    Audience getAudience2(long uid);

    /**
     * 是否有麦
     */
    boolean hasMic(long uid);

    /**
     * 当前用户角色
     */
    String getUserRole();
    /**
     * Same forwarding as getRoomTypeCode: implement getRoomName2. Overriding only getRoomName
     * makes the two names diverge.
     */
    default String getRoomName() { return getRoomName2(); }
    String getRoomName2();

    /**
     * 更新观众
     */
    void updateAudience(Audience audience);

    /**
     * 释放该用户的麦位
     */
    void releaseSeat(long uid);

    void fetchFollowAndGiftStatus(long uid);

    /**
     * Also reached through the default refreshAudience, as refreshRequestCount is through
     * refreshRequests.
     */
    void refreshAudienceMembers();

    void refreshRequestCount();

    /**
     * 开麦
     */
    void openMic();

    /**
     * 关闭音频
     */
    void disableAudio();

    /**
     * 设置观众
     */
    void setAudienceList(List<Audience> list);

    /**
     * 打开原唱
     */
    void openOriginal(String originalPath);

    /**
     * 重置当前所有座位
     */
    void setSeatList(List<Seat> list);

    /**
     * 直播中
     */
    void setSinging(boolean isStartLive);

    /**
     * 申请强制某人下麦
     */
    Single<Boolean> requestForceLeaveSeat(long rid, long targetUid);

    /**
     * micState is taken as a plain Int with no range check here.
     */
    void setMicState(int micState);
}
