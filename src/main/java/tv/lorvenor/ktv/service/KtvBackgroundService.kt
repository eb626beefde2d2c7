/*
 * Keeps a karaoke room's state and side effects running while the room is in the background.
 * Owner, room and timing data are set from outside. A ktvBackground flag then gates most event
 * handlers, which drive AudioModel playback, notification statuses, end-of-song and song-request
 * server calls, and analytics reports. Chat-message events become Runnables cached in
 * pendingRunnables, but only while caching is enabled and the room is backgrounded.
 * executeMessagePendingRunnable replays them later, or enters the room chat when none are cached.
 * Both leave methods release audio and the channel, cancel downloads, clear the cache and chat,
 * post the not-background status and report the stay.
 */
package tv.lorvenor.ktv.service

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Handler
import android.os.Looper
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.obj.Property
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Collections
import tv.athena.annotations.RuntimeMethodAnnotation
import tv.athena.annotations.TypeMarker
import tv.athena.auth.api.AccountManager
import tv.athena.auth.api.event.KickoutEvent
import tv.athena.core.event.bus.EventBus
import tv.athena.core.service.ServiceComponent
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.athena.service.api.ConnectStatus
import tv.athena.util.AppContext
import tv.athena.util.toast.ToastUtils
import tv.lorvenor.basesdk.kpi.IMvDownloadService
import tv.lorvenor.basesdk.kpi.basedatarepository.UserInfoRepository
import tv.lorvenor.channel.ChannelManager
import tv.lorvenor.homeui.startup.HomeUiStartup
import tv.lorvenor.ktv.api.KtvRepository
import tv.lorvenor.ktv.api.SongRepository
import tv.lorvenor.ktv.data.GiftStat
import tv.lorvenor.ktv.event.AccompanimentPlayEndEvent
import tv.lorvenor.ktv.report.ActReporter
import tv.lorvenor.ktv.yylive.AudioModel
import tv.lorvenor.main.IKtvNotificationServiceRemoteBinder
import tv.lorvenor.main.R
import tv.lorvenor.main.bean.MvInfo
import tv.lorvenor.main.kpi.IKtvBackgroundService
import tv.lorvenor.main.kpi.IKtvGiftService
import tv.lorvenor.main.kpi.event.KpiEvent
import tv.lorvenor.main.service.EndSingEvent
import tv.lorvenor.main.service.EndSingRespData
import tv.lorvenor.main.service.ILorvenorService
import tv.lorvenor.main.service.RequestedSongChangedEvent
import tv.lorvenor.main.service.AcceptMicRequestEvent
import tv.lorvenor.main.service.AcceptOwInviteMicEvent
import tv.lorvenor.main.service.AcceptOwInviteToSeatEvent
import tv.lorvenor.main.service.ContinuePlaySongEvent
import tv.lorvenor.main.service.LeaveEvent
import tv.lorvenor.main.service.LeaveSeatEvent
import tv.lorvenor.main.service.OwForceLeaveSeatEvent
import tv.lorvenor.main.service.OwStopMicEvent
import tv.lorvenor.main.service.PauseSongEvent
import tv.lorvenor.main.service.PrepareSingEvent
import tv.lorvenor.main.service.RoomCloseEvent
import tv.lorvenor.main.service.SendGiftEvent
import tv.lorvenor.main.service.StopMicEvent
import tv.lorvenor.main.service.TakeSeatEvent
import tv.lorvenor.roomchat.HagoAdRoomChatManager
import tv.lorvenor.utils.KtvStatsProperty

/**
 * 在后台维护ktv服务
 */
@TypeMarker
class KtvBackgroundService: ServiceComponent, IKtvBackgroundService {
    /**
     * Changed only by setKtvBackground. While false, most handlers only log, and
     * addMessagePendingRunnable drops everything.
     */
    private var ktvBackground = false

    /**
     * Sent as key7 ("1" or "0") in the leave-room report.
     */
    private var everOnMic = false

    /* 进入歌房时间戳 */
    private var enterRoomTimestamp: Long = 0

    /* 房间ID */
    private var roomId: Long = -1L

    /**
     * Passed to ChannelManager.leaveChannel by releaseKtvResources; stays -1 until
     * setRoomOwnerInfo sets it.
     */
    private var ownerChannelId: Long = -1L

    /**
     * Set from the prepared song's uid and reset to 0 when the requested list empties. onPauseSong
     * and onContinuePlaySong act only when it equals the current user id.
     */
    private var singerUid: Long = 0

    /**
     * Null means getCurrentSingerAvatarUrl falls back to ownerAvatarUrl.
     */
    private var singerAvatarUrl: String? = null

    /**
     * Cache cap. With 50 runnables cached, adding one more first removes the oldest, so the size
     * stays at 50.
     */
    private val maxPendingRunnableCount = 50

    /* 是否能够缓存pendingRunnable，因为缓存游离在外，需要进行手动控制 */
    private var enableAddPendingRunnable = false

    /**
     * A synchronized list, so each single add, removeAt and clear is locked. Entries keep
     * insertion order, with the oldest at index 0.
     */
    private val pendingRunnables: MutableList<Runnable> = Collections.synchronizedList(mutableListOf())

    /**
     * Created lazily by ensureRoomChat only when HagoAdRoomChatManager.hasHagoAd() is true.
     * Leaving or clearing the cache nulls it after leaveRoom.
     */
    private var roomChat: HagoAdRoomChatManager? = null

    private val TAG: String = "KtvBackgroundService"

    /* 通知栏服务：房间状态要显示时绑定，之后每个状态都交给它显示，66 移除后解绑 */
    private var notificationService: IKtvNotificationServiceRemoteBinder? = null
    /**
     * The last status handed to postRoomStatus. It is replayed when the service connects, because
     * the bind finishes after the first status has already arrived.
     */
    private var lastRoomStatus: KpiEvent? = null
    /**
     * Holds the result of bindService and blocks a second bind while one is pending or held. Only
     * a not-background status resets it.
     */
    private var notificationBound = false
    /**
     * On connect, wraps the binder and shows the remembered status. On disconnect, it only drops
     * the proxy; notificationBound stays true, so postRoomStatus makes no new bind until the next
     * not-background status unbinds.
     */
    private val notificationConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            notificationService = IKtvNotificationServiceRemoteBinder.Stub.asInterface(service)
            lastRoomStatus?.let { postRoomStatus(it) }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            notificationService = null
        }
    }

    /**
     * Posts the room status (65 open, 66 remove, 67/68 show or update) on the bus and hands it to
     * the room notification service, binding that service on the first status to show.
     */
    private fun postRoomStatus(event: KpiEvent) {
        // Compared by identity. The replay from onServiceConnected passes the same object as
        // lastRoomStatus, so the status reaches the notification without being posted on the bus a
        // second time.
        if (lastRoomStatus !== event) {
            EventBus.post(event)
        }
        lastRoomStatus = event
        val service = notificationService
        // Binds only when no proxy exists, no bind is outstanding, and the status is one to show.
        // A not-background status never starts a bind.
        if (service == null && !notificationBound && event.status != IKtvBackgroundService.STATUS_KTV_NOT_BACKGROUND) {
            val context = AppContext.getContext()
            notificationBound = context.bindService(Intent(context, KtvNotificationService::class.java), notificationConnection, Context.BIND_AUTO_CREATE)
        }
        // While the bind is still pending, the proxy is null and nothing is shown here. The
        // connection callback shows lastRoomStatus instead.
        service?.showNotification(event.roomId, event.status, event.title, event.content, event.coverUrl)
        // 66 removes the notification; the service ends with its binding until the next status binds it again.
        if (event.status == IKtvBackgroundService.STATUS_KTV_NOT_BACKGROUND && notificationBound) {
            AppContext.getContext().unbindService(notificationConnection)
            notificationBound = false
            notificationService = null
        }
    }

    /**
     * Drives the background flag and the matching status. It is also called by both leave methods
     * to post the not-background status that unbinds the notification service.
     */
    override fun setKtvBackground(ktvBackground: Boolean,title:String?,content:String?,coverUrl:String?,avatarUrl:String?,songId:Long?) {
        // A null songId keeps the previous currentSongId.
        this.currentSongId = songId ?: this.currentSongId
        this.ktvBackground = ktvBackground
        singerAvatarUrl = avatarUrl
        // The status carries the roomId from setRoomOwnerInfo, or -1 before that. A null avatar is
        // replaced with the owner's.
        val event = KpiEvent(roomId, if (this.ktvBackground) IKtvBackgroundService.STATUS_KTV_BACKGROUND else IKtvBackgroundService.STATUS_KTV_NOT_BACKGROUND,title,content,coverUrl,avatarUrl?:ownerAvatarUrl)
        postRoomStatus(event)
        KLog.info(
            TAG,
            "setKtvBackground " + this@KtvBackgroundService.ktvBackground + " RoomId: " + this.roomId + " "
        )
    }

    /**
     * Registers this object on the EventBus so its annotated handlers can receive events; it is
     * called from initialize.
     */
    fun registerEvents(){
        EventBus.register(this)
    }

    override fun initialize() {
        registerEvents()
    }

    /**
     * This field and the three below keep their defaults until setRoomOwnerInfo runs. They are
     * used in reports, the owner check and avatar fallbacks.
     */
    private var ownerName = "unknown"

    private var ownerAvatarUrl = ""

    private var ownerUid = -1L

    /**
     * buildReportProperty reports 1 as key2 "1" and any other value as "2".
     */
    private var ownerRoleType = 1

    /**
     * The song ended by onAudioPlayEnd. A value of -1 or 0 makes endSongs skip the request.
     */
    private var currentSongId: Long = -1L

    /**
     * 记录房间的主播信息，用于KPI等业务的上报
     */
    override fun setRoomOwnerInfo(
        name: String,
        avatarUrl: String,
        uid: Long,
        roomId: Long,
        channelId: Long,
        roomType: Int
    ) {
        ownerName = name
        ownerAvatarUrl = avatarUrl
        ownerUid = uid
        this.roomId = roomId
        ownerChannelId = channelId
        ownerRoleType = roomType
    }

    /**
     * 离开时如果在麦上，延迟提示返回列表
     */
    override fun setLeaveIsOnMic(leaveIsOnMic: Boolean) {
        if(leaveIsOnMic){
            // Uses a main-looper Handler so the toast shows on the UI thread 500 ms later. Passing
            // false does nothing.
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed(ReturnListToastRunnable, 500)
        }
    }

    override fun setEnterRoomTimeStamp(time: Long) {
        this.enterRoomTimestamp = time
    }

    private fun ensureRoomChat() {
        if(roomChat == null && HagoAdRoomChatManager.hasHagoAd()) {
            roomChat = HagoAdRoomChatManager()
        }
        // entryRoom runs on every call while a manager exists, not only right after it is created.
        roomChat?.entryRoom(roomId)
    }

    override fun setIsEverOnMic(everOnMic: Boolean) {
        this.everOnMic = everOnMic
    }

    override fun isKtvBackground(): Boolean {
        return ktvBackground
    }

    override fun getCurrentSingerAvatarUrl(): String? {
        return singerAvatarUrl ?: ownerAvatarUrl
    }

    override fun getRoomId(): Long {
        return roomId
    }

    override fun isRoomOwner(uid: Long): Boolean {
        return uid == ownerUid
    }


    /**
     *  离开房间，并通知服务器
     */
    override fun leaveKtvRoom() {
        // The only difference from leaveKtvRoomNotNotifyServer is the first step, which sends the
        // leave request using the current roomId.
        KLog.info(TAG, "leaveKtvRoom")
        notifyServerLeaveRoom()
        releaseKtvResources()
        ServiceLocator.getService(IMvDownloadService::class.java)?.cancelAllDownloadWhenExitRoom()
        // Caching is disabled before the clear, so handlers that fire after this point cannot
        // refill the list.
        this.enableAddPendingRunnable = false
        this.pendingRunnables.clear()
        roomChat?.leaveRoom(roomId)
        roomChat = null
        // Posts the not-background status, which also unbinds the notification service.
        // reportLeaveRoom runs after it and still sees the room and owner fields, which are not
        // reset here.
        setKtvBackground(false)
        reportLeaveRoom()
        EventBus.post(HomeUiStartup())
        val ktvGiftService = ServiceLocator.getService(IKtvGiftService::class.java)
        ktvGiftService?.stopTime()
    }

    /**
     *  离开房间，不通知服务器
     */
    override fun leaveKtvRoomNotNotifyServer() {
        // Same teardown as leaveKtvRoom but with no server request. It is used when the user was
        // kicked from the room or the room was closed.
        KLog.info(TAG, "leaveKtvRoomNotNotifyServer")
        releaseKtvResources()
        ServiceLocator.getService(IMvDownloadService::class.java)?.cancelAllDownloadWhenExitRoom()
        this.enableAddPendingRunnable = false
        this.pendingRunnables.clear()
        roomChat?.leaveRoom(roomId)
        roomChat = null
        setKtvBackground(false)
        reportLeaveRoom()
        EventBus.post(HomeUiStartup())
        val ktvGiftService = ServiceLocator.getService(IKtvGiftService::class.java)
        ktvGiftService?.stopTime()
    }

    private fun notifyServerLeaveRoom() {
        KLog.info(TAG, "notifyServerWhenLeaveRoom mRoomId=$roomId")

        // The request runs on the io scheduler and its result is handled on the main thread. A
        // nonzero code or an error is only logged; there is no retry, and the local teardown
        // continues at once without waiting for the result.
        KtvRepository.leaveRoom(roomId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            if (it.code != 0) {
                KLog.info(TAG, "leaveKtvRoom error:code${it.code} message:${it.message}")
            } else {
                KLog.info(TAG, "leaveKtvRoom Success")
            }
        }, {
            KLog.error(TAG, "leaveKtvRoom exception message:${it.message},cause:${it.cause}", it)
        })
    }

    private fun releaseKtvResources() {
        AudioModel.reset()

        // The channel is left only when a user is logged in (uid > 0) and ChannelManager reports
        // being in a channel. Otherwise only the audio reset and ActReporter.stop run.
        if (AccountManager.getUserId() > 0L && ChannelManager.isInChannel()) {
            ChannelManager.removeEventListener()
            ChannelManager.leaveChannel(AccountManager.getUserId(), ownerChannelId)
            ChannelManager.setInChannel(false)
        }
        ActReporter.stop()
    }

    /**
     * 准备开唱：记录当前歌曲，后台时设置歌曲并发送通知栏事件
     */
    @RuntimeMethodAnnotation
    fun onPrepareSing(event: PrepareSingEvent) {
        // Updated even in the foreground. Missing data or a missing song sets 0, which endSongs
        // later skips.
        currentSongId = event.data?.requestedSong?.songId ?: 0L
        if (ktvBackground) {
            if (event.data != null) {
                val song = event.data!!.requestedSong

                //设置歌曲信息,准备播放
                AudioModel.close()
                AudioModel.requestedSong = song
                singerUid = song.uid;
                KLog.info(TAG, "onPrepareSing## MV ${song.mv.mvId} Singer: ${song.uid}");
                //他人开唱时,设置通知栏内容
                if (song.uid != AccountManager.getUserId()) {
                    val songName = song.mv.songName
                    // Starts as the bare song name and is replaced on success by the formatted
                    // singer-and-song text.
                    var content = songName
                    val category = AppContext.getContext().getString(R.string.notification_bar_text2)
                    UserInfoRepository.fetchUserInfo(song.uid).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                        if (it.code == 0) {
                            val userInfo = it.data?.userInfo
                            content = AppContext.getContext().getString(R.string.notification_bar_text1, userInfo?.nickName
                                    ?: "unknown", songName)
                            singerAvatarUrl = userInfo?.avatarUrl ?: ownerAvatarUrl
                            KLog.info(TAG, "onPrepareSing(event: PrepareSingEvent) queryUserInfo nickName=${userInfo?.nickName}, avatarUrl=${userInfo?.avatarUrl}")
                            // Posted only when the code is 0. A nonzero code logs and leaves the
                            // notification unchanged.
                            postRoomStatus(KpiEvent(roomId, IKtvBackgroundService.STATUS_KTV_BACKGROUND_UPDATE_UI, content, category, song.mv.coverUrl, singerAvatarUrl))
                        } else {
                            KLog.error(TAG, "onPrepareSing(event: PrepareSingEvent) queryUserInfo failed, code = ${it.code}, message=${it.message}")
                        }
                    }, {
                        KLog.error(TAG, "onPrepareSing(event: PrepareSingEvent) request userInfo error, cause=${it.cause}, message=${it.message}")
                        // On a request error the notification still updates, using the plain song
                        // name and a null avatar.
                        postRoomStatus(KpiEvent(roomId, IKtvBackgroundService.STATUS_KTV_BACKGROUND_UPDATE_UI, content, category, song.mv.coverUrl, null))
                    })
                } else {
                    postRoomStatus(KpiEvent(roomId, IKtvBackgroundService.STATUS_KTV_ENTER_ROOM_IMEDIATELY, null, null, null, null))
                }
            } else {
                KLog.info(TAG, "onPrepareSing(event: PrepareSingEvent) event.data is null")
            }
        } else {
            KLog.info(TAG, "onPrepareSing(event: PrepareSingEvent) ktv is not in background")
        }
    }

    @RuntimeMethodAnnotation
    fun onEndSing(event: EndSingEvent) {

        KLog.info("KtvRoomManager", "onEndSing, ${event.data}")
        if (ktvBackground) {
            if (event.data != null) {
                val song = (event.data as EndSingRespData).requestedSong
                //设置Mv信息,准备播放
                AudioModel.requestedSong = song
                AudioModel.close()
                AudioModel.requestedSong = song
                //根据收到的数量播放结束音效
                val numReceive = event.data?.receiveCount ?: 0L
                if (numReceive == 0L) {
                    AudioModel.playSound("normal_end.mp3")
                } else if (numReceive < 5L) {
                    AudioModel.playSound("perfect_end.mp3")
                } else if (numReceive >= 5L) {
                    AudioModel.playSound("perfect_end.mp3")
                }
            } else {
                KLog.info(TAG, " onEndSing(event: EndSingEvent) event.data is null")
            }
        } else {
            KLog.info(TAG, "onEndSing(event: EndSingEvent) ktv is not in background")
        }
    }

    /**
     * 点歌列表变化时更新通知栏信息，并缓存对应的聊天消息
     */
    @RuntimeMethodAnnotation
    fun onRequestedSongChanged(event: RequestedSongChangedEvent) {
        // Null data returns before anything else, so it neither updates the notification nor
        // caches a message.
        if (event.data == null) return

        if (ktvBackground) {
            if (event.data?.numOfRequestedSongs == 0) {
                KLog.info(TAG, "onRequestedSongChanged(event: RequestedSongChangedEvent) event.data=${event.data}")
                singerUid = 0
                singerAvatarUrl = null
                // An empty requested list clears the singer and shows the idle text with the
                // owner's avatar and no cover.
                postRoomStatus(KpiEvent(roomId, IKtvBackgroundService.STATUS_KTV_BACKGROUND_UPDATE_UI, AppContext.getContext().getString(R.string.notification_bar_text3), AppContext.getContext().getString(R.string.notification_bar_text2), null, ownerAvatarUrl))
            } else {
                KLog.info(TAG, "onRequestedSongChanged(event: RequestedSongChangedEvent) event.data?.numOfRequestedSongs != 0 or event.data=null, event.data=${event.data}")
            }
        } else {
            KLog.info(TAG, "onRequestedSongChanged(event: RequestedSongChangedEvent) ktv is not in background")
        }

        // Handed to the cache whether or not the room is in background. Other reason values cache
        // nothing.
        when(event.data!!.reason) {
            1 -> //点歌
                addMessagePendingRunnable(OrderSongRunnable(event))
            2 -> //切歌
                addMessagePendingRunnable(CutSongRunnable(event))
            4 -> //删除歌曲
                addMessagePendingRunnable(DeleteSongRunnable(event))
            5 -> //置顶歌曲
                addMessagePendingRunnable(PutSongUpRunnable(event))
            else -> {}
        }
    }

    /**
     * 有用户离开房间
     */
    @RuntimeMethodAnnotation
    fun onKrLeave(event: LeaveEvent) {
        if (ktvBackground) {
            KLog.info(TAG, "onKrLeave event:${event.data}")
            // Only a leave event for the current user with kick set to true triggers the toast and
            // leave. Other users' leaves are only logged.
            if (event.data?.userInfo != null && event.data?.userInfo!!.uid == AccountManager.getUserId() && event.data?.kick == true) {
                ToastUtils.showFor(R.string.ktv_enter_remove_toast, 0)
                leaveKtvRoomNotNotifyServer()
            }
        } else {
            KLog.info(TAG, "onKrLeave(event: LeaveRoomEvent) ktv is not in background")
        }
    }

    /**
     * 监听房间关闭
     */
    @RuntimeMethodAnnotation
    fun onKrRoomClose(event: RoomCloseEvent) {
        if (ktvBackground) {
            KLog.info(TAG, "onKrRoomClose event:${event.data}")
            // A close event whose user is the current user returns without leaving. Any other
            // close, including one with no user info, leaves the room and then toasts.
            if (event.data?.userInfo != null && event.data?.userInfo!!.uid == AccountManager.getUserId()) {
                return
            }
            leaveKtvRoomNotNotifyServer()
            ToastUtils.showRes(R.string.room_close_user_dialog)
        } else {
            KLog.info(TAG, "onKrRoomClose(event: RoomClosedEvent) ktv is not in background")
        }
    }

    /**
     * 监听KickOut事件
     */
    @RuntimeMethodAnnotation
    fun onKickOut(event: KickoutEvent) {
        if (ktvBackground) {
            KLog.info(TAG, "onKickOut(event: KickOutEvent) event=$event")
            // Unlike the kick and close handlers above, this calls leaveKtvRoom, which also sends
            // the leave request to the server.
            ToastUtils.showRes(R.string.login_remove_dialog)
            leaveKtvRoom()
        } else {
            KLog.info(TAG, "onKickOut(event: KickOutEvent) ktv is not in background")
        }
    }

    /**
     * 缓存IM消息对应的Runnable，达到上限时移除最早的一个
     */
    override fun addMessagePendingRunnable(runnable: Runnable) {
        KLog.info(TAG, " addMessagePendingRunnable enableAddMessagePendingRunnable=$enableAddPendingRunnable" + "，" +
                " mMessagePendingRunnableList.size: ${pendingRunnables.size}")
        // Drops the runnable while caching is disabled or the room is in the foreground, whose
        // chat shows the message itself. Caching is enabled only by
        // setEnableAddMessagePendingRunnable and disabled on every leave.
        if (!enableAddPendingRunnable || !ktvBackground) return
        // Because the check is == before each add, the list never grows past 50 as long as this
        // method is the only one adding. For example, 50 → remove the oldest → add → 50.
        if (pendingRunnables.size == maxPendingRunnableCount) {
            pendingRunnables.removeAt(0)
        }
        pendingRunnables.add(runnable)
    }

    /**
     * 执行缓存的Runnable，没有缓存时进入房间聊天
     */
    override fun executeMessagePendingRunnable() {
        // Runs the cached runnables in insertion order once, then drops them. The room chat is
        // entered only when nothing was cached.
        if (pendingRunnables.isNotEmpty()) {
            // Runs on the caller's thread. Each runnable looks up IChannelChatApi when it runs,
            // not when it was cached.
            for (runnable in pendingRunnables) runnable.run()
            pendingRunnables.clear()
            return
        }

        ensureRoomChat()
    }

    /**
     * 清空缓存的Runnable，并离开房间聊天
     */
    override fun clearMessagePendingRunnableList() {
        // Leaves enableAddPendingRunnable unchanged, so caching continues afterwards if it was on.
        pendingRunnables.clear()
        roomChat?.leaveRoom(roomId)
        roomChat = null
    }

    override fun setEnableAddMessagePendingRunnable(enable: Boolean) {
        // The only place caching can be turned on; both leave methods turn it off.
        this.enableAddPendingRunnable = enable;
    }

    /**
     * 监听用户上麦的IM消息
     */
    @RuntimeMethodAnnotation
    fun onKrAcceptMicRequest(event: AcceptMicRequestEvent) {
        // Null data returns before wrapping, so a cached runnable's later cast never meets null
        // data from this path. The same holds for the handlers below that check data first.
        if (event.data == null) return
        KLog.info(TAG, "onKrAcceptMicRequest event${event.data}")
        addMessagePendingRunnable(AcceptMicRequestRunnable(event))
    }

    /**
     * 监听邀请用户上麦的IM消息
     */
    @RuntimeMethodAnnotation
    fun onKrAcceptOwInviteMic(event: AcceptOwInviteMicEvent) {
        if (event.data == null) return
        KLog.debug(TAG, "onKrAcceptOwInviteMic event:${event.data}")
        addMessagePendingRunnable(AcceptOwInviteMicRunnable(event))
    }

    /**
     * 监听用户下麦
     */
    @RuntimeMethodAnnotation
    fun onKrStopMic(event: StopMicEvent) {
        if (event.data == null) return
        KLog.debug(TAG, "onKrStopMic event:${event.data}")
        addMessagePendingRunnable(StopMicRunnable(event))

    }

    /**
     * 监听用户上麦位
     */
    @RuntimeMethodAnnotation
    fun onKrTakeSeat(event: TakeSeatEvent) {
        if (event.data == null) return
        KLog.info(TAG, "onKrTakeSeat event:${event}")
        // A seat change (seatChanged true) caches nothing; only a fresh take-seat is shown.
        if (!event.data!!.seatChanged) addMessagePendingRunnable(TakeSeatRunnable(event))
    }

    /**
     * 监听接受用户上麦位邀请
     */
    @RuntimeMethodAnnotation
    fun onKrAcceptOwInviteToSeat(event: AcceptOwInviteToSeatEvent) {
        if (event.data == null) return
        KLog.debug(TAG, "onKrAcceptOwInviteToSeat event:${event.data}")
        addMessagePendingRunnable(AcceptOwInviteToSeatRunnable(event))
    }

    /**
     * 用户下麦位
     */
    @RuntimeMethodAnnotation
    fun onKrLeaveSeat(event: LeaveSeatEvent) {
        if (event.data == null) return
        KLog.info(TAG, "onKrLeaveSeat event:${event}")
        addMessagePendingRunnable(LeaveSeatRunnable(event))
    }

    /**
     * 监听房主让用户下麦
     */
    @RuntimeMethodAnnotation
    fun onOwStopMicEvent(event: OwStopMicEvent) {
        if (event.data == null) return
        KLog.info(TAG, "onOwStopMicEvent event:${event}")
        addMessagePendingRunnable(OwStopMicRunnable(event))
    }

    /**
     * 监听送礼物
     */
    @RuntimeMethodAnnotation
    fun krSendGift(event: SendGiftEvent) {
        // Caches only when both the sender and the receiver are present, because SendGiftRunnable
        // passes both to sendGift.
        if (event.data == null || event.data?.userInfoFom == null || event.data?.userInfoTo == null) return
        KLog.info(TAG, "krSendGift event=$event")
        addMessagePendingRunnable(SendGiftRunnable(event))
    }

    /**
     * 音频播放结束的事件
     */
    @RuntimeMethodAnnotation
    fun onAudioPlayEnd(event: AccompanimentPlayEndEvent) {
        KLog.info(TAG, "onPlayEnd")
        if (isKtvBackground()) {
            // Starts with retryCount 1, so the end request is tried at most twice.
            endSongs(currentSongId, 1)
        }
    }

    private fun endSongs(songId: Long,retryCount: Int) {
        KLog.info(TAG, "End Songs Start $retryCount")
        // Skipped when roomId is 0 or songId is not positive, for example after onPrepareSing
        // stored 0.
        if(roomId!= 0L && songId > 0) {
            SongRepository.endSing(roomId, songId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    KLog.info(TAG, "End Songs Success?? $it")
                }, {
                    KLog.warn(TAG, "End Songs Failed?? Retry$retryCount Error: $it")
                    // Retries recursively with one less. Example: start 1, fails → call with 0,
                    // fails → stop. Success is only logged.
                    if (retryCount > 0) {
                        endSongs(songId,retryCount - 1)
                    }
                })
        } else {
            KLog.info(TAG, "Room Id is Empty, Skip ")
        }
    }

    /**
     * 监听暂停歌曲事件
     */
    @RuntimeMethodAnnotation
    fun onPauseSong(event: PauseSongEvent) {
        if (ktvBackground) {
            KLog.info(TAG, "Pause Song Changed ")
            // Only the singer's own device pauses local audio; listeners' devices just log.
            if (singerUid == AccountManager.getUserId()){
                AudioModel.pause()
            }
        } else {
            KLog.info(TAG, "onPauseSong(event: PauseSongEvent) ktv is not in background")
        }
    }

    /**
     * 监听播放歌曲事件
     */
    @RuntimeMethodAnnotation
    fun onContinuePlaySong(event: ContinuePlaySongEvent) {
        if (ktvBackground) {
            KLog.info(TAG, "Continue Song Changed ")
            if (singerUid == AccountManager.getUserId()){
                AudioModel.resume()
            }
        } else {
            KLog.info(TAG, "onContinuePlaySong(event: ContinuePlaySongEvent) ktv is not in background")
        }
    }

    /**
     * 监听主播将用户移动下麦
     */
    @RuntimeMethodAnnotation
    fun onOwForceLeaveSeat(event: OwForceLeaveSeatEvent) {
        KLog.info(TAG, "onOwForceLeaveSeat event:${event.data}")
        addMessagePendingRunnable(OwForceLeaveSeatRunnable(event))
        if (ktvBackground) {
            if (event.data?.audience != null && event.data?.audience?.uid == AccountManager.getUserId()) {
                val string = AppContext.getContext().getString(R.string.remove_seat_user_toast2)
                ToastUtils.showText(string)
            }
        } else {
            KLog.info(TAG, "onOwForceLeaveSeat(event: OwForceLeaveSeatEvent) ktv is not in background")
        }
    }

    private fun isNetworkConnected(): Boolean {
        val service = ServiceLocator.getService(ILorvenorService::class.java)
        val connectStatus = service?.connectStatus
        KLog.info(TAG, "getConnectStatus = ${connectStatus?.name}")
        // Only BINDED counts as connected. A missing service gives a null status and therefore
        // false.
        if (connectStatus != ConnectStatus.BINDED) {
            return false
        }
        return true
    }

    private fun requestSong(roomId: Long, mvInfo: MvInfo) {
        // When offline, the request is neither sent nor reported; only a toast is shown.
        if (!isNetworkConnected()) {
            ToastUtils.showRes(R.string.network_disconnected)
            return
        }
        KLog.info(TAG, "requestSong, rid = %d, mvInfo = %s", roomId, mvInfo.toString())
        SongRepository.requestSong(roomId, mvInfo.mvId).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({ response ->
                KLog.info(TAG, "requestSong response, code=${response.code}, message=${response.message}")
                // Every outcome reports event 7017/0103 with key3–key5 from mvInfo. key6 is "1"
                // only for code 0. Failures add the code as key7 and the message as key8. Code 108
                // reports without a toast.
                when (response.code) {

                    0 -> {
                        ToastUtils.showText(AppContext.getContext().getString(R.string.mv_select_successfully))
                        val property = buildReportProperty()
                        property.putString("key3", mvInfo.mvId.toString())
                        property.putString("key4", mvInfo.from.toString())
                        property.putString("key5", mvInfo.downloadTimeAccumulation.toString())
                        property.putString("key6", "1")
                        HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7017", "0103", property)
                    }

                    109 -> {
                        ToastUtils.showText(AppContext.getContext().getString(R.string.song_choose_remind_dialog1))
                        val property = buildReportProperty()
                        property.putString("key3", mvInfo.mvId.toString())
                        property.putString("key4", mvInfo.from.toString())
                        property.putString("key5", mvInfo.downloadTimeAccumulation.toString())
                        property.putString("key6", "0")
                        property.putString("key7", "109")
                        property.putString("key8", response.message)
                        HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7017", "0103", property)
                    }

                    165 -> {
                        ToastUtils.showText(AppContext.getContext().getString(R.string.recent_songs_illegal_toast))
                        val property = buildReportProperty()
                        property.putString("key3", mvInfo.mvId.toString())
                        property.putString("key4", mvInfo.from.toString())
                        property.putString("key5", mvInfo.downloadTimeAccumulation.toString())
                        property.putString("key6", "0")
                        property.putString("key7", "165")
                        property.putString("key8", response.message)
                        HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7017", "0103", property)
                    }

                    108 -> {
                        val property = buildReportProperty()
                        property.putString("key3", mvInfo.mvId.toString())
                        property.putString("key4", mvInfo.from.toString())
                        property.putString("key5", mvInfo.downloadTimeAccumulation.toString())
                        property.putString("key6", "0")
                        property.putString("key7", "108")
                        property.putString("key8", response.message)

                        HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7017", "0103", property)
                    }

                    else -> {
                        ToastUtils.showText(AppContext.getContext().getString(R.string.mv_select_failed))
                        KLog.error(TAG, "failed to select mv, code=${response.code}, message=${response.message}")
                        val property = buildReportProperty()
                        property.putString("key3", mvInfo.mvId.toString())
                        property.putString("key4", mvInfo.from.toString())
                        property.putString("key5", mvInfo.downloadTimeAccumulation.toString())
                        property.putString("key6", "0")
                        property.putString("key7", response.code.toString())
                        property.putString("key8", response.message)
                        HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7017", "0103", property)
                    }
                }
            }, {
                // On an exception, key7 is "-1" and key8 is the throwable's message.
                it.printStackTrace()
                KLog.error(TAG, "KtvRoom requestSong exception message:${it.message},cause:${it.cause}", it)
                val property = buildReportProperty()
                property.putString("key3", mvInfo.mvId.toString())
                property.putString("key4", mvInfo.from.toString())
                property.putString("key5", mvInfo.downloadTimeAccumulation.toString())
                property.putString("key6", "0")
                property.putString("key7", "-1")
                property.putString("key8", it.message)
                HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7017", "0103", property)
            })
    }

    @RuntimeMethodAnnotation
    fun onMvDownloadFinishEvent(mvDownloadFinishEvent: IMvDownloadService.MvDownloadFinishEvent) {
        if (ktvBackground) {
            KLog.info(TAG, " onMvDownloadFinishEvent event:${mvDownloadFinishEvent}")
            // A download that finishes while in the background immediately requests the song in
            // the current room.
            requestSong(roomId, mvDownloadFinishEvent.mvInfo)
        } else {
            KLog.info(TAG, "onMvDownloadFinishEvent ktv is not in background")
        }
    }

    @RuntimeMethodAnnotation
    fun onMvDownloadErrorEvent(mvDownloadErrorEvent: IMvDownloadService.MvDownloadErrorEvent) {
        if (ktvBackground) {
            KLog.info(TAG, " onMvDownloadErrorEvent event:${mvDownloadErrorEvent}")
            // Built with KtvStatsProperty.buildProperty rather than buildReportProperty, so key1
            // and key2 do not come from this class's room fields.
            val property = KtvStatsProperty.buildProperty()
            property.putString("key3", mvDownloadErrorEvent.mvInfo.mvId.toString())
            property.putString("key4", mvDownloadErrorEvent.mvInfo.from.toString())
            property.putString("key5", mvDownloadErrorEvent.mvInfo.downloadTimeAccumulation.toString())
            property.putString("key6", "0")
            property.putString("key7", mvDownloadErrorEvent.errorCode.toString())
            property.putString("key8", mvDownloadErrorEvent.message)
            HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7017", "0103", property)
        } else {
            KLog.info(TAG, "onMvDownloadErrorEvent ktv is not in background")
        }
    }

    private fun getGiftReceiveCount(giftStats: List<GiftStat>): Int {
        // Returns the receiveCount of the first stat whose giftId is 1, or 0 when none matches or
        // the list is empty.
        for (giftStat in giftStats) {
            if (giftStat.giftId == 1) {
                return giftStat.receiveCount
            }
        }
        return 0
    }

    private fun buildReportProperty(): Property {
        val property = Property()
        property.putString("key1", roomId.toString())
        // ownerRoleType 1 gives "1", and any other value gives "2".
        property.putString("key2", if (ownerRoleType != 1) {
            2.toString()
        } else {
            1.toString()
        }
        )

        return property
    }

    private fun reportLeaveRoom() {
        val property = buildReportProperty()
        // Whole seconds since entering, using integer division. For example, 125,900 ms gives
        // "125".
        property.putString("key3", ((System.currentTimeMillis() - enterRoomTimestamp) / 1000).toString())
        property.putString("key4", if (AccountManager.getUserId() == ownerUid) {
            1.toString()
        } else {
            2.toString()
        })
        property.putString("key7", if (everOnMic) {
            1.toString()
        } else {
            0.toString()
        })

        // Non-owners report at once. The owner's report waits for room performance data and adds
        // key5 (gift count) and key6 (user count).
        if (AccountManager.getUserId() != ownerUid) {
            HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(),
                    "7016",
                    "0099",
                    property)
        } else {
            // 房主额外上报收到的礼物数和房间人数
            KtvRepository.getRoomPerformance(roomId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ result ->
                if (result.code != 0) {
                    // A nonzero code, or an error (logged by ReportErrorConsumer), means the
                    // owner's leave report is never sent.
                    KLog.error(TAG, "KtvRepository.getRoomPerformance error, code = ${result.code}, message = ${result.message}")
                } else {
                    property.putString("key5", getGiftReceiveCount(result.data?.giftStats
                            ?: emptyList()).toString())
                    property.putString("key6", (result.data?.numOfUsers ?: 0).toString())
                    HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(),
                            "7016",
                            "0099",
                            property)
                }
            }, ReportErrorConsumer)
        }
    }

}
