/*
 * Keeps a category list for the UI in which index 0 is always a header row whose playerCount is
 * shown as a total. refreshMelodyList sets idle to false and asks the repository to load; the
 * success and failure callbacks rebuild the list and set idle back to true. startPolling runs two
 * main-thread timers: a remote reload every 60 seconds and a local count bump every 5 seconds.
 * Both timers skip while paused or while idle is not true. Because idle starts unset, neither
 * timer acts until one load has finished.
 */
package tv.lorvenor.homeui.melody.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.databinding.ObservableArrayList

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import java.util.Random
import java.util.concurrent.TimeUnit

import tv.athena.http.api.IRequest
import tv.athena.klog.api.KLog
import tv.athena.util.AppContext
import tv.athena.util.NetworkUtil
import tv.athena.util.toast.ToastUtils
import tv.lorvenor.basesdk.kpi.basedatarepository.EnvChangeDispatcher
import tv.lorvenor.homeui.R
import tv.lorvenor.homeui.melody.bean.MelodyListResult
import tv.lorvenor.homeui.melody.repository.MelodyListRepository

class MelodyListViewModel : ViewModel() {
    companion object {
        private const val tag = "MelodyList"

        /**
         * 人数轮询间隔
         */
        private const val PLAYER_COUNT_POLLING_INTERVAL = 60L

        /**
         * 点歌人数等一直在变化的数字展示跳动间隔
         */
        private const val SINGER_COUNT_REFRESH_INTERVAL = 5L
    }

    /**
     * Must be assigned before any load callback runs, because those callbacks and joinTypes read
     * it without an isInitialized check.
     */
    lateinit var melodyList: ObservableArrayList<MelodyListResult.MrSongType>

    /** 离开或者回到该页面，歌单轮询的启动状态 */
    var paused = false
    /**
     * Both timers live in one container so that a single dispose stops them together.
     */
    private var timerDisposable: CompositeDisposable? = null
    private val repository = MelodyListRepository()

    /** 网络异常标志 */
    private val networkError = MutableLiveData<Boolean>()

    /** 网络异常 */
    fun getNetworkError(): MutableLiveData<Boolean> {
        return networkError
    }

    /** 空闲状态，无数据刷新、轮询间隔 */
    private val idle = MutableLiveData<Boolean>()

    /** 空闲状态，无数据刷新、轮询间隔 */
    fun getIdle(): MutableLiveData<Boolean> {
        return idle
    }

    fun startPolling() {
        // Disposing the previous set first means a second call replaces the timers instead of
        // running duplicates.
        timerDisposable?.dispose()
        val disposable = CompositeDisposable()
        disposable.add(
            // 后台人数轮询
            Observable.interval(PLAYER_COUNT_POLLING_INTERVAL, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Long> {
                    if (paused) return@Consumer
                    // A null value counts as not idle, so nothing reloads while a request is in
                    // flight.
                    if (idle.value == true) {
                        refreshMelodyList()
                    }
                }, RefreshErrorLogger)
        )
        disposable.add(
            // 假数据本地轮询
            Observable.interval(SINGER_COUNT_REFRESH_INTERVAL, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Long> {
                    if (paused) return@Consumer
                    if (idle.value == true) {
                        refreshLocalMelodyList()
                    }
                }, RefreshLocalErrorLogger)
        )
        timerDisposable = disposable
    }

    fun stopPolling() {
        timerDisposable?.dispose()
        timerDisposable = null
    }

    private object RefreshErrorLogger : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            KLog.e(tag, "startRefreshMelodyList error", throwable)
        }
    }

    private object RefreshLocalErrorLogger : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            KLog.e(tag, "startRefreshMelodyList refreshLocalMelodyList error", throwable)
        }
    }

    private fun refreshLocalMelodyList() {
        KLog.d(tag, "refreshLocalMelodyList")
        // Only the local bump checks initialization, so it can tick safely before the list is
        // assigned.
        if (!::melodyList.isInitialized || melodyList.isNullOrEmpty()) return
        val playerCount = melodyList[0].playerCount
        // A header total of zero, as on the failure placeholder, turns the fake bump off.
        if (playerCount <= 0) return
        val random = Random()
        var count = 0
        val cloned = ObservableArrayList<MelodyListResult.MrSongType>()
        // The clone holds the same item objects, so the increments below change the live items in
        // place. The clear and addAll that follow only re-fire list change events.
        cloned.addAll(melodyList)
        cloned.forEachIndexed { index, item ->
            if (index != 0) {
                // Each non-header row gains 1 to 10. With counts 3 and 5 bumped by 2 and 7, they
                // become 5 and 12.
                item.playerCount += random.nextInt(10) + 1
                count += item.playerCount
            }
        }
        // The header becomes the sum of the other rows, 17 in the example, not its old value plus
        // the increments.
        cloned[0].playerCount = count
        melodyList.clear()
        melodyList.addAll(cloned)
        idle.value = true
    }

    fun refreshMelodyList() {
        KLog.d(tag, "refreshMelodyList")
        // Setting idle to false blocks both timers until a callback sets it back to true.
        idle.value = false
        networkError.value = false
        repository.loadMrSongTypes(::loadMelodyListSuccess, ::loadMelodyListFailed)
    }

    private fun loadMelodyListSuccess(result: MelodyListResult) {
        KLog.d(tag, "loadMelodyListSuccess $result")
        // Every branch rebuilds the header. Only code 0 with a non-empty type list appends rows,
        // so an error code leaves the header alone.
        if (result.code != 0) {
            resetWithHeader(result)
        } else if (result.data.mrSongTypes.isEmpty()) {
            resetWithHeader(result)
        } else {
            resetWithHeader(result)
            appendSongTypes(result.data.mrSongTypes)
        }
        idle.value = true
    }

    private fun loadMelodyListFailed(request: IRequest<MelodyListResult>, e: Throwable) {
        KLog.e(tag, "loadMelodyListFailed", e)
        if (!NetworkUtil.isNetworkAvailable(AppContext.appCtx)) {
            ToastUtils.showToastInBottom(R.string.no_network_connection)
            networkError.value = true
        }
        // On failure the current rows are kept. Only an empty list gets a placeholder header with
        // a count of 0.
        if (melodyList.isEmpty()) {
            // 增加空数据标志，防止已有就列表被清空
            melodyList.add(MelodyListResult.MrSongType(-1, 0))
        }
        idle.value = true
    }

    private fun appendSongTypes(songTypes: List<MelodyListResult.MrSongType>) {
        melodyList.addAll(songTypes)
    }

    private fun resetWithHeader(result: MelodyListResult?) {
        melodyList.clear()
        val playerCount = result?.data?.playerCount ?: 0
        melodyList.add(MelodyListResult.MrSongType(-1, playerCount))
    }

    /**
     * Joins the types of an inclusive index range with commas, writing "0" for the header. With
     * rows [header, 3, 7], the range 0 to 2 gives "0,3,7". Any range outside the list or reversed
     * gives "".
     */
    fun joinTypes(start: Int, end: Int): String {
        if (melodyList.isEmpty()) return ""
        val stringBuilder = StringBuilder("")
        val lastPos = melodyList.size - 1
        if (end >= start && start >= 0 && lastPos >= start && end >= 0 && lastPos >= end) {
            if (start <= end) {
                for (index in start..end) {
                    if (index == 0) {
                        stringBuilder.append("0")
                    } else {
                        stringBuilder.append(melodyList[index].type)
                    }
                    if (index == end) break
                    stringBuilder.append(",")
                }
            }
        }
        return stringBuilder.toString()
    }

    override fun onCleared() {
        super.onCleared()
        timerDisposable?.clear()
        timerDisposable = null
        // Unregistering the repository here means the cleared model is no longer reached through
        // the dispatcher.
        EnvChangeDispatcher.removeListener(repository)
    }
}
