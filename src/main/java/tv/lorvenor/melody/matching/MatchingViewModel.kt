/*
 * Runs a timed match search. startMatching sends a match request whose reply is ignored, then runs
 * a ten-step countdown on a background coroutine. When the countdown ends, it asks for the last
 * match on the UI thread and reports either success with a room id or failure. isMatching guards
 * that final query, and onCleared cancels the countdown. countDownLiveData gets the account's coin
 * count at construction, while statusLiveData carries the seconds label.
 */
package tv.lorvenor.melody.matching

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.delay
import kotlinx.coroutines.experimental.launch
import tv.athena.auth.api.AccountManager
import tv.athena.klog.api.KLog
import tv.lorvenor.basesdk.kpi.basedatarepository.ApiResponse
import tv.lorvenor.melody.data.LastMatchResult
import tv.lorvenor.melody.data.MatchResult
import tv.lorvenor.melody.race.MelodyRaceRepository

/**
 * Melody game matching data.
 */
class MatchingViewModel : ViewModel() {

    /**
     * Each startCountDown call replaces this handle, so after repeated startMatching calls only
     * the newest countdown can be cancelled.
     */
    private var matchingJob: Job? = null

    var matchStartTime: Long = 0L
        private set

    //status of matching.
    val statusLiveData: MutableLiveData<String> = MutableLiveData()

    val countDownLiveData: MutableLiveData<String> = MutableLiveData()

    var isMatching = true

    private object MatchResultConsumer : Consumer<ApiResponse<MatchResult>> {
        override fun accept(result: ApiResponse<MatchResult>) {
            // the immediate response is not used
        }
    }

    private object MatchErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            KLog.e("MatchingViewModel", "matchMelodyRoom exception message:${throwable.message},cause:${throwable.cause}", throwable)
        }
    }


    init {
        val coin = AccountManager.getAccount().coin
        countDownLiveData.postValue(coin.toString())
    }


    fun startMatching(type: Int, mode: Int, success: (rid: Long) -> Unit, failed: () -> Unit) {
        KLog.i("MatchingViewModel", "startMatching : mode:$type, type:$mode")
        isMatching = true
        MelodyRaceRepository.queryMatch(type, mode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(MatchResultConsumer, MatchErrorConsumer)

        matchStartTime = System.currentTimeMillis()
        startCountDown {
            this@MatchingViewModel.matchingJob?.cancel()
            // isMatching is public, so if something else cleared it the final query is skipped.
            // Otherwise it is cleared here so that a second finish callback does nothing.
            if (!isMatching) {
                return@startCountDown
            }
            isMatching = false
            MelodyRaceRepository.queryLastMatch()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<ApiResponse<LastMatchResult>> { lastMatchRet ->
                        if (lastMatchRet?.data != null && lastMatchRet.code == 0 && lastMatchRet.data!!.rid > 0) {
                            KLog.i("MatchingViewModel", "queryLastMatch : matching success  rid:${lastMatchRet.data!!.rid}")
                            // Success needs a non-null body, code 0 and a rid above 0. For
                            // example, code 0 with rid 0 goes to failed.
                            success.invoke(lastMatchRet.data!!.rid)
                        } else {
                            failed.invoke()
                        }
                    }, Consumer<Throwable> { throwable: Throwable ->
                        failed.invoke()
                        KLog.e("MatchingViewModel", "enterMelodyRoom exception message:${throwable.message},cause:${throwable.cause}", throwable)
                    })
        }
    }


    private fun startCountDown(countDownFinish: () -> Unit) {
        // it runs from 0 to 9, so the labels go from 10S down to 1S. The takeIf never filters,
        // because 10 - it is at least 1. Ticks are 1300 ms apart, about 13 s in total, before
        // countDownFinish is posted to the UI thread.
        matchingJob = launch(CommonPool) {
            (0 until 10).forEach {
                (10 - it).takeIf {
                    it >= 0
                }?.run {
                    statusLiveData.postValue("${this}S")
                }

                delay(1300)
            }

            launch(UI) {
                countDownFinish()
            }
        }
    }


    override fun onCleared() {
        super.onCleared()
        // Stops the countdown coroutine if it is still ticking when the ViewModel is discarded.
        matchingJob?.cancel()
    }

    companion object

}
