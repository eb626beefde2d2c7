/*
 * Runs a repeating countdown that reports the seconds left to a listener and, when it reaches
 * zero, asks the server for a free gift for the current room. startTime and stopTime drive a
 * CountDownTimer through startCountdown, and its onFinish calls sendFreeGift. A successful grant
 * is passed to the listener and leaves the timer idle. Any other reply, or an error, starts a new
 * countdown unless stopTime was called in the meantime. remainingSeconds survives a stop, so a
 * later startTime resumes where the countdown paused.
 */
package tv.lorvenor.ktv.service

import android.os.CountDownTimer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import tv.athena.annotations.TypeMarker
import tv.athena.auth.api.AuthManager
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.lorvenor.basesdk.kpi.basedatarepository.ApiResponse
import tv.lorvenor.ktv.api.GiftRepository
import tv.lorvenor.ktv.data.AddFreeGiftData
import tv.lorvenor.ktv.KtvRoomHolder
import tv.lorvenor.main.kpi.IKtvBackgroundService
import tv.lorvenor.main.kpi.IKtvGiftListener
import tv.lorvenor.main.kpi.IKtvGiftService

/**
 * @title              -- 倒计时送礼物逻辑
 * @description        -- 免费礼物倒计时逻辑
 */
@TypeMarker
class KtvFreeGiftService : IKtvGiftService {

    companion object {
        private const val TAG = "GiftViewModel"
    }

    private var giftListener: IKtvGiftListener? = null

    private var countDownTimer: CountDownTimer? = null

    /**
     * Guards startTime against creating a second timer while one is counting; it is cleared by
     * stopTime and by onFinish.
     */
    private var isRunning = false

    /**
     * Set only by stopTime and read in the asynchronous gift callbacks, so a reply arriving after
     * a stop does not restart the countdown.
     */
    private var isStopped = false

    /**
     * Kept across stopTime so a restart resumes; for example, stopping at 23 seconds and calling
     * startTime builds a 23000 ms timer.
     */
    private var remainingSeconds = 60L

    override fun setKtvGiftListener(listener: IKtvGiftListener) {
        this.giftListener = listener
    }

    override fun clearKtvGiftListener() {
        this.giftListener = null
    }

    override fun startTime() {
        // Cleared before the running check so that a start during a countdown still lets the gift
        // callbacks restart later.
        isStopped = false
        if (isRunning) return
        startCountdown()

    }

    override fun stopTime() {
        countDownTimer?.cancel()
        countDownTimer = null
        isRunning = false
        isStopped = true
    }


    private fun startCountdown() {

        isRunning = true
        countDownTimer?.cancel()
        // A zero or negative leftover, such as the 0 from the last tick, falls back to a full 60
        // seconds.
        remainingSeconds = if (remainingSeconds > 0) remainingSeconds else 60

        // Total length in milliseconds with a 1000 ms tick interval.
        countDownTimer = object : CountDownTimer(remainingSeconds * 1000, 1000) {
            override fun onFinish() {
                isRunning = false

                // Reset so the next countdown, whether from startTime or a failed request, runs a
                // full minute.
                remainingSeconds = 60
                giftListener?.onNextGiftTime(0)

                sendFreeGift()

            }

            override fun onTick(millisUntilFinished: Long) {

                // Integer division truncates, so 59400 ms left is reported as 59.
                giftListener?.onNextGiftTime((millisUntilFinished / 1000).toInt())
                remainingSeconds = millisUntilFinished / 1000


            }
        }


        countDownTimer?.start()
    }


    private fun sendFreeGift() {


        // Prefers the room in KtvRoomHolder and falls back to the background service's room id;
        // with neither, no request is made and no countdown restarts.
        val roomId = if (KtvRoomHolder.getRoom() == null) {
            val service = ServiceLocator.getService(IKtvBackgroundService::class.java)
            service?.getRoomId()
        } else {
            KtvRoomHolder.getRoom()?.roomUid
        }
        if (roomId == null) {
            KLog.e(TAG, "sendGift error room null")
            return
        }
        var disposable: Disposable? = null

        // The request runs on the IO scheduler and its callbacks run on the main thread, where the
        // listener and timer are touched.
        disposable = GiftRepository.addFreeGift(roomId, AuthManager.getAppToken(""))

            .subscribeOn(Schedulers.io())

            .observeOn(AndroidSchedulers.mainThread())

            .subscribe(

                Consumer<ApiResponse<AddFreeGiftData>> {

                    val giftVoice = it.data

                    // Only code 0 with data whose giftId is 1 counts as a grant; the countdown is
                    // then not restarted here, and a later startTime begins a fresh 60 seconds.
                    if (it.code == 0 && giftVoice != null && giftVoice.giftId == 1) {

                        giftListener?.onAddFreeGift(giftVoice.amount)

                    } else if (it.code == 130) {

                        if (!isStopped) startCountdown()
                        KLog.e(TAG, "addFreeGift error code=${it.code}, message=${it.message}")
                    } else {

                        if (!isStopped) startCountdown()
                        KLog.e(TAG, "addFreeGift nukonw error $it")
                    }
                    // The subscription emits one response, so it is disposed inside its own
                    // callback once handled.
                    if (disposable?.isDisposed == false) {

                        disposable?.dispose()
                    }

                }, Consumer {

                    if (!isStopped) startCountdown()
                    if (disposable?.isDisposed == false) {

                        disposable?.dispose()
                    }
                    KLog.e(TAG, "addFreeGift error=$it")
                }
            )

    }

}
