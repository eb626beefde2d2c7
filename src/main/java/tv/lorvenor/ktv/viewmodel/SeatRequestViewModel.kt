/*
 * Seat and mic controller for a KTV room, serving two flows. User actions (take, leave, lock,
 * invite, accept, reject, force-leave and kick) first check the room connection, then call
 * SeatRepository on the io scheduler and handle the ApiResponse code on the main thread with
 * toasts, micState changes and reportSeatEvent. Server pushes reach the @RuntimeMethodAnnotation
 * methods through SeatRequestViewModel$$SlyBinder and update the room from KtvRoomHolder: first
 * its seat or audience lists, then local audio and mic through the handle* helpers when the event
 * concerns the signed-in user. micState and firstOnMic are LiveData for observers, and the
 * EventBus registration made in init is undone in onCleared.
 */
package tv.lorvenor.ktv.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import tv.athena.annotations.RuntimeMethodAnnotation
import tv.athena.auth.api.AccountManager
import tv.athena.core.event.bus.EventBus
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.athena.util.prefs.SharedPrefsCache
import tv.athena.util.toast.ToastUtils
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.ktv.KtvRoomHolder
import tv.lorvenor.ktv.api.SeatRepository
import tv.lorvenor.main.R
import tv.lorvenor.main.kpi.IAppflyerEventReporter
import tv.lorvenor.main.kpi.IChannelChatApi
import tv.lorvenor.main.service.AcceptOwInviteToSeatEvent
import tv.lorvenor.main.service.CloseMicEvent
import tv.lorvenor.main.service.LeaveSeatEvent
import tv.lorvenor.main.service.LockOrUnlockSeatEvent
import tv.lorvenor.main.service.OpenMicEvent
import tv.lorvenor.main.service.OwForceLeaveSeatEvent
import tv.lorvenor.main.service.RejectOwInviteToSeatEvent
import tv.lorvenor.main.service.TakeSeatEvent

/**
 * 房间麦位操作viewModel
 */

class SeatRequestViewModel: AndroidViewModel {

    /**
     * TAG is also the log tag of the open and close mic consumers. MIC_OFF and MIC_ON are the
     * values written to micState and passed to the room's setMicState. SEAT_TYPE_TAKE becomes key3
     * of reportSeatEvent for take-seat paths, while the invite-accept paths pass 2 directly.
     */
    companion object {
        var TAG = "SeatRequestViewModel"
            private set

        // 未排麦，未在麦上
        val MIC_OFF = 0
        // 排麦中
        private const val STATE_WAITING = 1
        // 上麦中
        var MIC_ON = 2
            private set
        private const val SEAT_TYPE_TAKE = 3
    }

    /**
     * Registration happens at construction, so push handlers can fire before initMicState runs.
     * onCleared removes it.
     */
    init {
        EventBus.register(this)
    }

    /**
     * 判断是否是用户第一次上麦
     */
    val firstOnMic: MutableLiveData<Boolean> = MutableLiveData()
        get() {
            // The first read fills in false through LiveData's setValue, which must be called on
            // the main thread. The first access to this property therefore has to happen there,
            // and after that the value is never null.
            if (field.value == null) {
                field.value = false
            }
            return field
        }

    /**
     * 麦位状态
     */
    val micState: MutableLiveData<Int> = MutableLiveData()
        get() {
            // Same lazy default as firstOnMic: the first read sets MIC_OFF on the main thread, so
            // readers never see a null state.
            if (field.value == null) {
                field.value = MIC_OFF
            }
            return field
        }

    /**
     * Takes only an Application, the constructor shape that AndroidViewModel factories call.
     */
    constructor(application: Application) : super(application)


    /**
     * Sets micState from the room's current view of the signed-in user. Users with a mic, the
     * owner and the current singer are treated as seated. Everyone else is treated as off seat
     * with the mic closed.
     */
    fun initMicState() {
        KLog.info(TAG, "initMicState")


        // Each check calls getRoom() again. With no room, every test yields null, the == true
        // comparisons fail and the else branch runs; its helpers then act on no room, and micState
        // becomes MIC_OFF.
        val uid = AccountManager.getUserId()
        if (KtvRoomHolder.getRoom()?.hasMic(uid) == true
                || KtvRoomHolder.getRoom()?.isOwner(uid) == true
                || KtvRoomHolder.getRoom()?.isCurrentSinger(uid) == true) {
            // uid is the signed-in user here, so handleSeatTaken enables audio. The mic is then
            // opened or closed to match the room's record, and micState is written last.
            handleSeatTaken(uid)
            if (KtvRoomHolder.getRoom()?.isMicOpen(uid) == true) {
                handleMicOpened(uid)
            } else {
                handleMicClosed(uid)
            }
            micState.value = MIC_ON
        } else {
            handleSeatLeft(uid)
            handleMicClosed(uid)
            micState.value = MIC_OFF
        }
    }

    /**
     * 观众申请上麦
     */
    fun takeSeat(rid: Long, seatIndex: Int) {
        // Only a room that exists and reports itself disconnected stops the request. With no room
        // the request is still sent. The early return changes neither micState nor the report.
        val room = KtvRoomHolder.getRoom()
        if (room != null && !room.isConnected) {
            ToastUtils.show(R.string.network_disconnected)
            return
        }
        KLog.info(TAG, "takeSeat rid=$rid")
        // Work runs on the io scheduler, and results come back on the main thread, because the
        // callbacks write micState with setValue and show toasts.
        SeatRepository.takeSeat(rid, seatIndex).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    KLog.info(TAG, "takeSeat code=${it.code},message=${it.message}")
                    // Each code has its own effect. 0 only sends "on_mic" to the reporter service.
                    // 160 sets MIC_OFF, shows a toast and reports failure. 161 sets MIC_ON and
                    // reports success. 162 shows a toast and reports failure but leaves micState
                    // as it was. Any other code sets MIC_OFF and reports failure.
                    when (it.code) {
                        0 -> {
                            // getService can return null, and the safe call then skips the report.
                            val acgZoneApi = ServiceLocator.getService(IAppflyerEventReporter::class.java)
                            acgZoneApi?.reportEvent("on_mic")
                        }
                        160 -> {
                            // 上麦失败
                            micState.value = MIC_OFF
                            ToastUtils.show(R.string.seat_audience_take_failed)
                            reportSeatEvent(SEAT_TYPE_TAKE, false)
                        }
                        161 -> {
                            micState.value = MIC_ON
                            reportSeatEvent(SEAT_TYPE_TAKE, true)
                        }
                        162 -> {
                            ToastUtils.show(R.string.seat_audience_locked_toast)
                            reportSeatEvent(SEAT_TYPE_TAKE, false)
                        }
                        else -> {
                            KLog.error(TAG, "requestMic error，code=${it.code},message=${it.message}")
                            micState.value = MIC_OFF
                            reportSeatEvent(SEAT_TYPE_TAKE, false)
                        }
                    }
                }, {
                    // A failed request is logged and reported as a failure, but micState keeps its
                    // current value.
                    it.printStackTrace()
                    KLog.error(TAG, "requestMic exception message:${it.message},cause:${it.cause}", it)
                    reportSeatEvent(SEAT_TYPE_TAKE, false)
                })
    }

    /**
     * PUSH 上麦消息
     */
    @RuntimeMethodAnnotation
    fun onKrTakeSeat(event: TakeSeatEvent) {
        // event.data must be non-null; each !! below throws a NullPointerException otherwise.
        KLog.info(TAG, "onKrTakeSeat event:${event.data}")
        //更新麦位信息
        KtvRoomHolder.getRoom()?.setSeatList(event.data!!.seats)
        // When seatChanged is true, only the seat list above is updated, and the first-on-mic
        // check below still runs. The false branch enables audio for the current user, and opens
        // the mic only if the push says the audience member's mic is open.
        when (event.data!!.seatChanged) {
            false -> {
                handleSeatTaken(event.data!!.audience.uid)
                if (event.data!!.audience.micOpen) {
                    handleMicOpened(event.data!!.audience.uid)
                }
                // Called for every audience member who takes a seat, not only the current user. A
                // missing service makes this a no-op.
                ServiceLocator.getService(IChannelChatApi::class.java)?.userOnMic(event.data!!.audience.userInfo)
                // micState and the success report change only when the push is about the signed-in
                // user.
                if (event.data!!.audience.uid == AccountManager.getUserId()) {
                    reportSeatEvent(SEAT_TYPE_TAKE, true)
                    micState.value = MIC_ON
                }
            }
            else -> {}
        }

        //第一次上麦
        if (SharedPrefsCache.getInstance()?.getBoolean("extra_first_on_mic", true) == true) {
            event.data?.audience?.let {
                if (it.uid == AccountManager.getUserId()) {
                    //第一次上麦
                    firstOnMic.value = true
                    // 保存已上麦行为
                    SharedPrefsCache.getInstance()?.putBoolean("extra_first_on_mic", false)
                }
            }
        }
    }

    /**
     * key1 is the room uid, or "null" when there is no room. key2 is "1" for a room of type 1
     * and "2" otherwise. key3 is the type and key4 is "1"/"0". Example: a failed take in a type 0
     * room gives key2 "2", key3 "3", key4 "0".
     */
    private fun reportSeatEvent(type: Int, succeed: Boolean) {
        val room = KtvRoomHolder.getRoom()
        // Reads the room at call time. A report made after the room is gone therefore gets "null"
        // for key1 and "2" for key2.
        HiidoReporter.reportEvent("7016", "0115", mapOf(
                Pair("key1", room?.roomUid.toString()),
                Pair("key2", if (room?.roomType == 1) "1" else "2"),
                Pair("key3", type.toString()),
                Pair("key4", if (succeed) "1" else "0")
        ))
    }

    /**
     * Returns null when the room is disconnected, so callers must handle a null Single. Otherwise
     * the Single is built by Single.create and is cold: the request is sent only when it is
     * subscribed, and again on each subscription.
     */
    fun leaveSeat(rid: Long): Single<Boolean>? {
        val room = KtvRoomHolder.getRoom()
        if (room != null && !room.isConnected) {
            ToastUtils.show(R.string.network_disconnected)
            return null
        }
        KLog.info(TAG, "leaveSeat rid:$rid")
        return Single.create<Boolean> { emitter ->
            SeatRepository.leaveSeat(rid).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        KLog.info(TAG, "leaveSeat code=${it.code},message=${it.message}")
                        // Codes 0 and 164 both emit true, and 164 also shows a toast. Other codes
                        // emit false. A thrown error is passed on through onError. micState is not
                        // changed here; onKrLeaveSeat does that when the push arrives.
                        when (it.code) {
                            0 -> {
                                emitter.onSuccess(true)
                            }
                            164 -> {
                                ToastUtils.show(R.string.remove_seat_already_toast2)
                                emitter.onSuccess(true)
                            }
                            else -> {
                                KLog.error(TAG, "requestMic error，code=${it.code},message=${it.message}")
                                emitter.onSuccess(false)
                            }
                        }
                    }, {
                        it.printStackTrace()
                        KLog.error(TAG, "leaveSeat exception message:${it.message},cause:${it.cause}", it)
                        emitter.onError(it)
                    })
        }
    }

    /**
     * PUSH 下麦消息
     */
    @RuntimeMethodAnnotation
    fun onKrLeaveSeat(event: LeaveSeatEvent) {
        KLog.info(TAG, "onKrLeaveSeat event:${event.data}")
        // The !! requires IChannelChatApi to be registered. userLeaveMic is called for whichever
        // user left, before the seat list is replaced.
        val iChannelChatApi = ServiceLocator.getService(IChannelChatApi::class.java)
        iChannelChatApi!!.userLeaveMic(event.data!!.audience.userInfo)
        //更新麦位信息
        KtvRoomHolder.getRoom()?.setSeatList(event.data!!.seats)

        //当自己下麦时，处理UI调整状态：未排麦，未在麦上
        event.data?.audience?.let { audience ->
            if (audience.uid == AccountManager.getUserId() && KtvRoomHolder.getRoom()?.isCurrentSinger(AccountManager.getUserId()) == false) {
                // Reached only for the current user, with a room present and the user not singing.
                // For a null room the == false test fails, so nothing is reset.
                micState.value = MIC_OFF
                // uid here equals the current user. handleSeatLeft disables audio and removes the
                // speaker, and handleMicClosed then closes the mic.
                handleSeatLeft(event.data!!.audience.uid)
                handleMicClosed(event.data!!.audience.uid)

                //下麦时重置
                KtvRoomHolder.getRoom()?.setSinging(false)
            }
        }
    }

    /**
     * 房主锁/解锁麦位
     */
    fun lockOrUnlockSeat(rid: Long, lock: Boolean, seatIndex: Int) {
        // Same connection guard as takeSeat.
        val room = KtvRoomHolder.getRoom()
        if (room != null && !room.isConnected) {
            ToastUtils.show(R.string.network_disconnected)
            return
        }
        KLog.info(TAG, "lockOrUnlockSeat rid:$rid, lock:$lock, seatIndex:$seatIndex")
        SeatRepository.lockOrUnlockSeat(rid, lock, seatIndex).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    KLog.info(TAG, "lockOrUnlockSeat code=${it.code},message=${it.message}")
                    // Code 0 does nothing here; the local seat list is changed only when the
                    // onLockOrUnLockSeat push arrives. 160 shows a toast, and other codes and
                    // errors are only logged.
                    when (it.code) {
                        0 -> {
                        }
                        160 -> {
                            ToastUtils.show(R.string.seat_host_lock_taken)
                        }
                        else -> {
                            KLog.error(TAG, "lockOrUnlockSeat error，code=${it.code},message=${it.message}")
                        }
                    }
                }, {
                    it.printStackTrace()
                    KLog.error(TAG, "lockOrUnlockSeat exception message:${it.message},cause:${it.cause}", it)
                })

    }

    /**
     * 锁麦push通知
     */
    @RuntimeMethodAnnotation
    fun onLockOrUnLockSeat(event: LockOrUnlockSeatEvent) {
        KLog.info(TAG, "onLockOrUnLockSeat event:${event.data}")
        // Replaces the whole seat list. It touches neither micState nor audio. A null event.data
        // throws on the !!.
        KtvRoomHolder.getRoom()?.setSeatList(event.data!!.seats)
    }

    /**
     * 房主邀请观众上麦
     */
    fun owInviteToSeat(rid: Long, targetUid: Long) {
        val room = KtvRoomHolder.getRoom()
        if (room != null && !room.isConnected) {
            ToastUtils.show(R.string.network_disconnected)
            return
        }
        KLog.info(TAG, "owInviteToSeat rid=$rid,targetUid=$targetUid")
        // Only toasts result. The when has no else, so codes other than 0, 141, 161 and 163
        // produce neither a toast nor a log beyond the info line above.
        SeatRepository.inviteToSeat(rid, targetUid).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    KLog.info(TAG, "owInviteToSeat code=${it.code},message=${it.message}")
                    when (it.code) {
                        0 -> {
                            ToastUtils.show(R.string.invite_seat_owner_toast)
                        }
                        141 -> {
                            ToastUtils.show(R.string.invite_seat_leave_toast)
                        }
                        161 -> {
                            ToastUtils.show(R.string.invite_seat_already_toast2)
                        }
                        163 -> {
                            ToastUtils.show(R.string.seat_host_lock_taken)
                        }
                    }
                }, {
                    it.printStackTrace()
                    KLog.error(TAG, "KtvRoom owInviteToSeat exception message:${it.message},cause:${it.cause}", it)
                })
    }

    //接收邀请上麦
    fun acceptOwInviteToSeat(rid: Long) {
        val room = KtvRoomHolder.getRoom()
        if (room != null && !room.isConnected) {
            ToastUtils.show(R.string.network_disconnected)
            return
        }
        KLog.info(TAG, "acceptOwInviteToSeat rid$rid")
        // reportSeatEvent uses type 2 for these paths. Code 0 only logs and reports nothing. 161
        // reports success, and 163, other codes and errors report failure. micState is set by
        // onKrAcceptOwInviteToSeat, not here.
        SeatRepository.acceptInviteToSeat(rid).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    when (it.code) {
                        0 -> {
                            KLog.info(TAG, "acceptOwInviteToSeat success")
                        }
                        161 -> {
                            reportSeatEvent(2, true)
                        }
                        163 -> {
                            KLog.info(TAG, "acceptOwInviteToSeat is onMic")
                            ToastUtils.show(R.string.apply_seat_full_toast)
                            reportSeatEvent(2, false)
                        }
                        else -> {
                            KLog.error(TAG, "acceptOwInviteToSeat Error，code=${it.code},message=${it.message}")
                            reportSeatEvent(2, false)
                        }
                    }
                }, {
                    it.printStackTrace()
                    KLog.error(TAG, "KtvRoom acceptOwInviteToSeat exception message:${it.message},cause:${it.cause}", it)
                    reportSeatEvent(2, false)
                })
    }

    /**
     * 接收邀请上麦
     * PUSH 上麦消息
     */
    @RuntimeMethodAnnotation
    fun onKrAcceptOwInviteToSeat(event: AcceptOwInviteToSeatEvent) {
        // Unlike onKrTakeSeat, there is no seatChanged check, and the mic is opened
        // unconditionally for the current user. Audio and mic are handled before the seat list is
        // replaced.
        KLog.info(TAG, "onKrAcceptOwInviteToSeat event:${event.data}")
        handleSeatTaken(event.data!!.audience.uid)
        handleMicOpened(event.data!!.audience.uid)
        KtvRoomHolder.getRoom()?.setSeatList(event.data!!.seats)
        ServiceLocator.getService(IChannelChatApi::class.java)?.userOnMic(event.data!!.audience.userInfo)
        // For the current user this sets MIC_ON and reports a type-2 success.
        if (event.data!!.audience.uid == AccountManager.getUserId()) {
            micState.value = MIC_ON
            reportSeatEvent(2, true)
        }

        //第一次上麦
        if (SharedPrefsCache.getInstance()?.getBoolean("extra_first_on_mic", true) == true) {
            event.data?.audience?.let {
                if (it.uid == AccountManager.getUserId()) {
                    //第一次上麦
                    firstOnMic.value = true
                    // 保存已上麦行为
                    SharedPrefsCache.getInstance()?.putBoolean("extra_first_on_mic", false)
                }
            }
        }
    }


    //拒绝邀请上麦
    fun rejectOwInviteToSeat(rid: Long) {
        val room = KtvRoomHolder.getRoom()
        if (room != null && !room.isConnected) {
            ToastUtils.show(R.string.network_disconnected)
            return
        }
        KLog.info(TAG, "rejectOwInviteToSeat rid=$rid")
        // Only logs the outcome. No state, toast or report follows on any code or error.
        SeatRepository.rejectInviteToSeat(rid).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    KLog.info(TAG, "rejectOwInviteToSeat code=${it.code}，message=${it.message}")
                    when (it.code) {
                        0 -> {
                            KLog.info(TAG, "acceptOwInviteMic success")
                        }
                        else -> KLog.error(TAG, "acceptOwInviteMic Error，code=${it.code},message=${it.message}")
                    }
                }, {
                    it.printStackTrace()
                    KLog.error(TAG, "KtvRoom acceptOwInviteMic exception message:${it.message},cause:${it.cause}", it)
                })
    }

    /**
     * PUSH 拒绝用户消息
     */
    @RuntimeMethodAnnotation
    fun onKrRejectOwInviteToSeat(event: RejectOwInviteToSeatEvent) {
        KLog.debug(TAG, "onKrRejectOwInviteToSeat event:${event.data}")
        val room = KtvRoomHolder.getRoom()
        // The refusal toast is shown only to the room owner. With no room, nothing happens.
        if (room != null && room.isOwner(AccountManager.getUserId())) {
            // The resource string is used as a format pattern with the refusing user's nickname as
            // its argument, and event.data must be non-null.
            val message = String.format(
                    BasicConfig.getInstance().getApplication().getString(R.string.invite_seat_refuse_toast2),
                    event.data!!.audience.userInfo.nickName
            )
            ToastUtils.showText(message)
        }
    }

    //房主踢人下麦
    fun owForceLeaveSeat(rid: Long, targetUid: Long): Single<Boolean>? {
        // Mirrors leaveSeat: null when disconnected, and otherwise a cold Single that sends the
        // request on each subscription.
        val room = KtvRoomHolder.getRoom()
        if (room != null && !room.isConnected) {
            ToastUtils.show(R.string.network_disconnected)
            return null
        }
        KLog.info(TAG, "owForceLeaveSeat rid:$rid, targetUid:$targetUid")
        return Single.create<Boolean> { emitter ->
            SeatRepository.forceLeaveSeat(rid, targetUid).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        KLog.info(TAG, "owForceLeaveSeat code=${it.code}，message=${it.message}")
                        // Codes 0, 141 and 164 emit true, with a toast on 141 and 164. Other codes
                        // emit false, and request errors go to onError. The local seat state is
                        // updated by onOwForceLeaveSeat, not here.
                        when (it.code) {
                            0 -> {
                                KLog.info(TAG, "owForceLeaveSeat success")
                                emitter.onSuccess(true)
                            }
                            141 -> {
                                ToastUtils.show(R.string.invite_seat_leave_toast)
                                emitter.onSuccess(true)
                            }
                            164 -> {
                                ToastUtils.show(R.string.remove_seat_already_toast2)
                                emitter.onSuccess(true)
                            }
                            else -> {
                                KLog.error(TAG, "owForceLeaveSeat Error，code=${it.code},message=${it.message}")
                                emitter.onSuccess(false)
                            }
                        }
                    }, {
                        it.printStackTrace()
                        KLog.error(TAG, "KtvRoom acceptOwInviteMic exception message:${it.message},cause:${it.cause}", it)
                        emitter.onError(it)
                    })
        }
    }

    /**
     * 房主踢人下麦-PUSH
     */
    @RuntimeMethodAnnotation
    fun onOwForceLeaveSeat(event: OwForceLeaveSeatEvent) {
        KLog.info(TAG, "onOwForceLeaveSeat event:${event.data}")
        val iChannelChatApi = ServiceLocator.getService(IChannelChatApi::class.java)
        // The !! requires the chat service to be registered. The notice is sent for whichever user
        // was removed.
        iChannelChatApi!!.userLeaveMicByOwner(event.data!!.audience.userInfo)
        //更新麦位信息
        KtvRoomHolder.getRoom()?.setSeatList(event.data!!.seats)

        //如果自己被踢下麦，处理UI调整状态
        event.data?.audience?.let { audience ->
            if (audience.uid == AccountManager.getUserId()) {
                // The toast is shown to the removed user even when singing. Only the state reset
                // below depends on isCurrentSinger.
                ToastUtils.show(R.string.remove_seat_user_toast2)
                // With no room, the == false test fails and nothing is reset. Unlike
                // onKrLeaveSeat, this reset calls only handleSeatLeft and not handleMicClosed.
                if (KtvRoomHolder.getRoom()?.isCurrentSinger(AccountManager.getUserId()) == false) {
                    //自己不是被房主禁麦
                    micState.value = MIC_OFF
                    handleSeatLeft(event.data!!.audience.uid)

                    //自己被踢，重置演唱状态
                    KtvRoomHolder.getRoom()?.setSinging(false)
                }

            }
        }
    }

    /**
     * 房主踢观众下麦
     */
    fun owKick(rid: Long, uid: Long) {
        val room = KtvRoomHolder.getRoom()
        if (room != null && !room.isConnected) {
            ToastUtils.show(R.string.network_disconnected)
            return
        }
        KLog.info(TAG, "owKick rid:$rid, uid:$uid")
        // Code 0 and 141 each show a toast. Other codes are logged at info level under the tag
        // "owKick" rather than TAG. Errors are logged only.
        SeatRepository.kick(rid, uid).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    when (it.code) {
                        0 -> {
                            ToastUtils.show(R.string.profile_remove_success_toast)
                        }
                        141 -> {
                            ToastUtils.show(R.string.invite_seat_leave_toast)
                        }
                        else -> {
                            KLog.info("owKick","owKick Error，code=${it.code},message=${it.message}")
                        }
                    }
                }, {
                    it.printStackTrace()
                    KLog.error(TAG, "KtvRoom owKick exception message:${it.message},cause:${it.cause}", it)
                })
    }

    /**
     * Unregisters from EventBus so pushes stop reaching a cleared ViewModel, pairing with the
     * registration in init.
     */
    override fun onCleared() {
        super.onCleared()
        EventBus.unregister(this)
    }


    /**
     * This helper and handleMicOpened and handleMicClosed act only when uid is the signed-in user,
     * and only on the room currently held.
     */
    private fun handleSeatTaken(uid: Long) {
        if (uid == AccountManager.getUserId()) {
            //自己上麦
            KtvRoomHolder.getRoom()?.enableAudio()
        }
    }

    private fun handleMicOpened(uid: Long) {
        if (uid == AccountManager.getUserId()) {
            //自己开麦
            KtvRoomHolder.getRoom()?.openMic()
        }
    }

    /**
     * Audio is disabled only for the current user, but removeSpeaker runs for any uid. It is the
     * only helper here that affects other users.
     */
    private fun handleSeatLeft(uid: Long) {
        if (uid == AccountManager.getUserId()) {
            //自己下麦
            KtvRoomHolder.getRoom()?.disableAudio()
        }
        KtvRoomHolder.getRoom()?.removeSpeaker(uid)
    }

    private fun handleMicClosed(uid: Long) {
        if (uid == AccountManager.getUserId()) {
            //自己闭麦
            KtvRoomHolder.getRoom()?.closeMic()
        }
    }

    //开麦
    @RuntimeMethodAnnotation
    fun onKrOpenMic(event: OpenMicEvent) {
        // Changes only the room's mic state through setMicState and never writes micState. A null
        // event.data throws on the !!.
        KLog.info(TAG, "onKrOpenMic event:${event.data}")
        // The audience list is replaced before the mic check, so isOnSeat sees the updated data.
        KtvRoomHolder.getRoom()?.setAudienceList(event.data!!.audiences)
        KtvRoomHolder.getRoom()?.let {
            // Users already counted as mic-on are added to the audience and return early. The
            // branch below runs only when isOnSeat is false.
            if (it.isOnSeat(event.data!!.audience.uid)) {
                KtvRoomHolder.getRoom()?.updateAudience(event.data!!.audience)
                // For another user on seat, only updateAudience runs. Only the current user gets
                // the mic opened and the room set to MIC_ON.
                if (event.data!!.audience.uid == AccountManager.getUserId()) {
                    handleMicOpened(event.data!!.audience.uid)
                    KtvRoomHolder.getRoom()?.setMicState(MIC_ON)
                }
                return
            }
        }
        //用户自己开麦，UI处理：未排麦，已经上麦
        if (event.data!!.audience.uid == AccountManager.getUserId()) {
            event.data?.let {
                if (!it.userTrigger) {
                    //非用户自己触发
                    handleSeatTaken(event.data!!.audience.uid)
                }
            }
            handleMicOpened(event.data!!.audience.uid)
            KtvRoomHolder.getRoom()?.setMicState(MIC_ON)
        }
    }

    //PUSH 闭麦消息
    @RuntimeMethodAnnotation
    fun onKrCloseMic(event: CloseMicEvent) {
        // Mirrors onKrOpenMic: the audience list is replaced first, so the isOnSeat check below
        // sees the pushed data.
        KLog.info(TAG, "onKrCloseMic event:${event.data}")
        KtvRoomHolder.getRoom()?.setAudienceList(event.data!!.audiences)
        KtvRoomHolder.getRoom()?.let {
            if (it.isOnSeat(event.data!!.audience.uid)) {
                KtvRoomHolder.getRoom()?.updateAudience(event.data!!.audience)
                if (event.data!!.audience.uid == AccountManager.getUserId()) {
                    handleMicClosed(event.data!!.audience.uid)
                    // An on-seat user whose mic closes keeps room mic state MIC_ON. Closing the
                    // mic alone does not take them off seat.
                    KtvRoomHolder.getRoom()?.setMicState(MIC_ON)
                }
                return
            }
        }
        //用户自己闭麦
        if (event.data!!.audience.uid == AccountManager.getUserId()) {
            handleMicClosed(event.data!!.audience.uid)
            event.data?.let {
                if (!it.userTrigger) {
                    //非用户自己触发
                    handleSeatLeft(event.data!!.audience.uid)
                    KtvRoomHolder.getRoom()?.setMicState(MIC_OFF)
                }
            }
        }
    }

}
