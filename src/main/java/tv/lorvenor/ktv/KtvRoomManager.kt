/*
 * Runs one karaoke room for its activity. It enters the room through the repository, wires up the
 * activity's view models, joins the audio engine and the chat channel, reacts to the room's push
 * events and handles leaving, minimizing and closing. An enter result passes through
 * parseEnterResult into enterRoomSuccess, which stores roomInfo and mediaToken;
 * createYYLiveRtcEngine, joinChannel and the getters read them later. Push events reach the
 * @RuntimeMethodAnnotation handlers only after enterRoomSuccess has registered this object on
 * EventBus, and the handlers update AudioModel and the view models. bindViewModels must run before
 * entry, because several handlers and getters dereference the view models with !!. Singers keep
 * the MV in step with their accompaniment, and listeners correct it from timestamps the singer
 * publishes.
 */
package tv.lorvenor.ktv

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.obj.Property
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.HashMap
import java.util.LinkedList
import kotlin.math.abs
import tv.athena.annotations.RuntimeMethodAnnotation
import tv.athena.auth.api.AccountManager
import tv.athena.config.manager.AppConfig
import tv.athena.core.event.bus.EventBus
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.athena.service.api.ConnectStatus
import tv.athena.service.api.message.ConnectStatusEvent
import tv.athena.util.RuntimeInfo
import tv.athena.util.file.FileUtils
import tv.athena.util.prefs.SharedPrefsCache
import tv.athena.util.taskexecutor.TaskExecutor
import tv.athena.util.toast.ToastUtils
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.basesdk.api.util.ContextChecker
import tv.lorvenor.basesdk.api.a.FileUtil
import tv.lorvenor.basesdk.api.a.MD5Utils
import tv.lorvenor.basesdk.kpi.IMvDownloadService
import tv.lorvenor.basesdk.kpi.basedatarepository.ApiResponse
import tv.lorvenor.basesdk.kpi.envsetting.EnvSetting
import tv.lorvenor.channel.ChannelManager
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.homeui.bean.Audience
import tv.lorvenor.homeui.bean.RoomInfo
import tv.lorvenor.homeui.bean.Seat
import tv.lorvenor.ktv.api.KtvRepository
import tv.lorvenor.ktv.data.CurrentKtvRoomInfo
import tv.lorvenor.ktv.data.CurrentProgress
import tv.lorvenor.ktv.data.Data
import tv.lorvenor.ktv.data.KtvAudioConfig
import tv.lorvenor.ktv.data.KtvRoomInfo
import tv.lorvenor.ktv.data.songselection.RequestedSongsDataPage
import tv.lorvenor.ktv.event.RefreshRoomInfo
import tv.lorvenor.ktv.event.SaveMvRecordEvent
import tv.lorvenor.ktv.report.ActReporter
import tv.lorvenor.ktv.ui.KtvRoomReportsFragment
import tv.lorvenor.ktv.viewmodel.AudienceMembersViewModel
import tv.lorvenor.ktv.viewmodel.AudienceViewModel
import tv.lorvenor.ktv.viewmodel.BottomAreaViewModel
import tv.lorvenor.ktv.viewmodel.MVControllerViewModel
import tv.lorvenor.ktv.viewmodel.RequestCountTipsViewModel
import tv.lorvenor.ktv.viewmodel.RoomCommonViewModel
import tv.lorvenor.ktv.viewmodel.SeatRequestViewModel
import tv.lorvenor.ktv.viewmodel.songselection.SongSelectionViewModel
import tv.lorvenor.ktv.yylive.AudioModel
import tv.lorvenor.main.R
import tv.lorvenor.main.ScoreOverlay
import tv.lorvenor.main.bean.MvInfo
import tv.lorvenor.main.kpi.IAppflyerEventReporter
import tv.lorvenor.main.kpi.IChannelChatApi
import tv.lorvenor.main.kpi.IKtvBackgroundService
import tv.lorvenor.main.kpi.INavigator
import tv.lorvenor.main.service.AudienceSrvRespData
import tv.lorvenor.main.service.EndSingRespData
import tv.lorvenor.main.service.ILorvenorService
import tv.lorvenor.main.service.PauseSongRespData
import tv.lorvenor.main.service.PrepareToSingRespData
import tv.lorvenor.main.service.PubTimestamp
import tv.lorvenor.main.service.ReadySingRespData
import tv.lorvenor.main.service.RequestedSongChangedRespData
import tv.lorvenor.main.service.UserInfo
import tv.lorvenor.main.service.UserInfoSrvRespData
import tv.lorvenor.main.service.UserInfoWithAudiencesSrvRespData
import tv.lorvenor.main.service.ContinuePlaySongEvent
import tv.lorvenor.main.service.EndSingEvent
import tv.lorvenor.main.service.EnterEvent
import tv.lorvenor.main.service.LeaveEvent
import tv.lorvenor.main.service.PauseSongEvent
import tv.lorvenor.main.service.PrepareSingEvent
import tv.lorvenor.main.service.PubTimestampEvent
import tv.lorvenor.main.service.ReadyToSingEvent
import tv.lorvenor.main.service.RequestedSongChangedEvent
import tv.lorvenor.main.service.RoomCloseEvent
import tv.lorvenor.roomchat.api.roomchatevent.RoomChatItemClickEvent
import tv.lorvenor.utils.KtvStatsProperty

/**
 * Implements KtvRoomState over the view models and AudioModel. bindViewModels registers this
 * object with KtvRoomHolder.setRoom, and updateBackgroundService and the report maps read room
 * state back through KtvRoomHolder.getRoom().
 */
@Suppress("TooManyFunctions")
class KtvRoomManager(private var ktvView: KtvRoomView) : KtvRoomState {

    companion object {
        private const val TAG = "KtvRoomManager"
    }

    /**
     * Every view model stays null until bindViewModels runs. Methods that use ?. then fall back to
     * a default, while the ones that use !! throw.
     */
    private var roomCommonViewModel: RoomCommonViewModel? = null
    private var mvControllerViewModel: MVControllerViewModel? = null
    private var audienceViewModel: AudienceViewModel? = null
    private var audienceMembersViewModel: AudienceMembersViewModel? = null
    private var requestCountTipsViewModel: RequestCountTipsViewModel? = null
    /**
     * Fetched with the same class and the same owner as mvControllerViewModel, so
     * ViewModelProviders returns the same instance. The MV sync code reaches that instance under
     * this name.
     */
    private var audienceMvControllerViewModel: MVControllerViewModel? = null
    private var seatRequestViewModel: SeatRequestViewModel? = null
    private var songSelectionViewModel: SongSelectionViewModel? = null
    private var bottomAreaViewModel: BottomAreaViewModel? = null

    /**
     * Time of the last capture-volume tick the singer accepted, compared against
     * sendTimestampFrequency.
     */
    private var lastSyncTime: Long = 0L
    /**
     * Time of the last check in syncMvWithAccompaniment, compared against
     * syncAccompanimentFrequency.
     */
    private var lastAccompanimentSyncTime = 0L
    /**
     * Time of the last listener-side correction in receiveTimestamp, compared against
     * syncAudioMVFrequency.
     */
    private var lastTimestampSyncTime = 0L

    /**
     * Read once in init from remote app config, with a built-in default object when nothing is
     * stored.
     */
    private val ktvAudioConfig: KtvAudioConfig
    /**
     * Null until an entry succeeds, and null again after onDestroy. While it is null the getters
     * return 0, "" or 1, isOwner returns false and updateBackgroundService does nothing.
     */
    private var roomInfo: KtvRoomInfo? = null

    /**
     * True when the last enter response carried a new media token. It makes createYYLiveRtcEngine
     * leave and rejoin the engine even when AudioModel reports that it is already joined.
     */
    private var isNewToken = false
    // A new member's own krEnter is pushed after the leave of his visit before; until it comes,
    // a leave of his that is no kick belongs to that earlier visit.
    private var ownEnterPending = false
    /**
     * Counts failed joinChannel attempts across retries. This class never resets it, so a later
     * join starts from the old count.
     */
    private var joinChannelRetryCount = 0
    /**
     * Set on the first successful channel join, so the system notice goes out once per manager
     * even when the channel is joined again.
     */
    private var isJoinNoticeSent = false

    /**
     * Set as soon as joinChannelIfLoggedIn starts a join, before the result is known, and cleared
     * by leaveJoinedChannel. It keeps leaveJoinedChannel from leaving twice.
     */
    @Volatile
    private var isChannelJoined = false

    /**
     * Timestamps the current singer published for the song the local view model holds. The list
     * holds at most saveTimestampSize entries and is kept sorted with AudioTimeComparator.
     */
    private var timestampList = LinkedList<PubTimestampEvent>()
    /**
     * Listener-side snapshot. audioTime is the last speaker pts from AudioModel and mvTime is the
     * MV progress read at the same moment. Both start at 0, and receiveTimestamp makes no
     * correction while audioTime is still 0.
     */
    private var currentProgress = CurrentProgress(0, 0)
    /**
     * Stored on entry and used for the engine join. It is reused when queryRoomInfoResult runs
     * enterRoomSuccess again, because that path gets no new token.
     */
    private var mediaToken: String = ""
    /**
     * Last known service connection state. onSvcStateEvent compares each new state against it, so
     * the disconnect toast only appears when a bound connection is lost.
     */
    private var connectStatus: ConnectStatus = ConnectStatus.UNKNOWN

    /**
     * Holds the config and enter subscriptions. minimizeRoom disposes it, and after that any add()
     * disposes the new subscription immediately.
     */
    private val disposables = CompositeDisposable()

    init {
        ktvAudioConfig = AppConfig
                .getObjectOrDefault(
                        "ktv_audio_config", KtvAudioConfig::class.java,
                        KtvAudioConfig(
                                2000,
                                2000,
                                200,
                                5000,
                                300,
                                6
                        )
                )!!
        KLog.i(TAG, "getUid = ${AccountManager.getUserId()}, ktvAudioConfig = $ktvAudioConfig")
        // Passes sendTimestampFrequency to AudioModel. The same value throttles the singer-side
        // sync in observeYyLiveEvents.
        AudioModel.timestampFrequency = ktvAudioConfig.sendTimestampFrequency
        // The config request starts when the object is built, before bindViewModels. Its result
        // goes to RoomConfigHandler and any error to RoomConfigErrorHandler.
        requestRoomConfig()
        val config = BasicConfig.getInstance()
        // The compensate value from ScoreOverlay is applied only in debuggable builds.
        if (config.isDebuggable) {
            AudioModel.compensateValue = ScoreOverlay.getCompensateValue()
        }
    }

    /**
     * Placing observeOn before subscribeOn still works. subscribeOn moves the request onto the io
     * scheduler wherever it appears in the chain, and observeOn delivers the result on the main
     * thread.
     */
    private fun requestRoomConfig() {
        KLog.i(TAG, "requestRoomConfig")
        disposables.add(
                KtvRepository.getRoomConfig()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                RoomConfigHandler,
                                RoomConfigErrorHandler
                        )
        )
    }

    fun bindViewModels() {
        // The activity is the lifecycle owner for every view model and observer below. The view
        // models are therefore shared with anything else scoped to the same activity, and the
        // observers stop when the activity is destroyed.
        val lifeCycleOwner = ktvView.getActivity()
        roomCommonViewModel = ViewModelProviders.of(lifeCycleOwner).get(RoomCommonViewModel::class.java)
        mvControllerViewModel = ViewModelProviders.of(lifeCycleOwner).get(MVControllerViewModel::class.java)
        audienceViewModel = ViewModelProviders.of(lifeCycleOwner).get(AudienceViewModel::class.java)
        audienceMvControllerViewModel = ViewModelProviders.of(lifeCycleOwner).get(MVControllerViewModel::class.java)
        seatRequestViewModel = ViewModelProviders.of(lifeCycleOwner).get(SeatRequestViewModel::class.java)
        audienceMembersViewModel = ViewModelProviders.of(lifeCycleOwner).get(AudienceMembersViewModel::class.java)
        songSelectionViewModel = ViewModelProviders.of(lifeCycleOwner).get(SongSelectionViewModel::class.java)
        requestCountTipsViewModel = ViewModelProviders.of(lifeCycleOwner).get(RequestCountTipsViewModel::class.java)
        bottomAreaViewModel = ViewModelProviders.of(lifeCycleOwner).get(BottomAreaViewModel::class.java)

        // The observers are attached only after all view models exist, because their callbacks
        // read mvControllerViewModel and audienceMvControllerViewModel.
        observeYyLiveEvents(lifeCycleOwner)
        observeRoomCommonEvents(lifeCycleOwner)
        KtvRoomHolder.setRoom(this)
        // Snapshot of the current state, so the first onSvcStateEvent can tell whether a bound
        // connection was lost.
        connectStatus = ServiceLocator.getService(ILorvenorService::class.java)?.connectStatus ?: ConnectStatus.UNKNOWN
    }

    override fun enterKtvRoom(rid: Long): Single<Boolean> {
        KLog.i(TAG, "enterKtvRoom rid = $rid, Uid = ${AccountManager.getUserId()}")
        // Lazy: no request is sent until the Single is subscribed, and each subscription sends a
        // new one. After minimizeRoom has disposed `disposables`, add() disposes the new subscription
        // at once, so the request is cancelled and the emitter never fires.
        return Single.create<Boolean> {
            disposables.add(
                    KtvRepository
                            .enterRoom(rid)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    { dataErrorResponse ->
                                        parseEnterResult(dataErrorResponse, it)
                                        // Runs after parseEnterResult for every response,
                                        // including failure codes and the early return for a
                                        // finishing activity.
                                        ServiceLocator.getService(IKtvBackgroundService::class.java)?.setKtvBackground(isKtvBackground = false)
                                    },
                                    EnterRoomErrorWithFallback(it)
                            )
            )
        }
    }

    @RuntimeMethodAnnotation
    fun onSvcStateEvent(event: ConnectStatusEvent) {
        KLog.i(TAG, "onSvcStateEvent ${event.status.name}")
        // Example: BINDED followed by a non-bound status shows the toast once. A second non-bound
        // status in a row shows nothing, because connectStatus is then no longer BINDED.
        if (connectStatus == ConnectStatus.BINDED && event.status != ConnectStatus.BINDED) {
            ToastUtils.show(R.string.network_disconnected)
        }

        // Each return to BINDED reads the room from the server again. The result either refreshes
        // state through enterRoomSuccess or closes the room.
        if (event.status == ConnectStatus.BINDED) {
            queryKtvRoomInfo()
        }
        // Updated last, so the checks above compare against the previous state.
        connectStatus = event.status
    }

    /**
     * Works like enterKtvRoom but looks the room up by room number. Failures go to
     * EnterRoomErrorHandler, and the background-service flag is not reset after the result.
     */
    override fun enterKtvRoomByRoomNo(roomNo: String): Single<Boolean> {
        KLog.i(TAG, "enterKtvRoomByRoomNo roomNo = $roomNo")
        return Single.create<Boolean> {
            disposables.add(
                    KtvRepository
                            .enterByRoomNo(roomNo)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    { dataErrorResponse -> parseEnterResult(dataErrorResponse, it) },
                                    EnterRoomErrorHandler(it)
                            )
            )
        }
    }

    /**
     * Turns an enter response into the emitter's result: true only for code 0, and false with a
     * toast for any other code. The stats report in queryCallback is then sent for every code.
     */
    private fun parseEnterResult(
            response: ApiResponse<Data>,
            emitter: SingleEmitter<Boolean>?
    ) {
        KLog.i(TAG, "parseEnterResult code = ${response.code}，" +
                " message = ${response.message}, data=${response.data}")

        val activity = ktvView.getActivity()
        // For a finishing or destroyed activity the method returns before emitting. The Single
        // then never completes and no report is sent.
        if (activity.isFinishing || activity.isDestroyed) {
            KLog.i(TAG, "Had Destory! Skip Enter Room")
            return
        }
        when (response.code) {
            0 -> {
                val service = ServiceLocator.getService(ILorvenorService::class.java)
                // The service gets the room id before enterRoomSuccess stores roomInfo. The !!
                // operators rely on a code-0 response carrying data.
                service?.enterRoom(response.data!!.roomInfo.rid)
                ServiceLocator.getService(IAppflyerEventReporter::class.java)?.reportEvent("room_page")
                enterRoomSuccess(response.data!!.mediaToken, response.data!!.roomInfo, response.data!!.isNewToken)
                emitter?.onSuccess(true)
            }
            101 -> {
                ToastUtils.show(R.string.ktv_enter_closed_toast)
                emitter?.onSuccess(false)
            }
            102 -> {
                ToastUtils.show(R.string.ktv_enter_full_toast)
                emitter?.onSuccess(false)
            }
            106 -> {
                ToastUtils.show(R.string.ktv_enter_num_error)
                emitter?.onSuccess(false)
            }
            107 -> {
                ToastUtils.show(R.string.ktv_enter_remove_toast)
                emitter?.onSuccess(false)
            }
            151 -> {
                ToastUtils.show(R.string.upgrade_newest_version)
                emitter?.onSuccess(false)
            }
            else -> {
                ToastUtils.show(R.string.ktv_enter_num_error)
                emitter?.onSuccess(false)
            }
        }
        // Placed after the when, so on success the state set by enterRoomSuccess is already in
        // place when the report reads it.
        queryCallback(response)
    }

    @RuntimeMethodAnnotation
    fun onKrEnter(event: EnterEvent) {
        // Handles an enter push for any member. It plays the entrance animation and posts a chat
        // notice, replaces the audience list with the full list in the event, and caches the
        // member's user info.
        KLog.i(TAG, "onKrEnter event:${event.data as AudienceSrvRespData?}")
        (event.data as AudienceSrvRespData?)?.let { audienceSrvRespData ->
            if (audienceSrvRespData.audience.uid == AccountManager.getUserId()) {
                // The user's own enter clears the flag, so from then on onKrLeave treats the
                // user's own non-kick leaves as real.
                ownEnterPending = false
            }
            val nickname = if (TextUtils.isEmpty(audienceSrvRespData.audience.userInfo.nickName)) {
                ""
            } else {
                audienceSrvRespData.audience.userInfo.nickName
            }
            val avatarUrl = audienceSrvRespData.audience.userInfo.avatarUrl
            ktvView.showEntranceAnim(nickname, avatarUrl ?: "")
            val api = ServiceLocator.getService(IChannelChatApi::class.java)
            api?.userEnterRoom(audienceSrvRespData.audience.userInfo)
            // The cast treats the pushed list as mutable, and the list is handed on here without a
            // copy.
            setAudienceList(audienceSrvRespData.audiences as MutableList<Audience>)
            updateUserInfo(audienceSrvRespData.audience.userInfo)
        }
    }

    override fun leaveKtvRoom() {
        // With no roomInfo the rid is 0.
        val rid = getRoomUid()
        KLog.i(TAG, "leaveKtvRoom rid = $rid")
        // Not added to `disposables`, so the leave request still completes after minimizeRoom or
        // finish.
        KtvRepository.leaveRoom(rid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        LeaveRoomResultHandler,
                        LeaveRoomErrorHandler
                )
    }

    /**
     * Gives the background service what it needs while the room is minimized: mic and seat state,
     * entry time, owner and room ids, and the notification text.
     */
    private fun updateBackgroundService() {
        // Before a successful entry roomInfo is null, so nothing is sent.
        roomInfo ?: run {
            KLog.i(TAG, "Had not enter room Success, Skip background service")
            return
        }
        ServiceLocator.getService(IKtvBackgroundService::class.java)?.setLeaveIsOnMic(KtvRoomHolder.getRoom()?.isMicOpen(AccountManager.getUserId()) == true)
        // lastShownTime is set on entry in enterRoomSuccess. The current time is used only when
        // the view model is missing.
        ServiceLocator.getService(IKtvBackgroundService::class.java)?.setEnterRoomTimeStamp(bottomAreaViewModel?.lastShownTime ?: System.currentTimeMillis())
        ServiceLocator.getService(IKtvBackgroundService::class.java)?.setIsEverOnMic(bottomAreaViewModel?.bottomVisible == true)
        val roomOwnerInfo = KtvRoomHolder.getRoom()?.getOwnerInfo()
        // When a lookup yields null, the values fall back to the nickname "unknown", an empty
        // avatar, ids of 0 and room type 1.
        ServiceLocator.getService(IKtvBackgroundService::class.java)?.setRoomOwnerInfo(
                roomOwnerInfo?.nickName ?: "unknown",
                roomOwnerInfo?.avatarUrl ?: "",
                roomOwnerInfo?.uid ?: 0,
                KtvRoomHolder.getRoom()?.getRoomUid() ?: 0,
                roomInfo?.sessionId ?: 0,
                KtvRoomHolder.getRoom()?.getRoomType() ?: 1
        )
        val currentSingerUserInfo = KtvRoomHolder.getRoom()?.getSingerUid()
                ?.let { KtvRoomHolder.getRoom()?.getUserInfo2(it) }
        val currentMv = KtvRoomHolder.getRoom()?.getCurrentMv()
        // Example: with a current MV whose songName is set and a singer who has a nickname, text1
        // is built from both names. If either name is null or empty, text3 is kept.
        var bodyFirst = RuntimeInfo.sAppContext.getString(R.string.notification_bar_text3)
        if (currentMv != null && !currentMv.songName.isNullOrEmpty() && currentSingerUserInfo != null && !currentSingerUserInfo.nickName.isNullOrEmpty()) {
            bodyFirst = RuntimeInfo.sAppContext.getString(R.string.notification_bar_text1, currentSingerUserInfo.nickName, currentMv.songName)
        }
        val bodySecond = RuntimeInfo.sAppContext.getString(R.string.notification_bar_text2)
        val requestedSong = mvControllerViewModel?.getRequestedSong()
        // 0 when no song is requested.
        val songId = requestedSong?.songId ?: 0L
        ServiceLocator.getService(IKtvBackgroundService::class.java)?.setKtvBackground(true, bodyFirst, bodySecond, currentMv?.coverUrl, currentSingerUserInfo?.avatarUrl, songId)
    }

    /**
     * Leaves the room running in the background. Unlike directCloseKtvRoom, it sends no leave
     * request and does not close media or the channel.
     */
    override fun minimizeRoom() {
        KLog.i(TAG, "minimizeKtvRoom")
        // Disposed first, so pending enter or config results cannot arrive after the activity has
        // finished.
        disposables.dispose()
        // Called before finish, while roomInfo and the view model state are still set.
        updateBackgroundService()
        ktvView.getActivity().finish()
        //hiido report
        reportMinimizeStay()
        // Uses !!, so bindViewModels must have run.
        KLog.i(TAG, "stayTime is ${System.currentTimeMillis() - bottomAreaViewModel!!.lastShownTime}")
    }

    private fun reportMinimizeStay() {
        val property: Property = KtvStatsProperty.buildProperty()
        HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7016", "0098", property)
    }

    private fun queryCallback(response: ApiResponse<Data>) {
        // key2 is "1" only for a room type of 1; key7 becomes the text "null" when no owner is
        // known.
        HiidoReporter.reportEvent(
                "7016", "0083", mapOf(
                "key1" to (KtvRoomHolder.getRoom()?.getRoomUid()?.toString() ?: "null"),
                "key2" to if (KtvRoomHolder.getRoom()?.getRoomType() == 1) "1" else "2",
                "key3" to ktvView.getEnterRoomType().toString(),
                "key4" to if (response.code == 0) "1" else "0",
                "key5" to response.code.toString(),
                "key6" to response.message,
                "key7" to KtvRoomHolder.getRoom()?.getOwnerInfo()?.uid.toString()
        )
        )

    }

    fun directCloseKtvRoom() {
        KLog.i(TAG, "directCloseKtvRoom")
        // The leave request goes out before media and channel are torn down. The owner then sees
        // the room report, whose close icon finishes the activity; others finish at once.
        leaveKtvRoom()
        closeMediaAndChannel()
        // isOwner reads roomInfo, which closeMediaAndChannel leaves in place, so the owner check
        // still works after the teardown.
        if (isOwner(AccountManager.getUserId())) {
            showReports()
        } else {
            ktvView.getActivity().finish()
        }
    }

    /**
     * Tears down everything the room started locally: engine, channel, downloads, pending messages
     * and the activity reporter. It sends no leave request and does not finish the activity;
     * callers do those steps themselves.
     */
    private fun closeMediaAndChannel() {
        KLog.i(TAG, "closeMediaAndChannel")
        AudioModel.leaveRoom()
        // Does nothing unless a join was started and the user id is positive.
        leaveJoinedChannel()
        ServiceLocator.getService(IMvDownloadService::class.java)?.cancelAllDownloadWhenExitRoom()
        ServiceLocator.getService(IKtvBackgroundService::class.java)?.clearMessagePendingRunnableList()
        ActReporter.stop()
    }

    private fun showReports() {
        KtvRoomReportsFragment().showReport(ktvView.getActivity())
    }

    //region RoomActivity outer impl
    override fun ownerInviteToSeat(rid: Long, targetUid: Long) {
        seatRequestViewModel?.owInviteToSeat(rid, targetUid)
    }

    override fun requestForceLeaveSeat(rid: Long, targetUid: Long): Single<Boolean> {
        return seatRequestViewModel?.owForceLeaveSeat(rid, targetUid)!!
    }

    override fun requestLeaveSeat(rid: Long): Single<Boolean> {
        return seatRequestViewModel?.leaveSeat(rid)!!
    }

    override fun ownerKick(rid: Long, uid: Long) {
        seatRequestViewModel?.owKick(rid, uid)
    }

    override fun getSingerUid(): Long = mvControllerViewModel?.getSingerUid() ?: 0L

    override fun isSinging(): Boolean = mvControllerViewModel?.isSinging?.value ?: false

    override fun setMicState(micState: Int) {
        seatRequestViewModel!!.micState.value = micState
    }

    override fun getCurrentMv(): MvInfo? = mvControllerViewModel?.getRequestedSong()?.mv

    //endregion

    //region audience and audiences
    @RuntimeMethodAnnotation
    fun onKrLeave(event: LeaveEvent) {
        KLog.i(TAG, "onKrLeave event:${event.data as UserInfoWithAudiencesSrvRespData?}")
        val uid = (event.data as UserInfoWithAudiencesSrvRespData?)?.userInfo?.uid
        // For the user's own leave, media and the channel are closed and the activity finishes,
        // unless the leave belongs to the earlier visit. A kick shows a toast first.
        if (uid == AccountManager.getUserId()) {
            // Example: after a re-entry with a new token, ownEnterPending is true. A non-kick
            // leave of the user's own is then ignored until the user's own krEnter arrives, while
            // a kick is always acted on.
            if ((event.data as UserInfoWithAudiencesSrvRespData?)?.kick != true && ownEnterPending) {
                KLog.i(TAG, "onKrLeave of an earlier visit, skipped")
                return
            }
            if ((event.data as UserInfoWithAudiencesSrvRespData?)?.kick == true) {
                ToastUtils.show(R.string.ktv_enter_remove_toast, 0)
            }
            closeMediaAndChannel()
            ktvView.getActivity().finish()
        } else {
            // When someone else leaves, the pushed list replaces the audience list and that user's
            // seat is freed.
            setAudienceList((event.data!! as UserInfoWithAudiencesSrvRespData).audiences as MutableList<Audience>)
            releaseSeat((event.data!! as UserInfoWithAudiencesSrvRespData).userInfo.uid)
        }
    }

    @RuntimeMethodAnnotation
    fun onKrRoomClose(event: RoomCloseEvent) {
        KLog.i(TAG, "onKrRoomClose event:${event.data as UserInfoSrvRespData?}")
        val uid = (event.data as UserInfoSrvRespData?)?.userInfo?.uid
        // Only when the pushed uid differs from the local user does this tear down media and the
        // channel and show the dialog. The matching user gets nothing here.
        if (uid != AccountManager.getUserId()) {
            closeMediaAndChannel()
            showRoomCloseDialog()
        }
    }

    private fun showRoomCloseDialog() {
        val currentActivity: Activity = ktvView.getActivity() as Activity
        // If the activity is no longer valid, no dialog appears and the activity is not finished
        // here.
        if(!ContextChecker.isValid(currentActivity)){
            return
        }
        AlertDialog.Builder(
                ktvView.getActivity() as Context,
                R.style.CommonConfirmDialog
        ).apply {
            setMessage(R.string.room_close_user_dialog)
            // The dialog cannot be cancelled, so the positive button is the only way out, and it
            // always finishes the activity.
            setCancelable(false)
            setPositiveButton(
                    R.string.room_close_user_confirm,
                    { dialog, _ ->
                        dialog.dismiss()
                        ktvView.getActivity().finish()
                    }
            )
        }.show()
    }

    //endregion 
    private fun enterRoomSuccess(
            token: String,
            roomInfo: RoomInfo,
            isNewToken: Boolean = false
    ) {
        // Called on every successful enter and again from queryRoomInfoResult after a reconnect.
        // Each call registers this object on EventBus again.
        EventBus.register(this)
        KLog.i(TAG, "enterRoomSuccess mediaToken = $token, isNewToken = $isNewToken, $roomInfo")
        mediaToken = token
        this.isNewToken = isNewToken
        // The re-entry path through queryRoomInfoResult passes no flag, so the default of false
        // clears both isNewToken and ownEnterPending.
        ownEnterPending = isNewToken
        val relatedUserInfoMap = buildUserInfoMap(roomInfo.relatedUserInfos)
        // The owner is looked up in relatedUserInfos. If the owner's uid is missing from that
        // list, ownerInfo is null and isOwner returns false for everyone.
        this.roomInfo = KtvRoomInfo(roomInfo.rid, roomInfo.roomNo, roomInfo.name, roomInfo.type,
                roomInfo.sid, relatedUserInfoMap[roomInfo.roomOwnerUid])
        // Runs before the view models are filled, so a stale local song is closed before the new
        // lists arrive.
        updateMvWithRoomInfo(roomInfo)
        audienceViewModel?.userInfoMap = relatedUserInfoMap
        audienceViewModel?.updateAudienceList(roomInfo.audiences as MutableList<Audience>)
        audienceViewModel?.updateSeatList(roomInfo.seats as MutableList<Seat>)
        bottomAreaViewModel?.initData()
        bottomAreaViewModel?.fetchFollowStatusForAudiences(roomInfo.audiences as MutableList<Audience>)
        bottomAreaViewModel?.lastShownTime = System.currentTimeMillis()
        songSelectionViewModel?.setRoomId(roomInfo.rid)
        // requestedSongs may be null, which puts a null list into the page.
        songSelectionViewModel?.requestedSongsPage()?.value = RequestedSongsDataPage(
                roomInfo.requestedSongs?.toMutableList()
                ,true
                , true
                , true)

        // The empty tip is only ever hidden here, never shown again.
        if (!roomInfo.requestedSongs.isNullOrEmpty()) {
            songSelectionViewModel?.emptyTipVisible()?.set(false)
        }

        // The chat channel join starts here. The audio engine join is left to
        // createYYLiveRtcEngine.
        joinChannelIfLoggedIn()

        resetSeatRequest()

        // on the first entry as room owner, open the mic automatically
        if (SharedPrefsCache.getInstance()?.getBoolean("extra_first_on_mic", true) == true) {
            val ownerInfo = getOwnerInfo()
            // The preference is cleared only when the owner enters, so entries by other users
            // leave it set.
            if (ownerInfo != null && ownerInfo.uid == AccountManager.getUserId()) {
                seatRequestViewModel?.firstOnMic?.value = true
                SharedPrefsCache.getInstance()?.putBoolean("extra_first_on_mic", false)
            }
        }
    }

    /**
     * Keeps the local player only when it holds the song at the head of the server's requested
     * list.
     */
    private fun updateMvWithRoomInfo(room: RoomInfo) {
        mvControllerViewModel?.initSinging(room)
        val remoteRequestedSong = room.requestedSongs?.firstOrNull()?.songId
        val currentPlaySong = AudioModel.requestedSong
        // Example: a local song 12 against a server head of 15 closes the player. With no local
        // song and an empty server list both ids are null, so nothing is closed.
        if (currentPlaySong?.songId != remoteRequestedSong) {
            AudioModel.requestedSong = null
            AudioModel.close()
            KLog.i(TAG, "cur playing song is ${AudioModel.requestedSong?.songId} ," +
                    " But Server Cur Song is $remoteRequestedSong")
        }
    }

    private fun resetSeatRequest() {
        seatRequestViewModel?.initMicState()
    }

    /**
     * Needs roomInfo and mediaToken from enterRoomSuccess. Without them it joins with rid 0 and
     * whatever mediaToken currently holds.
     */
    fun createYYLiveRtcEngine() {
        if (isNewToken) {
            AudioModel.leaveRoom()
        }
        KLog.i(TAG, "createYYLiveRtcEngine AudioModel.isOnRoom = ${AudioModel.joined}, isNewToken = $isNewToken")
        // Example: an existing join with an old token is kept as it is. A new token leaves first,
        // then initialises the engine and joins again.
        if (!AudioModel.joined || isNewToken) {
            AudioModel.initEngine()
            val rid = roomInfo?.roomId ?: 0L
            // The token is passed as UTF-8 bytes, the room id doubles as the channel name string,
            // and the user id is passed as a string.
            AudioModel.joinChannel(
                    rid,
                    mediaToken.toByteArray(Charsets.UTF_8),
                    rid.toString(),
                    "",
                    AccountManager.getUserId().toString(),
                    false
            )
            AudioModel.joined = true
            // isKtvOwnerSinging only checks the seat. Seated users get audio enabled and their mic
            // set to match their seat's mic state.
            if (isKtvOwnerSinging(AccountManager.getUserId())) {
                AudioModel.enableAudio()
                if (KtvRoomHolder.getRoom()?.isMicOpen(AccountManager.getUserId()) == true) {
                    AudioModel.openMic()
                } else {
                    AudioModel.closeMic()
                }
            }
        }
    }

    /**
     * Keys the entries by uid. A duplicate uid keeps the last entry, and a null list gives an
     * empty map.
     */
    private fun buildUserInfoMap(relatedUserInfos: List<UserInfo>?): MutableMap<Long, UserInfo> {
        val info = mutableMapOf<Long, UserInfo>()
        relatedUserInfos?.forEach {
            info.put(it.uid, it)
        }
        return info
    }

    private fun joinChannelIfLoggedIn() {
        val uid = AccountManager.getUserId()
        // Users who are not logged in (uid 0 or less) skip the channel entirely, and
        // leaveJoinedChannel then skips as well.
        if (uid > 0) {
            val application = BasicConfig.getInstance().appContext
            ChannelManager.initSdk(application)
            ChannelManager.addEventListener()
            joinChannel()
            ChannelManager.setInChannel(true)
            // Set as soon as the join starts, not when it succeeds.
            isChannelJoined = true
        }
    }

    private fun joinChannel() {
        // Joins with sessionId, or 0 when there is no roomInfo.
        ChannelManager.joinChannel(AccountManager.getUserId(),roomInfo?.sessionId?:0,HashMap(),NoOpRunnable,object: ChannelManager.JoinChannelListener{
            override fun onJoinFailure() {
                KLog.e(TAG, "ChannelSdkUtils.joinChannel onError joinChannelRetryCount = $joinChannelRetryCount, " +
                        "getUid = ${AccountManager.getUserId()}, " +
                        "sid = ${roomInfo?.sessionId}")
                // The count is checked before it is incremented. Failures that see 0, 1 or 2
                // retry; the next failure shows the toast and closes the room.
                if (joinChannelRetryCount < 3) {
                    joinChannel()
                } else {
                    ToastUtils.show(R.string.join_channel_fail)
                    directCloseKtvRoom()
                }
                joinChannelRetryCount += 1
            }

            override fun onJoinSuccess() {
                when {
                    isOwner(AccountManager.getUserId()) -> {
                        var notice = ktvView.getActivity().getString(R.string.screen_private_owner_Text2)
                        // Room type 1 gets the public owner notice, and any other type keeps the
                        // private one.
                        if (getRoomType() == 1) {
                            notice = ktvView.getActivity().getString(R.string.screen_public_owner_Text2)
                        }
                        if (!isJoinNoticeSent) {
                            ServiceLocator.getService(IChannelChatApi::class.java)!!.sendCommonSystem(2, notice)
                        }
                    }
                    else -> {
                        val notice = ktvView.getActivity().getString(R.string.screen_public_user_Text2)
                        if (!isJoinNoticeSent) {
                            ServiceLocator.getService(IChannelChatApi::class.java)!!.sendCommonSystem(2, notice)
                        }
                    }
                }
                // Runs on every successful join, so messages queued in the background service are
                // released after each rejoin too.
                enableMessagePendingRunnables()
                isJoinNoticeSent = true
            }

        })
    }

    private fun enableMessagePendingRunnables() {
        ServiceLocator.getService(IKtvBackgroundService::class.java)?.setEnableAddMessagePendingRunnable(true)
        ServiceLocator.getService(IKtvBackgroundService::class.java)?.executeMessagePendingRunnable()
    }

    private fun observeRoomCommonEvents(activity: FragmentActivity) {
        // The MV chooser opens on any emission, while the other two flags act only on true.
        roomCommonViewModel?.openMvChosenFlag?.observe(activity, Observer {
            ktvView.showMvChosen()
        })
        roomCommonViewModel?.closeSongSelectionFlag?.observe(activity, Observer {
            if (it == true) {
                val inputCountMap = mapOf(
                        "key1" to (KtvRoomHolder.getRoom()?.getRoomUid()?.toString()
                                ?: "0"),
                        "key2" to (KtvRoomHolder.getRoom()?.getRoomTypeCode2()?.toString()
                                ?: "0"),
                        "key3" to (KtvRoomHolder.getRoom()?.getUserRole() ?: "0")
                )
                HiidoReporter.reportEvent("7016", "0089", inputCountMap)
                ktvView.hideSongSelection()
            }
        })
        roomCommonViewModel?.openSongSelectionFlag?.observe(activity, Observer {
            if (true == it) {
                ktvView.showSongSelection()
            }
        })

    }

    private fun observeYyLiveEvents(activity: FragmentActivity) {
        AudioModel.captureVolume.observe(
                activity,
                Observer {
                    // Only the current singer drives MV sync from
                    // accompaniment progress, and only while playing.
                    if (isCurrentSinger(AccountManager.getUserId())) {
                        if (isSinging() && it != null) {
                            val currentTime = System.currentTimeMillis()
                            // The comparison is strictly greater. Example: with a frequency of
                            // 2000 ms and ticks every 500 ms, a tick passes every 2500 ms, and
                            // syncMvWithAccompaniment then applies its own throttle on top.
                            if (currentTime - lastSyncTime > ktvAudioConfig.sendTimestampFrequency) {
                                lastSyncTime = currentTime
                                syncMvWithAccompaniment()
                            }
                        }
                    }
                }
        )

        AudioModel.getSpeakerPts().observe(
                activity,
                Observer {
                    // Listeners only: each speaker pts sample is paired with the MV progress read
                    // at the same moment, for receiveTimestamp to use.
                    if (!isCurrentSinger(AccountManager.getUserId()) && it != null) {
                        currentProgress.audioTime = it
                        currentProgress.mvTime = audienceMvControllerViewModel?.audioProgress ?: 0L
                    }
                }
        )
    }

    @RuntimeMethodAnnotation
    fun receiveTimestamp(timestamp: PubTimestampEvent) {
        KLog.d(TAG, "receiveTimestamp ${timestamp.data as PubTimestamp?}")
        val received = timestamp.data
        // A timestamp is kept only if it came from another user, that user is the current singer
        // in the local view model, and it is for the song held locally.
        if (received != null && AccountManager.getUserId() != received.currentSingUid
                && isCurrentSinger(received.currentSingUid)
                && mvControllerViewModel?.getRequestedSong()?.songId == timestamp.data?.songId) {
            addTimestampToList(timestamp)
        }
        // The correction below runs on any event that passes its own throttle, even when this
        // event was not stored.
        val now = System.currentTimeMillis()
        if (now - lastTimestampSyncTime > ktvAudioConfig.syncAudioMVFrequency &&
                currentProgress.audioTime > 0L) {
            lastTimestampSyncTime = now
            // Only the newest entry (the tail after sorting with AudioTimeComparator) is used.
            // Entries from earlier calls still count when the current event was not added.
            timestampList.lastOrNull()?.let {
                it.data?.let { data ->
                    val audioDiff = currentProgress.audioTime - data.audioTime
                    // Example: local audio 10000 and MV 9500, newest stored audio 9000 and MV
                    // 8800. That gives audioDiff 1000, needPlayTime 9800 and playDiff -300, so
                    // with a gap of 200 the MV seeks to 9800.
                    val needPlayTime = data.mvTime + audioDiff
                    val playDiff = currentProgress.mvTime - needPlayTime
                    KLog.i(TAG, "receiveTimestamp currentProgress = $currentProgress, audioDiff = $audioDiff" +
                            ", needPlayTime = $needPlayTime, playDiff = $playDiff")
                    if (abs(playDiff) > ktvAudioConfig.syncAudioMVGap) {
                        KLog.i(TAG, "receiveTimestamp audience seek mv progress from ${currentProgress.mvTime} to $needPlayTime")
                        audienceMvControllerViewModel?.seekTo(needPlayTime)
                    }
                }
            }
        }
    }

    /**
     * Singer side: moves the MV to the accompaniment's play time once the two drift apart by more
     * than syncAccompanimentMV.
     */
    private fun syncMvWithAccompaniment() {
        val currentTime = System.currentTimeMillis()
        KLog.d(TAG, "syncMvWithAccompaniment currentTime = $currentTime, lastTime = $lastAccompanimentSyncTime")
        if (currentTime - lastAccompanimentSyncTime > ktvAudioConfig.syncAccompanimentFrequency) {
            lastAccompanimentSyncTime = currentTime
            audienceMvControllerViewModel?.run {
                val mvTime = audienceMvControllerViewModel!!.audioProgress
                val accompanimentTime = AudioModel.currentPlayTime
                KLog.i(TAG, "syncMvWithAccompaniment accompanimentTime = $accompanimentTime" +
                        ", mvTime = $mvTime, diff = ${accompanimentTime - mvTime}")
                // Example: MV 30000 and accompaniment 30500 with syncAccompanimentMV 300 differ by
                // 500, so the MV seeks to 30500. A difference of exactly 300 changes nothing.
                if (abs(mvTime - accompanimentTime) > ktvAudioConfig.syncAccompanimentMV) {
                    KLog.i(TAG, "syncMvWithAccompaniment singer seek mv progress from $mvTime to $accompanimentTime")
                    audienceMvControllerViewModel!!.seekTo(accompanimentTime)
                }
            }
        }
    }

    private fun addTimestampToList(timestamp: PubTimestampEvent) {
        // Keeps at most saveTimestampSize entries. With 6, a list already holding 6 drops its
        // oldest entry (the head of the sorted list) before the new one goes in. With
        // saveTimestampSize 0 the condition is always true, so removeFirst runs on an empty list
        // and throws.
        if (timestampList.size > ktvAudioConfig.saveTimestampSize - 1) {
            timestampList.removeFirst()
        }
        timestampList.addFirst(timestamp)
        timestampList.sortWith(AudioTimeComparator)
    }

    @RuntimeMethodAnnotation
    fun onEndSing(event: EndSingEvent) {
        KLog.i(TAG, "onEndSing, ${event.data as EndSingRespData?}")
        // Read before the view model handles the event, for the record message below.
        val endMv = (event.data as EndSingRespData?)?.requestedSong?.mv
        AudioModel.close()
        mvControllerViewModel?.onEndSing(event)
        val receiveCount = (event.data as EndSingRespData?)?.receiveCount ?: 0L
        // 0 plays the normal ending. 1 to 4 plays the perfect ending with showSingResult(5), and 5 or
        // more with showSingResult(10). A missing count counts as 0.
        if (receiveCount == 0L) {
            AudioModel.playSound("normal_end.mp3")
        } else if (receiveCount < 5L) {
            AudioModel.playSound("perfect_end.mp3")
            ktvView.showSingResult(5)
        } else if (receiveCount >= 5L) {
            AudioModel.playSound("perfect_end.mp3")
            ktvView.showSingResult(10)
        }
        // Only the singer named in the event queues the record save.
        if ((event.data as EndSingRespData?)?.userInfo?.uid == AccountManager.getUserId()) {
            AudioModel.addSaveRecordMessage(endMv)
        }
    }

    @RuntimeMethodAnnotation
    fun onSaveRecordEvent(event: SaveMvRecordEvent) {
        // Runs SaveMvRecordAction through TaskExecutor off the calling thread. The result goes to
        // SaveRecordSuccessHandler and errors go to SaveRecordErrorHandler.
        TaskExecutor.runAsync(SaveMvRecordAction(event))
                .onResult(SaveRecordSuccessHandler)
                .onError(SaveRecordErrorHandler)
                .start()
    }

    @RuntimeMethodAnnotation
    fun onPrepareSing(event: PrepareSingEvent) {
        // The !! relies on the prepare push carrying data.
        val requestedSong = (event.data!! as PrepareToSingRespData).requestedSong
        requestedSong.mv.selectDownloadResources()
        mvControllerViewModel?.prepareSing(requestedSong)
        // The player is closed before the new song is stored, so after this call
        // AudioModel.requestedSong names the prepared song.
        AudioModel.close()
        AudioModel.requestedSong = requestedSong
        // Must come after prepareSing, because the check reads the song back from
        // mvControllerViewModel.
        checkSingerDownloadedResource()
        KLog.i(TAG, "onPrepareSing## MV ${requestedSong.mv.mvId} Singer: ${requestedSong.uid}")

    }

    /**
     * Singer only. On a background task it compares the MD5 of the downloaded accompaniment and MV
     * files with the expected values, deletes any file that does not match, and cuts the song if
     * any file failed.
     */
    private fun checkSingerDownloadedResource() {

        if (!isCurrentSinger(AccountManager.getUserId())) {
            return
        }
        TaskExecutor.runAsync {
            var executeResult = false
            var hasDownloadInvalid = false
            val requestedSong = mvControllerViewModel?.getRequestedSong()
            val mvInfo = requestedSong?.mv

            mvInfo?.let {
                val downloadAudioMd5 = MD5Utils.getFileMd5(File(it.instrumentalFilePath))
                // An empty expected MD5 skips the check for that file.
                if (downloadAudioMd5 != it.acpAudioMd5 && it.acpAudioMd5.isNotEmpty()) {
                    FileUtil.deleteFile(it.instrumentalFilePath)

                    hasDownloadInvalid = true
                    KLog.w(TAG, "Downloaded Audio Resource Not Valid! " +
                            "${it.instrumentalFilePath} Except: ${it.acpAudioMd5} " +
                            "Actual: $downloadAudioMd5")
                }

                val downloadImgMd5 = MD5Utils.getFileMd5(File(it.mvFilePath))
                if (downloadImgMd5 != it.videoMd5 && it.videoMd5.isNotEmpty()) {
                    FileUtil.deleteFile(it.mvFilePath)

                    hasDownloadInvalid = true
                    KLog.w(TAG, "Downloaded Audio Resource Not Valid! " +
                            "${it.mvFilePath} Except: ${it.videoMd5} " +
                            "Actual: $downloadImgMd5")
                }
                // With no requested song, mvInfo is null, executeResult stays false and the song
                // is cut.
                executeResult = !hasDownloadInvalid
            }
            return@runAsync executeResult
        }.onResult {
            // A null result is ignored without cutting the song.
            if (it == null) return@onResult
            if (!it) {
                mvControllerViewModel?.cutSongs()
                KLog.w(TAG, "Downloaded Resource Invalid, Auto Cut Song")
                return@onResult
            }
            KLog.w(TAG, "Downloaded Resource Valid, Allow to sing")
            return@onResult
        }.start()
    }

    @RuntimeMethodAnnotation
    fun onReadySing(event: ReadyToSingEvent) {
        val requestedSong = (event.data!! as ReadySingRespData).requestedSong
        // selectDownloadResources runs before any of the file paths below are read.
        requestedSong.mv.selectDownloadResources()
        AudioModel.requestedSong = requestedSong
        if (isCurrentSinger(AccountManager.getUserId())) {
            // With the music file present, both tracks open; otherwise only the accompaniment
            // opens.
            if (FileUtils.exists(requestedSong.mv.musicFilePath)) {
                AudioModel.openBoth(
                        requestedSong.mv.musicFilePath,
                        requestedSong.mv.instrumentalFilePath
                )
            } else {
                AudioModel.openAccompaniment(requestedSong.mv.instrumentalFilePath)
            }
            AudioModel.setSingingDefaultVolume()
            AudioModel.startAudioSaver(AccountManager.getUserId())
            AudioModel.play()
        }
        // Every member, singer or not, moves the view model into singing with the pushed singMode.
        mvControllerViewModel?.startSing(requestedSong, (event.data!! as ReadySingRespData).singMode)
        KLog.i(TAG, "onReadySing## MV ${AccountManager.getUserId()}")
    }

    /**
     * Clears roomInfo last, so afterwards updateBackgroundService skips and the getters return
     * their defaults. Media and the channel are not closed here.
     */
    fun onDestroy() {
        KLog.i(TAG, "onDestroy $this")
        mvControllerViewModel?.reportSingingStats()
        EventBus.unregister(this)
        KtvRoomHolder.clearRoom(this)
        roomInfo = null
    }

    private fun leaveJoinedChannel() {
        // isChannelJoined turns a second call into a no-op.
        if (AccountManager.getUserId() > 0 && isChannelJoined) {
            ChannelManager.release()
            ChannelManager.leaveChannel(AccountManager.getUserId(),roomInfo?.sessionId ?: 0)
            ChannelManager.setInChannel(false)
            isChannelJoined = false
        }
    }

    //region room common event
    @RuntimeMethodAnnotation
    fun onRequestedSongChanged(event: RequestedSongChangedEvent) {
        if (event.data == null) {
            return
        }
        KLog.i(TAG, "onRequestedSongChanged ${event.data as RequestedSongChangedRespData?}")

        // An empty list closes the player and empties the MV view, whatever the reason.
        if ((event.data!! as RequestedSongChangedRespData).numOfRequestedSongs == 0) {
            AudioModel.close()
            mvControllerViewModel?.onEmptySongList()
        }
        // Reasons 1, 5, 4 and 2 each post a different chat notice naming the requester and the
        // song. Any other reason posts nothing.
        when ((event.data!! as RequestedSongChangedRespData).reason) {
            1 -> {
                ServiceLocator.getService(IChannelChatApi::class.java)?.userOrderSong(
                        (event.data!! as RequestedSongChangedRespData).requestUserInfo,
                        (event.data!! as RequestedSongChangedRespData).requestedSong.mv.songName
                )
            }
            5 -> ServiceLocator.getService(IChannelChatApi::class.java)?.userPutSongUp(
                    (event.data!! as RequestedSongChangedRespData).requestUserInfo,
                    (event.data!! as RequestedSongChangedRespData).requestedSong.mv.songName
            )
            4 -> {
                ServiceLocator.getService(IChannelChatApi::class.java)?.userDeleteSong(
                        (event.data!! as RequestedSongChangedRespData).requestUserInfo,
                        (event.data!! as RequestedSongChangedRespData).requestedSong.mv.songName
                )
            }
            2 -> ServiceLocator.getService(IChannelChatApi::class.java)?.userCutSong(
                    (event.data!! as RequestedSongChangedRespData).requestUserInfo,
                    (event.data!! as RequestedSongChangedRespData).requestedSong.mv.songName
            )
        }
    }
    //endregion

    @RuntimeMethodAnnotation
    fun onPauseSong(event: PauseSongEvent) {
        KLog.i("MVControllerViewModel", "Pause Song Changed ")
        // The singer pauses the local player and reports its own play time. Listeners take
        // currentSongTime from the event, or -1 when the event has none.
        if (isCurrentSinger(AccountManager.getUserId())) {
            AudioModel.pause()
            mvControllerViewModel?.pauseSing(AudioModel.currentPlayTime)
        } else {
            mvControllerViewModel?.pauseSing((event.data as PauseSongRespData?)?.currentSongTime
                    ?: -1L)
        }
    }

    @RuntimeMethodAnnotation
    fun onContinuePlaySong(event: ContinuePlaySongEvent) {
        KLog.i("MVControllerViewModel", "Continue Song Changed ")
        // Both sides resume the view model, and only the singer also resumes AudioModel.
        if (isCurrentSinger(AccountManager.getUserId())) {
            AudioModel.resume()
            mvControllerViewModel?.resumeSing()
        } else {
            mvControllerViewModel?.resumeSing()
        }
    }

    @RuntimeMethodAnnotation
    fun onRoomChatItemClick(event: RoomChatItemClickEvent) {
        val fm: FragmentManager? = ktvView.getActivity().supportFragmentManager
        fm ?: return
        // A long press opens the input fragment for that uid, and a tap opens the personal profile
        // dialog.
        if (event.isLongPress) {
            ServiceLocator.getService(INavigator::class.java)?.navigateInputFragmen(fm, event.uid)
        } else {
            ServiceLocator.getService(INavigator::class.java)?.navigatePersonalMaterialDialogFragment(fm, event.uid)
        }
    }

    override fun queryKtvRoomInfo() {
        // Not tracked in `disposables`, so minimizeRoom does not cancel it.
        KtvRepository.getCurrentRoomInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { apiResponse ->
                            queryRoomInfoResult(apiResponse)
                        },
                        QueryRoomInfoErrorHandler
                )
    }

    private fun queryRoomInfoResult(params: ApiResponse<CurrentKtvRoomInfo>) {
        KLog.i(TAG, "queryKtvRoomInfo $params")

        // Only code 0 is acted on. Other codes are logged and otherwise ignored.
        when (params.code) {
            0 -> {
                if (params.data?.has == true && params.data?.roomInfo != null) {
                    // Runs the entry steps again with the stored mediaToken, then posts
                    // RefreshRoomInfo so other parts can reload.
                    enterRoomSuccess(mediaToken, params.data!!.roomInfo)
                    EventBus.post(RefreshRoomInfo())
                } else {
                    // The user has no current room, either because has is false or roomInfo is
                    // null. This shows the closed-room toast, tears down and finishes.
                    ToastUtils.show(R.string.ktv_enter_closed_toast)
                    closeMediaAndChannel()
                    ktvView.getActivity().finish()
                    return
                }
            }
        }
    }

    //region Interface method
    override fun isCurrentSinger(uid: Long): Boolean = mvControllerViewModel!!.isCurrentSinger(uid)

    /**
     * Requires bindViewModels; without the view model the !! throws.
     */
    override fun isOnSeat(uid: Long): Boolean = audienceViewModel?.isUidOnSeat(uid)!!

    override fun isMicOpen(uid: Long): Boolean = audienceViewModel?.isMicOpen(uid) ?: false

    override fun hasMic(uid: Long): Boolean = audienceViewModel?.hasMic(uid) ?: false

    /**
     * The owner is checked first, so an owner on a seat still gets 4. Seated non-owners get 2 and
     * everyone else gets 1.
     */
    override fun getSeatIndex(uid: Long): Int = when {
        isOwner(uid) -> 4
        isOnSeat(uid) -> 2
        else -> 1
    }

    /**
     * Same as isOnSeat; nothing here checks whether anyone is singing.
     */
    override fun isKtvOwnerSinging(uid: Long): Boolean = isOnSeat(uid)

    override fun getUserInfo2(uid: Long): UserInfo? = audienceViewModel?.getUserInfo(uid)

    override fun getAudience2(uid: Long): Audience? = audienceViewModel?.findAudienceByUid(uid)

    override fun setAudienceList(audiences: MutableList<Audience>) {
        audienceViewModel?.updateAudienceList(audiences)
    }

    override fun setSeatList(seats: MutableList<Seat>) {
        audienceViewModel?.updateSeatList(seats)
    }

    override fun updateAudience(audience: Audience) {
        audienceViewModel?.updateAudience(audience)
    }

    override fun releaseSeat(uid: Long) {
        audienceViewModel?.releaseSeatOfUid(uid)
    }

    /**
     * Returns false before bindViewModels has run.
     */
    override fun isAllSeatsOccupied(): Boolean {
        if (audienceViewModel == null) {
            return false
        }
        return audienceViewModel!!.isAllSeatsOccupied()
    }

    override fun refreshAudienceMembers() {
        audienceMembersViewModel?.requestAudienceMembers()
    }

    override fun refreshRequestCount() {
        // Sends the same request as refreshAudienceMembers.
        audienceMembersViewModel?.requestAudienceMembers()
    }

    override fun getAudienceCount(): Int = audienceViewModel?.audienceList?.size ?: 0

    override fun updateUserInfo(userInfo: UserInfo) {
        audienceViewModel?.putUserInfo(userInfo)
    }

    override fun isSongLoaded(): Boolean = isSinging()
    override fun isConnected(): Boolean {
        // Reads the state live from the service, not from the cached connectStatus.
        val connectStatus = ServiceLocator.getService(ILorvenorService::class.java)?.connectStatus
        KLog.i(TAG, "getConnectStatus = ${connectStatus?.name}")
        return connectStatus == ConnectStatus.BINDED
    }

    override fun getOwnerInfo(): UserInfo? = roomInfo?.ownerInfo

    override fun isOwner(uid: Long): Boolean {
        return roomInfo?.ownerInfo?.let { uid == it.uid } ?: false
    }

    override fun getRoomUid(): Long = roomInfo?.roomId ?: 0

    override fun getRoomNo(): String = roomInfo?.roomNo ?: ""

    override fun getRoomName2(): String {
        return roomInfo?.name ?: ""
    }

    /**
     * 1 when there is no room.
     */
    override fun getRoomType(): Int = roomInfo?.type ?: 1


    /**
     * "2" only when the room type is exactly 0; with no room the default of 1 gives "1".
     */
    override fun getRoomTypeCode2(): String = if (getRoomType() == 0) "2" else "1"

    /**
     * Owner takes precedence over singer. isCurrentSinger needs bindViewModels because of its !!.
     */
    override fun getUserRole(): String {
        val uid = AccountManager.getUserId()
        return when {
            isOwner(uid) -> "1"
            isCurrentSinger(uid) -> "2"
            else -> "3"
        }
    }

    override fun switchPlayer() {
        AudioModel.switchPlayer()
        // Pauses only when isSinging is exactly false. A null value or a missing view model leaves
        // the audio running after the switch.
        if (mvControllerViewModel?.isSinging?.value == false) {
            AudioModel.pause()
            KLog.i(TAG, "Change Player But is Pausing, Pause audio")
        } else {
            KLog.i(TAG, "Change Player, Pause audio")
        }
    }

    override fun openOriginal(originalPath: String) {
        AudioModel.openOriginal(originalPath)
    }

    /**
     * True whenever AudioModel is not on the accompaniment player.
     */
    override fun isOriginalSongOn(): Boolean = !AudioModel.isPlayerAccompaniment

    override fun isSpeaking(uid: Long) = AudioModel.isSpeaking(uid)

    override fun enableAudio() {
        KLog.i(TAG, "enableAudio")
        AudioModel.enableAudio()
    }

    override fun disableAudio() {
        KLog.i(TAG, "disableAudio")
        AudioModel.disableAudio()
    }

    override fun setSinging(isSinging: Boolean) {
        // Sets the bottom area's singer flag only; AudioModel is not changed.
        bottomAreaViewModel?.currentSingerLive?.value = isSinging
    }

    override fun openMic() {
        KLog.i(TAG, "openMic")
        AudioModel.openMic()
    }

    override fun closeMic() {
        KLog.i(TAG, "closeMic")
        AudioModel.closeMic()
    }

    override fun removeSpeaker(uid: Long) {
        AudioModel.removeSpeaker(uid)
    }

    override fun pauseSong(x: Long, y: Long) {

    }

    override fun getShareUrl(): String {
        var url = "https://m.karaoke-site.example/activity/ktv"
        val config = BasicConfig.getInstance()
        // Debuggable builds in the Developer environment get the test host. Every other case,
        // release builds included, keeps the first address.
        if (config.isDebuggable) {
            if (EnvSetting.current() == EnvSetting.Developer) {
                url = "https://m-test.karaoke-site.example/activity/ktv"
            }
        }
        return url
    }

    override fun followUser(uid: Long) {
        bottomAreaViewModel?.followUser(uid)
    }

    override fun fetchFollowAndGiftStatus(uid: Long) {
        bottomAreaViewModel?.fetchFollowAndGiftStatus(uid)
    }

    override fun exitRoom() {
        // Hides the result overlay and closes the player only. It sends no leave request and does
        // not tear down the channel or the engine.
        ktvView.hideSingResult()
        AudioModel.close()
    }
    //endregion
}
