/*
 * Runs one user's stay in a melody room, from entry through heartbeat and channel to exit.
 * bindViewModels must run first: it fetches the activity-scoped view models and registers for bus
 * events, and every ?. call on a view model does nothing until then. enterMelodyRoom then hands
 * the token and room info to enterRoomSuccess, which fills the view models, joins the channel and
 * starts the heartbeat. Connection events re-run that entry step after the service rebinds and
 * warn when the link drops. exitRoom releases audio, leaves the channel and the server room, and
 * finishes the activity.
 */
package tv.lorvenor.melody

import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.HashMap
import java.util.concurrent.TimeUnit
import tv.athena.annotations.RuntimeMethodAnnotation
import tv.athena.auth.api.AccountManager
import tv.athena.core.event.bus.EventBus
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.athena.service.api.ConnectStatus
import tv.athena.service.api.message.ConnectStatusEvent
import tv.athena.util.toast.ToastUtils
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.basesdk.kpi.basedatarepository.ApiResponse
import tv.lorvenor.channel.ChannelManager
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.homeui.bean.melody.MrRoomInfo
import tv.lorvenor.homeui.bean.melody.MrSongDetail
import tv.lorvenor.homeui.bean.melody.Player
import tv.lorvenor.homeui.bean.melody.RankPlayer
import tv.lorvenor.main.R
import tv.lorvenor.main.kpi.IChannelChatApi
import tv.lorvenor.main.kpi.INavigator
import tv.lorvenor.main.service.ILorvenorService
import tv.lorvenor.main.service.UserInfo
import tv.lorvenor.melody.protocol.EventRegistry
import tv.lorvenor.melody.race.MelodyRaceRepository
import tv.lorvenor.melody.viewmodel.AudienceViewModel
import tv.lorvenor.melody.viewmodel.AudioViewModel
import tv.lorvenor.melody.viewmodel.MelodyViewModel
import tv.lorvenor.melody.viewmodel.PersonalMaterialViewModel
import tv.lorvenor.melody.viewmodel.TopViewModel
import tv.lorvenor.roomchat.api.roomchatevent.RoomChatItemClickEvent

/**
 * view supplies the activity that every view-model lookup, dialog, string lookup and finish call
 * in this class goes through.
 */
class MelodyRoomManager(private val view: HostActivityProvider) : MelodyRoomService {
    companion object {
        private const val TAG = "MelodyRoomManager"
    }

    private var audienceViewModel: AudienceViewModel? = null

    private var melodyViewModel: MelodyViewModel? = null

    private var audioViewModel: AudioViewModel? = null

    private var personalMaterialViewModel: PersonalMaterialViewModel? = null

    private var topViewModel: TopViewModel? = null

    private var roomInfo: MrRoomInfo? = null

    /**
     * Set once the channel join is requested, not when it succeeds; leaveChannel only acts while
     * it is true.
     */
    private var joined = false

    private var connectStatus: ConnectStatus = ConnectStatus.UNKNOWN

    /**
     * Keeps the room notice to one send per manager, even when the channel is joined again after a
     * rebind.
     */
    private var noticeSent = false

    /**
     * Counts failed channel joins for the whole manager and is never reset here.
     */
    private var joinAttempts = 0

    /**
     * Set when entry succeeds; reportExitKpi measures time in the room from it.
     */
    private var enterTime = 0L

    /**
     * Kept so that queryCurrentRoomInfo can re-enter with the token from the first entry, since
     * that query returns none.
     */
    private var mediaToken: String = ""

    /**
     * Holds the interval timer and every heartbeat request it starts.
     */
    private val heartBeatDisposables = CompositeDisposable()

    fun bindViewModels() {
        val activity = view.getActivity()
        audienceViewModel = ViewModelProviders.of(activity).get(AudienceViewModel::class.java)
        melodyViewModel = ViewModelProviders.of(activity).get(MelodyViewModel::class.java)
        audioViewModel = ViewModelProviders.of(activity).get(AudioViewModel::class.java)
        personalMaterialViewModel = ViewModelProviders.of(activity).get(PersonalMaterialViewModel::class.java)
        topViewModel = ViewModelProviders.of(activity).get(TopViewModel::class.java)
        // Registration lets the bus deliver ConnectStatusEvent and RoomChatItemClickEvent to the
        // annotated handlers below, and onDestroy undoes it.
        EventBus.register(this)
        RoomHolder.setRoom(this)
        EventRegistry.registerEvents()
        // The starting state is read from the service, so the first event is compared with the
        // real state and not with UNKNOWN.
        connectStatus = ServiceLocator.getService(ILorvenorService::class.java)?.connectStatus ?: ConnectStatus.UNKNOWN
    }

    /**
     * Emits true only for code 0 with non-null data, and fails for code 0 with null data. A non-zero
     * code finishes the activity without emitting.
     */
    fun enterMelodyRoom(roomId: Long): Single<Boolean> {
        // Repository errors reach the caller through onError; disposing the returned Single
        // disposes the inner request via setDisposable.
        KLog.i(TAG, "enterMelodyRoom rid = $roomId, Uid = ${AccountManager.getUserId()}")
        return Single.create<Boolean> { emitter ->
            emitter.setDisposable(MelodyRaceRepository.enterRoom(roomId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { params ->
                    if (params.code != 0) {//进入房间异常退出
                        ToastUtils.show(R.string.abnormal_enter_room)
                        view.getActivity().finish()
                    } else {
                        if (params.data != null) {
                            // Set before enterRoomSuccess so that the exit report's elapsed time
                            // starts at the moment of entry.
                            enterTime = System.currentTimeMillis()
                            ServiceLocator.getService(ILorvenorService::class.java)?.enterRoom(params.data!!.mrRoomInfo.rid)
                            enterRoomSuccess(params.data!!.mediaToken, params.data!!.mrRoomInfo)
                            emitter.onSuccess(true)
                        } else {
                            emitter.onError(IllegalStateException("enter answered no room data"))
                        }
                    }
                }, Consumer { throwable ->
                    KLog.e(TAG, "enterMelodyRoom exception message:${throwable.message},cause:${throwable.cause}", throwable)
                    emitter.onError(throwable)
                }))
        }
    }

    /**
     * Also re-run from queryCurrentRoomInfo after the service rebinds, reusing the token kept from
     * the first entry. Each run inits the SDK, joins the channel and restarts the heartbeat.
     */
    private fun enterRoomSuccess(mediaToken: String, roomInfo: MrRoomInfo) {
        KLog.i(TAG, "enterRoomSuccess $roomInfo")
        this.mediaToken = mediaToken
        // Stored before the steps below because joinChannel reads roomInfo.sid and the heartbeat
        // and KPI read rid through getRoomId.
        this.roomInfo = roomInfo
        //准备界面状态
        melodyViewModel?.updateStage(roomInfo.rid, roomInfo.type, roomInfo.stage)
        // updateStage, updatePlayers and updateHp run before the SDK join, so the screen state is
        // set before any channel callback arrives.
        audienceViewModel?.updatePlayers(roomInfo.rid, roomInfo.players)
        topViewModel?.updateHp(roomInfo)
        personalMaterialViewModel?.setUserInfoMap(roomInfo.players.toUserInfoMap())
        initBasicSdk()
        startHeartBeat()
        reportEnterKpi()
    }

    private fun reportEnterKpi() {
        // key4 is the player count as text, or "null" when roomInfo or its players list is null,
        // because Kotlin's toString on a null gives that string.
        HiidoReporter.reportEvent("7023", "0142", mapOf(
                "key1" to status.toString(),
                "key2" to roomType.toString(),
                "key3" to roomId.toString(),
                "key4" to (roomInfo?.players?.size).toString()
        ))
    }

    /**
     * A null list gives an empty map, and a uid that appears twice keeps the UserInfo of its later
     * player.
     */
    private fun List<Player>?.toUserInfoMap(): MutableMap<Long, UserInfo> {
        val userInfoMap: MutableMap<Long, UserInfo> = mutableMapOf()
        this?.forEach {
            userInfoMap[it.uid] = it.userInfo
        }
        return userInfoMap
    }

    //初始化音频引擎并加入语音频道
    fun startMusic() {
        audioViewModel?.initRtcEngine()
        // The rid is sent as text, so with no roomInfo it becomes "null". The stored mediaToken's
        // bytes are used, so this must follow a successful entry.
        audioViewModel?.joinChannel(mediaToken.toByteArray(), roomInfo?.rid.toString(), "", AccountManager.getUserId().toString(), false)
        audioViewModel?.setSpeakerphoneEnabled(true)
        audioViewModel?.enableAudio()
        // Audio is enabled and then the mic is closed, so the user starts able to hear but not
        // heard.
        audioViewModel?.closeMic()
    }

    private fun initBasicSdk() {
        // Users with a uid of 0 or below skip the SDK and channel entirely, which leaves joined
        // false.
        if (AccountManager.getUserId() > 0) {
            ChannelManager.initSdk(BasicConfig.getInstance().appContext)
            ChannelManager.addEventListener()
            joinChannel()
            joined = true
        }
    }

    private fun joinChannel() {
        // With no roomInfo the sid defaults to 0.
        ChannelManager.joinChannel(AccountManager.getUserId(), roomInfo?.sid ?: 0, HashMap()
                , EmptyRunnable, object : ChannelManager.JoinChannelListener {
            override fun onJoinFailure() {
                // While joinAttempts is below 3 a failure retries the join. The counter rises only
                // after the retry is issued, so failures seen at counts 0, 1 and 2 retry, and the
                // one seen at 3 shows a toast and exits with the exit report.
                if (joinAttempts < 3) {
                    joinChannel()
                } else {
                    ToastUtils.show(R.string.join_channel_fail)
                    exitRoom(true)
                }
                joinAttempts++
            }

            override fun onJoinSuccess() {
                // The string is looked up on every success, but it is sent only the first time.
                val notice = view.getActivity().getString(R.string.room_screen_text)
                if (!noticeSent) {
                    ServiceLocator.getService(IChannelChatApi::class.java)!!.sendCommonSystem(2, notice)
                }
                noticeSent = true
            }
        })
    }

    fun leaveMelodyRoom() {
        // The room id is read before reset so that the leave request names the room that was
        // occupied; it is 0 when no room was loaded.
        val rid = roomId
        KLog.i(TAG, "leaveMelodyRoom rid = $rid")
        melodyViewModel?.reset()
        // This subscription is not added to heartBeatDisposables, so onDestroy does not cancel a
        // leave request in flight.
        MelodyRaceRepository.leaveRoom(rid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(LeaveRoomHandler, LeaveRoomErrorHandler)

    }

    private fun startHeartBeat() {
        // A heartbeat every 5000 ms while in the room. Timer and request share one composite, so
        // cancelHeartBeat stops either stage.
        heartBeatDisposables.clear()
        heartBeatDisposables.add(Observable.interval(5000, 5000, TimeUnit.MILLISECONDS)
                .subscribe(Consumer { _ ->
                    KLog.d(TAG, "HeartBeat sendHeartBeat")
                    // roomId is read at each tick, so a room replaced by queryCurrentRoomInfo gets
                    // heartbeats under its new rid.
                    heartBeatDisposables.add(MelodyRaceRepository.heartbeat(roomId)
                            .subscribeOn(Schedulers.io())
                            .subscribe(HeartBeatHandler, HeartBeatErrorHandler))
                }, HeartBeatFailHandler))
    }

    private fun cancelHeartBeat() {
        KLog.i(TAG, "HeartBeat cancelHeartBeatJob")
        // dispose leaves the composite disposed, so anything added afterwards, including a later
        // startHeartBeat, is disposed at once. Only onDestroy calls this.
        heartBeatDisposables.dispose()
    }

    private fun leaveChannel() {
        // Both the positive uid check and joined mirror initBasicSdk, so a channel that was never
        // joined is not left.
        if (AccountManager.getUserId() > 0 && joined) {
            ChannelManager.removeEventListener()
            ChannelManager.leaveChannel(AccountManager.getUserId(), roomInfo?.sid ?: 0)
            joined = false
        }
    }

    fun showNetworkError() {
        // The button only dismisses the dialog; the user stays in the room and waits for a rebind.
        AlertDialog.Builder(view.getActivity(), R.style.CommonConfirmDialog)
                .setMessage(R.string.abnormal_network_error)
                .setPositiveButton(R.string.abnormal_network_button, NetworkErrorListener)
                .show()
    }

    fun showRoomDismissDialog() {
        AlertDialog.Builder(view.getActivity(), R.style.CommonConfirmDialog)
                .setMessage(R.string.abnormal_room_dismiss)
                .setPositiveButton(R.string.abnormal_network_button) { di: DialogInterface, _: Int ->
                    di.dismiss()
                    // The exit report is skipped when the server reports the room gone.
                    exitRoom(false)
                }
                .show()
    }

    override fun showQuitDialog() {
        AlertDialog.Builder(view.getActivity(), R.style.CommonConfirmDialog)
                .setMessage(R.string.room_quit_dialog)
                .setNegativeButton(R.string.room_quit_no, QuitCancelListener)
                .setPositiveButton(R.string.room_quit_yes) { di: DialogInterface, _: Int ->
                    di.dismiss()
                    // A voluntary quit sends the exit report before leaving.
                    exitRoom(true)
                }
                .show()
    }

    @RuntimeMethodAnnotation
    fun onSvcStateEvent(event: ConnectStatusEvent) {
        KLog.i(TAG, "onSvcStateEvent ${event.status.name}")
        // Only a change from BINDED to another state warns the user. Example: BINDED then
        // DISCONNECTED warns once, while a second DISCONNECTED does not, because connectStatus
        // already holds DISCONNECTED.
        if (connectStatus == ConnectStatus.BINDED && event.status != ConnectStatus.BINDED) {
            // A uid equal to currentUid gets the blocking dialog, and any other user gets only a
            // toast.
            if (AccountManager.getUserId() == currentUid) {
                showNetworkError()
            } else {
                ToastUtils.show(R.string.network_disconnected)
            }
        }
        // Every BINDED event queries the room again, including the first one after bindViewModels.
        if (event.status == ConnectStatus.BINDED) {
            queryCurrentRoomInfo()
        }
        // The new state is stored last, so the checks above compare against the previous state.
        connectStatus = event.status
    }

    @RuntimeMethodAnnotation
    fun onRoomChatItemClick(event: RoomChatItemClickEvent) {
        if (view.getActivity().supportFragmentManager == null) {
            return
        }
        // A long press on a chat item opens the input fragment for that uid, and a normal tap
        // opens the personal dialog.
        if (event.isLongPress) {
            ServiceLocator.getService(INavigator::class.java)?.navigateMelodyInputFragmen(view.getActivity().supportFragmentManager!!, event.uid)
        } else {
            ServiceLocator.getService(INavigator::class.java)?.navigateMelodyPersonalDialogFragment(view.getActivity().supportFragmentManager!!, event.uid, 1, true)
        }
    }

    /**
     * 服务重新绑定后查询当前房间
     */
    private fun queryCurrentRoomInfo() {
        KLog.i(TAG, "queryCurrentRoomInfo")
        MelodyRaceRepository.getMyCurrentRoomInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { params ->
                    val data = params.data
                    // A missing answer and has == false both lead to the dismiss dialog, which
                    // exits without the exit report.
                    if (data == null) {
                        showRoomDismissDialog()
                    } else {
                        if (data.has) { // 为true，房间存在，继续；为false，弹框退出
                            // This re-enters with the server's current room info and the stored
                            // token, which restarts the SDK join and the heartbeat.
                            enterRoomSuccess(mediaToken, data.mrRoomInfo)
                        } else {
                            showRoomDismissDialog()
                        }
                    }
                }, QueryRoomErrorHandler)
    }

    override fun isConnected(): Boolean {
        // Asks the service each time, not the cached connectStatus.
        return ServiceLocator.getService(ILorvenorService::class.java)?.connectStatus == ConnectStatus.BINDED
    }

    override val currentUid: Long get() {
        // Gives 0 until the view models are bound.
        return this.melodyViewModel?.currentUid ?: 0
    }

    override val status: Int get() {
        // modeOverride 2 gives 1; any other value, including null, gives 2.
        return if (melodyViewModel?.modeOverride == 2) 1
        else
            2
    }

    override val mode: Int get() {
        // With no roomInfo the mode defaults to 2 and the type below to 0.
        return roomInfo?.mode ?: 2
    }

    override val roomType: Int get() {
        return roomInfo?.type ?: 0
    }

    override val roomId: Long get() {
        return roomInfo?.rid ?: 0
    }

    override fun getUserInfo(uid: Long): UserInfo? {
        return audienceViewModel?.getUserInfo(uid)
    }

    override fun getSongDetail(index: Int): MrSongDetail? {
        return roomInfo?.mrSongDetails?.get(index)
    }

    override fun startPcmCapture() {
        audioViewModel?.startPcmCapture()
    }

    override fun finishRecognition(rid: Long, round: Int, mrsId: Long) {
        // A null remaining time is sent as 0 seconds.
        audioViewModel?.finishRecognition(rid, round, mrsId, remainingSeconds ?: 0)
    }

    override val round: Int? get() {
        // The Elvis fallback makes this 0 and never null, despite the nullable type.
        return melodyViewModel?.roundLive?.value ?: 0
    }

    override val remainingSeconds: Int? get() {
        // The countdown holds milliseconds and is cut down to whole seconds; 4999 ms gives 4.
        return ((melodyViewModel?.countDownStatus?.value?.remainingTime
                ?: 0) / 1000).toInt()
    }

    override fun setRankList(players: List<RankPlayer>) {
        personalMaterialViewModel?.addRankPlayers(players)
    }

    override fun exitRoom(reportKpi: Boolean) {
        if (reportKpi) {
            // The report runs first, while roomInfo and the view-model state it reads are still
            // intact.
            reportExitKpi()
        }
        releaseAudio()
        leaveMelodyRoom()
        view.getActivity().finish()
    }

    private fun reportExitKpi() {
        // Whole seconds since entry; an entry made 125,400 ms ago reports 125.
        val sec = ((System.currentTimeMillis() - enterTime) / 1000).toInt()
        // Both flags are sent as "1" only when the view-model value is true, and as "0" for false
        // or null.
        val robSong = if (melodyViewModel?.robSuccess == true) "1" else "0"
        val robStop = if (melodyViewModel?.robbedByMe == true) "1" else "0"
        HiidoReporter.reportEvent("7023", "0148", mapOf(
                "key1" to status.toString(),
                "key2" to roomType.toString(),
                "key3" to roomId.toString(),
                "key4" to sec.toString(),
                "key5" to round.toString(),
                "key6" to melodyViewModel?.hp.toString(),
                "key7" to melodyViewModel?.status?.id.toString(),
                "key8" to melodyViewModel?.getSongDetail()?.mrsId.toString(),
                "key9" to robSong,
                "key10" to robStop
        ))
    }

    private fun releaseAudio() {
        audioViewModel?.leaveRoom()
        // The audio engine leaves before the signalling channel.
        leaveChannel()
    }

    override fun closeMic() {
        audioViewModel?.closeMic()
    }

    /**
     * Leaving the room and channel happens only through exitRoom, not here.
     */
    fun onDestroy() {
        KLog.i(TAG, "onDestroy $this")
        cancelHeartBeat()
        EventBus.unregister(this)
        RoomHolder.clearRoom(this)
    }

    /**
     * A do-nothing callback, passed as the Runnable that ChannelManager.joinChannel requires.
     */
    private object EmptyRunnable : Runnable {
        override fun run() {

        }
    }

    private object LeaveRoomHandler : Consumer<ApiResponse<Any>> {
        override fun accept(params: ApiResponse<Any>) {
            // A non-zero code is only logged, as is the thrown error below; exitRoom finishes the
            // activity either way.
            if (params.code != 0) {
                KLog.i("MelodyRoomManager", "leaveMelodyRoom error:code${params.code} message:${params.message}")
            } else {
                KLog.d("MelodyRoomManager", "leaveMelodyRoom Success")
            }
        }
    }

    private object LeaveRoomErrorHandler : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            KLog.e("MelodyRoomManager", "leaveMelodyRoom exception message:${throwable.message},cause:${throwable.cause}", throwable)
        }

    }

    private object HeartBeatHandler : Consumer<ApiResponse<Int>> {
        override fun accept(it: ApiResponse<Int>) {
            // A non-zero heartbeat code is logged as an error but does not stop the timer or leave
            // the room.
            if (it.code == 0) {
                KLog.d("MelodyRoomManager", "HeartBeat sendHeartBeat $it")
            } else {
                KLog.e("MelodyRoomManager", "HeartBeat sendHeartBeat $it")
            }
        }

    }

    private object HeartBeatErrorHandler : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            KLog.e("MelodyRoomManager", "HeartBeat sendHeartBeat", throwable)
        }
    }

    /**
     * This is the interval's own error handler; a failure of one request goes to
     * HeartBeatErrorHandler instead.
     */
    private object HeartBeatFailHandler : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            KLog.e("MelodyRoomManager", "HeartBeat sendHeartBeat error", throwable)
        }
    }

    private object QuitCancelListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    private object QueryRoomErrorHandler : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            KLog.e("MelodyRoomManager", "queryCurrentRoomInfo exception message:${throwable.message},cause:${throwable.cause}", throwable)
        }

    }

    private object NetworkErrorListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }
}
