/*
 * Tracks how many free gifts (gift id 1) the user can send in the current room and keeps that
 * number in giftCount, copying every change to giftCountLiveData. Loading asks the repository for
 * the count, and sending takes one off before the request, restoring it on most failures. Whenever
 * the count drops below maxGiftCount, a 60-second timer starts, and its finish asks the server to
 * grant another free gift. countdownLiveData gets the seconds left only while the count is exactly
 * zero. The instance registers with EventBus when created, and release, called from onCleared,
 * unregisters it and cancels the timer.
 */
package tv.lorvenor.melody.ui.gift

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.os.CountDownTimer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import tv.athena.annotations.MessageBinding
import tv.athena.auth.api.AccountManager
import tv.athena.auth.api.AuthManager
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.core.event.bus.EventBus
import tv.athena.klog.api.KLog
import tv.athena.util.AppContext
import tv.athena.util.CollectionUtils
import tv.athena.util.toast.ToastUtils
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.ktv.api.GiftRepository
import tv.lorvenor.ktv.data.UserGift
import tv.lorvenor.main.R
import tv.lorvenor.main.kpi.IAppflyerEventReporter
import tv.lorvenor.main.kpi.IChannelChatApi
import tv.lorvenor.melody.RoomHolder
import tv.lorvenor.melody.protocol.SendGiftEvent
import tv.lorvenor.melody.race.MelodyRaceRepository
import tv.lorvenor.roomchat.api.roomchatevent.PlaceholderRoomchatEvent

class GiftViewModel(context: Application) : AndroidViewModel(context) {
    /**
     * Holds at most one live timer, because startCountdown cancels the old one before making a new
     * one.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Replaced as a whole only on a successful, non-empty load; an error or an empty list leaves
     * the old contents.
     */
    val gifts = arrayListOf<UserGift>()
    val giftCountLiveData = MutableLiveData<Int>()

    val countdownLiveData = MutableLiveData<Int>()

    //当前可赠送的免费礼物数量
    var giftCount: Int = 0
    //礼物数量低于此值时唤起倒计时
    val maxGiftCount: Int = 1

    /**
     * Must be paired with EventBus.unregister in release, which onCleared calls.
     */
    init {
        EventBus.register(this)
    }

    override fun onCleared() {
        release()
        super.onCleared()
    }

    /**
     * Cancelling the timer here means no later addFreeGift call comes from it.
     */
    fun release() {
        EventBus.unregister(this)
        countDownTimer?.cancel()
        countDownTimer = null
    }

    //获取所有礼物
    fun loadAllGifts() {
        KLog.debug(TAG, "getAllGifts")
        // Each callback captures this variable and disposes of its own subscription once the
        // single result or error has been handled.
        var disposable: Disposable? = null
        disposable = GiftRepository.getUserAllGifts(AccountManager.getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Only gift id 1 sets the count. If a non-empty list lacks it, giftCount keeps
                    // its previous value, while a non-zero code or an empty list resets it to 0.
                    if (it.code == 0 && !CollectionUtils.isEmpty(it.data.gifts)) {
                        gifts.clear()
                        gifts.addAll(it.data.gifts)
                        val spgift = it.data.gifts.firstOrNull {
                            it.giftId == 1
                        }
                        spgift?.let {
                            giftCount = spgift.giftCount
                            giftCountLiveData.value = giftCount
                        }
                    } else {
                        giftCount = 0
                        giftCountLiveData.value = giftCount
                    }
                    // With maxGiftCount 1, this runs for counts of 0 or less, and passes true only
                    // for exactly 0, so a visible per-second countdown is shown.
                    if (giftCount < maxGiftCount) {
                        startCountdown(giftCount == 0)
                    }
                    disposable?.let {
                        if (!it.isDisposed) {
                            it.dispose()
                        }
                    }
                }, {
                    disposable?.let {
                        if (!it.isDisposed) {
                            it.dispose()
                        }
                    }
                    // On a request error the previous count is kept, and the timer still starts if
                    // that count is below the limit.
                    if (giftCount < maxGiftCount) {
                        startCountdown(giftCount == 0)
                    }
                    KLog.error(TAG, "getAllGifts error=${it}")
                })
    }

    /**
     * key6 shows the count before the decrement in sendGift, because this runs first. With no
     * room, every room-based key becomes the string "null".
     */
    private fun reportGiftParams() {
        HiidoReporter.reportEvent("7023",
                "0149", mapOf(
                "key1" to RoomHolder.getRoom()?.status.toString(),
                "key2" to RoomHolder.getRoom()?.roomType.toString(),
                "key3" to RoomHolder.getRoom()?.roomId.toString(),
                "key4" to RoomHolder.getRoom()?.currentUid.toString(),
                "key5" to "1",
                "key6" to if(giftCount == 0) "0" else "1"
        ))
    }

    /**
     * The checks run in this order: disconnected, sending to oneself, no target, then reporting,
     * then count. A rejected send never touches the count or the network.
     */
    fun sendGift() {
        if (RoomHolder.getRoom()?.isConnected() == false) {
            ToastUtils.showToastRes(R.string.network_disconnected)
            return
        }

        // No gift can be sent when the current uid is the user's own id.
        if (RoomHolder.getRoom()?.currentUid == AccountManager.getUserId()) {
            ToastUtils.showToast(AppContext.get().getString(R.string.gifts_send_himself_toast))
            return
        }

        // A null room is caught here, because the two earlier comparisons are both false when
        // getRoom() returns null.
        if ((RoomHolder.getRoom()?.currentUid ?: 0) <= 0) {
            ToastUtils.showToast(AppContext.get().getString(R.string.gift_sent_to_sing_only))
            return
        }
        // The report is sent even when the count check below rejects the send.
        reportGiftParams()
        if (giftCount == 0) {
            ToastUtils.showToast(AppContext.get().getString(R.string.gift_count_not_enough))
            KLog.error(TAG, "sendGift error count=${giftCountLiveData.value}")
            return
        }

        //appsfly打点
        val reporter = ServiceLocator.get(IAppflyerEventReporter::class.java)
        reporter?.reportEvent("melody_end")

        //先减少数量，请求失败时再恢复
        giftCount--
        giftCountLiveData.value = giftCount
        var disposable: Disposable? = null
        // Room and target fall back to 0 if the room became null after the checks above.
        disposable = MelodyRaceRepository.sendGift(RoomHolder.getRoom()?.roomId
                ?: 0, RoomHolder.getRoom()?.currentUid ?: 0, 1, 1, AuthManager.getAppToken(""))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ it ->
                    if (it.code == 0) {
                        if (giftCount < maxGiftCount) {//如果免费礼物小于最大限制则唤起倒计时
                            startCountdown(giftCount == 0)
                        }
                    } else if(it.code == 120){
                        // Code 120 sets the count to 0 instead of restoring it, and this branch
                        // starts no timer.
                        giftCount = 0
                        giftCountLiveData.value = giftCount
                        ToastUtils.showToast(AppContext.get().getString(R.string.gift_count_not_enough))

                    }else {//其他错误，恢复数量
                        giftCount++
                        giftCountLiveData.value = giftCount
                    }
                    KLog.error(TAG, "sendGift result code=${it.code}, message=${it.message}")
                    disposable?.let {
                        if (!it.isDisposed) {
                            it.dispose()
                        }
                    }
                }, {
                    giftCount ++
                    giftCountLiveData.value = giftCount //错误的话也恢复
                    disposable?.let {
                        if (!it.isDisposed) {
                            it.dispose()
                        }
                    }
                    KLog.error(TAG, "sendGift error=${it}")
                })
    }

    /**
     * Does nothing without a room. On success the server's amount replaces giftCount rather than
     * being added to it.
     */
    fun addFreeGift(){
        if (RoomHolder.getRoom() == null) return
        var disposable: Disposable? = null
        disposable = MelodyRaceRepository.addFreeGift(RoomHolder.getRoom()?.roomId
                ?: 0, AuthManager.getAppToken(""))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ it ->
                    val addFreeGiftData = it.data
                    // A success for any other gift id, or with null data, falls to the last branch
                    // and restarts the timer.
                    if (it.code == 0 && addFreeGiftData != null && addFreeGiftData.giftId == 1) {
                        //赠送成功，更新数量
                        giftCount = addFreeGiftData.amount
                        giftCountLiveData.value = giftCount
                    } else if (it.code == 130) {
                        //重新启动定时
                        startCountdown(false)

                        KLog.error(TAG, "addFreeGift error code=${it.code}, message=${it.message}")
                    } else {
                        //其他错误，同样重新启动定时
                        startCountdown(false)
                        KLog.error(TAG, "addFreeGift unknown error ${it}")
                    }
                    disposable?.let {
                        if (!it.isDisposed) {
                            it.dispose()
                        }
                    }
                }, {
                    // On every failure the timer restarts in silent mode, so a grant is tried
                    // again every 60 seconds until one succeeds.
                    startCountdown(false)
                    disposable?.let {
                        if (!it.isDisposed) {
                            it.dispose()
                        }
                    }

                    KLog.error(TAG, "addFreeGift error=${it}")
                })
    }

    /**
     * Reached through GiftViewModel$$SlyBinder. Returns without action when the data or either
     * player is missing. The `!!` throws if no IChannelChatApi is registered.
     */
    @MessageBinding
    fun mrSendGift(event: SendGiftEvent) {
        val data = event.data ?: return
        if (data.playerFrom == null || data.playerTo == null) {
            return
        }

        KLog.debug(TAG, "mrSendGift event=${event}")
        val api = ServiceLocator.get(IChannelChatApi::class.java)!!
        // Always reports a quantity of 1, with the gift id cut down to Int.
        api.sendGift(data.giftId.toInt(), 1, data.playerFrom.userInfo, data.playerTo.userInfo)

        //本人送出礼物时，发送聊天室事件
        if (data.playerFrom.userInfo.uid == AccountManager.getUserId()) {
            EventBus.post(PlaceholderRoomchatEvent())
        }
    }

    /**
     * When setCountDown is true, ticks come every second and publish whole seconds left, so 45500
     * ms gives 45. Otherwise the interval equals the 60000 ms duration, so tick values are ignored
     * and only onFinish matters: it publishes 0 and requests a free gift.
     */
    private fun startCountdown(setCountDown: Boolean) {
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(60000L, if (setCountDown) 1000L else 60000L) {
            override fun onFinish() {
                countdownLiveData.value = 0
                addFreeGift()
            }

            override fun onTick(millisUntilFinished: Long) {
                if (setCountDown) {//需要倒计时才执行倒计时
                    countdownLiveData.value = (millisUntilFinished / 1000).toInt()
                }
            }
        }.apply {
            start()
        }
    }

    companion object {
        private const val TAG = "GiftViewModel"
    }

}
