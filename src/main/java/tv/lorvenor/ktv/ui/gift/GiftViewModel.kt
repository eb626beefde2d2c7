/*
 * Holds free-gift state for the KTV room: the count of gift id 1, a limit, and a countdown, all
 * published through LiveData. Construction registers on EventBus, raises the limit to 2 when this
 * account owns the room, and requests a server limit. It also installs an IKtvGiftService
 * listener. fetchAllGifts and a successful sendGift restart the service timer while the count is
 * below the limit. sendGift lowers the count before the request and restores it on failure.
 * release undoes the registration and the listener, and onCleared calls it.
 */
package tv.lorvenor.ktv.ui.gift

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import io.reactivex.disposables.Disposable
import tv.athena.annotations.KR
import tv.athena.auth.api.AccountManager
import tv.athena.auth.api.AuthManager
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.core.event.bus.EventBus
import tv.athena.klog.api.KLog
import tv.athena.util.CollectionUtils
import tv.athena.util.RuntimeInfo
import tv.athena.util.toast.ToastUtils
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.ktv.KtvRoomHolder
import tv.lorvenor.ktv.api.GiftRepository
import tv.lorvenor.ktv.data.UserGift
import tv.lorvenor.main.R
import tv.lorvenor.main.kpi.IAppflyerEventReporter
import tv.lorvenor.main.kpi.IChannelChatApi
import tv.lorvenor.main.kpi.IKtvGiftListener
import tv.lorvenor.main.kpi.IKtvGiftService
import tv.lorvenor.main.service.SendGiftEvent
import tv.lorvenor.roomchat.api.roomchatevent.PlaceholderRoomchatEvent

class GiftViewModel(context: Application) : AndroidViewModel(context) {

    companion object {
        private const val TAG = "GiftViewModel"
    }

    /**
     * Replaced wholesale only when a fetch returns code 0 with a non-empty list.
     */
    val gifts = arrayListOf<UserGift>()

    val giftCountLiveData = MutableLiveData<Int>()
    /**
     * Working copy of the count; each change is mirrored into giftCountLiveData. The server fetch,
     * onAddFreeGift and sendGift all write to it.
     */
    var giftCount = 0
    val giftTimeLiveData = MutableLiveData<Int>()
    /**
     * Starts at 1, becomes 2 for the room owner, and is then overwritten by a non-zero server
     * limit whenever that request completes.
     */
    var giftLimit = 1
    /**
     * Set once fetchAllGifts finishes, on success or error; until then countdown ticks are
     * dropped.
     */
    var allGiftsLoaded = false

    init {
        EventBus.register(this)
        // Falls back to 0L when there is no room or owner, so the owner check fails for any real
        // account id.
        val ownerUid = KtvRoomHolder.getRoom()?.getOwnerInfo()?.uid ?: 0L
        if (ownerUid == AccountManager.getUserId()) {
            giftLimit = 2
        }
        fetchFlowerLimit()
        ServiceLocator.getService(IKtvGiftService::class.java)?.setKtvGiftListener(object : IKtvGiftListener {
            override fun onNextGiftTime(time: Int) {
                // The countdown is only published when no free gift is left, so the timer and a
                // positive count are never pushed together from here. For example, with giftCount
                // 1 every tick is ignored.
                if (giftCount == 0 && allGiftsLoaded) {
                    giftTimeLiveData.value = time
                }
            }

            override fun onAddFreeGift(count: Int) {
                // A pushed count replaces the local value outright rather than adding to it.
                giftCount = count
                giftCountLiveData.value = giftCount
            }
        })
    }

    override fun onCleared() {
        release()
        super.onCleared()
    }

    fun release() {
        EventBus.unregister(this)
        ServiceLocator.getService(IKtvGiftService::class.java)?.clearKtvGiftListener()
    }

    fun fetchAllGifts() {
        KLog.info(TAG, "getAllGifts")
        var disposable: Disposable? = null
        disposable = GiftRepository.getUserAllGifts(AccountManager.getUserId())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.code == 0 && !CollectionUtils.isEmpty(it.data.gifts)) {
                        gifts.clear()
                        gifts.addAll(it.data.gifts)
                        for (gift in it.data.gifts) {
                            // Only gift id 1 is counted; if no entry has that id, giftCount keeps
                            // its previous value.
                            if (gift.giftId == 1) {
                                // 始终用API的礼物数作为真值
                                giftCount = gift.giftCount
                                giftCountLiveData.value = giftCount
                                break
                            }
                        }
                    } else {
                        // A non-zero code or an empty list is treated as having no free gifts.
                        giftCount = 0
                        giftCountLiveData.value = giftCount
                    }
                    // For example, with giftLimit 2, a count of 1 restarts the timer and a count
                    // of 2 does not.
                    if (giftCount < giftLimit) {
                        ServiceLocator.getService(IKtvGiftService::class.java)?.startTime()
                    }
                    allGiftsLoaded = true
                    // Each subscription disposes itself after its single result, so no external
                    // bookkeeping of disposables is kept.
                    if (disposable != null && !disposable!!.isDisposed) {
                        disposable?.dispose()
                    }
                }, { error ->
                    allGiftsLoaded = true
                    if (disposable != null && !disposable!!.isDisposed) {
                        disposable?.dispose()
                    }
                    // On error the count is left as it was, and the timer still restarts if that
                    // count is below the limit.
                    if (giftCount < giftLimit) {
                        ServiceLocator.getService(IKtvGiftService::class.java)?.startTime()
                    }
                    KLog.error(TAG, "getAllGifts error=$error")
                })
    }

    private fun fetchFlowerLimit() {
        KLog.info(TAG, "getFlowerLimit")
        var disposable: Disposable? = null
        disposable = GiftRepository.getFlowerLimit(KtvRoomHolder.getRoom()?.getRoomUid()
                ?: 0L, AuthManager.getAppToken(""))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({
                    // If data is missing, the elvis operator keeps the current limit; a limit of 0
                    // is skipped as well.
                    if (it.data?.limit != 0) {
                        giftLimit = it.data?.limit ?: giftLimit
                    }
                    if (disposable != null && !disposable!!.isDisposed) {
                        disposable?.dispose()
                    }
                }, {
                    if (disposable != null && !disposable!!.isDisposed) {
                        disposable?.dispose()
                    }
                    KLog.error(TAG, "getFlowerLimit error=$it")
                })
    }

    fun sendGift() {
        // Checks run in order: no room, then getSingerUid() equal to this account, then a
        // non-positive getSingerUid().
        if (KtvRoomHolder.getRoom() == null) {
            KLog.error(TAG, "sendGift error room null")
            return
        }
        if (KtvRoomHolder.getRoom()?.getSingerUid() == AccountManager.getUserId()) {
            ToastUtils.showText(RuntimeInfo.sAppContext.getString(R.string.gifts_send_himself_toast))
            return
        }
        if (KtvRoomHolder.getRoom()?.getSingerUid()!! <= 0L) {
            ToastUtils.showText(RuntimeInfo.sAppContext.getString(R.string.gift_sent_to_sing_only))
            return
        }
        // Reported before the zero-count check, so refused sends are logged too; key5 records
        // whether the count was zero.
        HiidoReporter.reportEvent("7016", "0094", mapOf(
                "key1" to "${KtvRoomHolder.getRoom()?.getRoomUid()}",
                "key2" to "${if (KtvRoomHolder.getRoom()!!.getRoomType() == 1) "1" else "2"}",
                "key3" to "${KtvRoomHolder.getRoom()?.getSingerUid()}",
                "key4" to "1",
                "key5" to "${if (giftCount == 0) "0" else "1"}"))
        // With no gift left, the request is never made and the count is not touched.
        if (giftCount == 0) {
            ToastUtils.showText(RuntimeInfo.sAppContext.getString(R.string.gift_count_not_enough))
            KLog.error(TAG, "sendGift error count=${giftCountLiveData.value}")
            return
        }
        // 先减后判
        giftCount--
        giftCountLiveData.value = giftCount
        // The count was already lowered, so each failure branch below adds the gift back.
        var disposable: Disposable? = null
        disposable = GiftRepository.sendGift(KtvRoomHolder.getRoom()?.getRoomUid()
                ?: 0L, KtvRoomHolder.getRoom()?.getSingerUid()
                ?: 0L, 1, 1, AuthManager.getAppToken(""))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.code == 0) {
                        // appsflyer事件上报
                        ServiceLocator.getService(IAppflyerEventReporter::class.java)?.reportEvent("send_gift")
                        // For example, sending with count 2 and limit 2 leaves 1, which is below
                        // the limit, so the timer restarts.
                        if (giftCount < giftLimit) {
                            // 满足下一次的抽奖条件，重启时钟
                            ServiceLocator.getService(IKtvGiftService::class.java)?.startTime()
                        }
                    } else if (it.code == 120) {
                        // Code 120 zeroes the count instead of restoring the decremented gift.
                        giftCount = 0
                        giftCountLiveData.value = giftCount
                        ToastUtils.showText(RuntimeInfo.sAppContext.getString(R.string.gift_count_not_enough))
                    } else {
                        // Any other non-zero code gives the gift back.
                        giftCount++
                        giftCountLiveData.value = giftCount
                    }
                    KLog.error(TAG, "sendGift result code=${it.code}, message=${it.message}")
                    if (disposable != null && !disposable!!.isDisposed) {
                        disposable?.dispose()
                    }
                }, {
                    // A failed request restores the gift exactly as a non-zero code does.
                    giftCount++
                    giftCountLiveData.value = giftCount
                    if (disposable != null && !disposable!!.isDisposed) {
                        disposable?.dispose()
                    }
                    KLog.error(TAG, "sendGift error=$it")
                })
    }

    /**
     * 收到礼物消息
     */
    @KR
    fun krSendGift(event: SendGiftEvent) {
        // The chat message goes out only when both sender and receiver are present, and the
        // placeholder event is posted only when the sender is this account.
        event.data?.let {
            if (it.userInfoFom != null && it.userInfoTo != null) {
                KLog.info(TAG, "krSendGift event=$it")
                ServiceLocator.getService(IChannelChatApi::class.java)!!.sendGift(it.giftId.toInt(), 1, it.userInfoFom!!, it.userInfoTo!!)
                if (it.userInfoFom!!.uid == AccountManager.getUserId()) {
                    EventBus.post(PlaceholderRoomchatEvent())
                }
            }
        }
        // Checked independently of the first block, so the receive_gift report fires even when the
        // sender is missing.
        event.data?.let {
            if (it.userInfoTo?.uid == AccountManager.getUserId()) {
                ServiceLocator.getService(IAppflyerEventReporter::class.java)?.reportEvent("receive_gift")
            }
        }
    }
}
