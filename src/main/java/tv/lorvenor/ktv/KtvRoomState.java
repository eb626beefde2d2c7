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
    String getRoomCover();
    boolean isInRoom();
    boolean isPlaying();
    UserInfo getCurrentUser();
    String getCurrentSongName();
    default String getSongName() { return getSongName2(); }
    String getSongName2();
    MvInfo getCurrentMv();
    boolean isSongLoaded();
    boolean isSinging();
    long getPlayTime();
    int getSeatCount();
    boolean isRecording();
    int getQueueSize();

    Single<Boolean> enterKtvRoom(long rid);

    Single<Boolean> enterKtvRoomByRoomNo(String roomNo);

    void leaveKtvRoom();

    void queryKtvRoomInfo();

    /**
     * 预加载
     */
    void prepareSong();

    /**
     * 播放
     */
    default void resumeSong() { refreshAudienceMembers(); }

    /**
     * 暂停
     */
    default void pauseSong() { refreshRequestCount(); }

    void pauseSong(long x, long y);

    /**
     * 跳转
     */
    void resetPlayPosition(long startTime, long endTime);

    /**
     * 跳转
     */
    void setPlayPosition(long startTime, long endTime);

    /**
     * 重连
     */
    void reconnect();

    void clearState();

    /**
     * 释放数据
     */
    void release();

    /**
     * 离开房间
     */
    void onRoomExit();

    /**
     * 是否在麦上
     */
    boolean isMicOn(long uid);

    boolean isKtvOwnerSinging(long uid);

    /**
     * 如果在麦上，返回麦位id
     */
    int getSeatIndex(long uid);

    /**
     * 踢麦上用户
     */
    void kickSeat(long uid);

    /**
     * 更新麦位时间
     */
    default void updateSeatTime(long uid, long time) { setPlayPosition(uid, time); }

    /**
     * 是否是房主
     */
    boolean isOwner(long uid);

    /**
     * 获取用户信息
     */
    default UserInfo getUserInfo(long uid) { return getUserInfo2(uid); }

    UserInfo getUserInfo2(long uid);

    void updateUserInfo(UserInfo userInfo);

    /**
     * 是否被封
     */
    boolean isBlocked(long uid);

    /**
     * 是否是管理员
     */
    boolean isAdmin(long uid);

    /**
     * 是否被禁言
     */
    boolean isMuted(long uid);

    /**
     * 禁麦
     */
    void muteUser(long uid);

    /**
     * 申请踢人
     */
    Single<Boolean> requestKickUser(long uid);

    /**
     * 获取观众
     */
    default Audience getAudience(long uid) { return getAudience2(uid); }

    Audience getAudience2(long uid);

    /**
     * 是否被踢
     */
    boolean isKicked(long uid);

    /**
     * 当前用户userId
     */
    String getUserId();
    default String getAvatarUrl() { return getAvatarUrl2(); }
    String getAvatarUrl2();

    /**
     * 加入观众列表
     */
    void addAudience(Audience audience);

    /**
     * 从观众列表中删除
     */
    void removeAudience(long uid);

    void removeAudienceByUid(long uid);

    void refreshAudienceMembers();

    void refreshRequestCount();

    /**
     * 开始录制
     */
    void startRecording();

    /**
     * 停止录制
     */
    void stopRecording();

    /**
     * 设置观众
     */
    void setAudienceList(List<Audience> list);

    /**
     * 设置房间名称
     */
    void setRoomTitle(String newTitle);

    /**
     * 重置当前所有座位
     */
    void setSeatList(List<Seat> list);

    /**
     * 直播中
     */
    void setSinging(boolean isStartLive);

    /**
     * 申请禁麦某人
     */
    Single<Boolean> requestMuteSeat(long uid, long endTime);

    /**
     * roomMode is taken as a plain Int with no range check here.
     */
    void setRoomState(int roomMode);
}
