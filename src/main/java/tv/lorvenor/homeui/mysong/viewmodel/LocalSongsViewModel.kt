/*
 * Loads locally stored song records from the app database and exposes them to the UI as LiveData,
 * and also deletes records and sends analytics events. The list is loaded lazily: the first
 * getSongs call creates the LiveData and starts a query on an IO thread, and the query posts its
 * result on the main thread. Every report event carries the current sourceType as key1, so
 * setSourceType must be called before reporting for the events to carry the right source.
 */
package tv.lorvenor.homeui.mysong.viewmodel

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.MutableLiveData
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlin.Pair
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.athena.util.AppContext
import tv.athena.util.taskexecutor.TaskExecutor
import tv.lorvenor.homeui.api.IPublishService
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.homeui.bean.LocalSongInfo
import tv.lorvenor.main.db.AppDatabaseBuilder
import tv.lorvenor.main.kpi.IRecordScoreService
import tv.lorvenor.main.kpi.MusicLevel

class LocalSongsViewModel : ViewModel() {

    companion object {
        private const val TAG = "LocalSongsViewModel"
    }

    /**
     * Null until the first getSongs call, which creates it and starts the one database query.
     */
    private var songs: MutableLiveData<List<LocalSongInfo>>? = null
    /**
     * Default source type; it is sent as key1 in every event this class reports.
     */
    private var sourceType = 5

    fun getSongs(): MutableLiveData<List<LocalSongInfo>>? {
        if (songs == null) {
            songs = MutableLiveData<List<LocalSongInfo>>()
            queryMyLocalSongs()
        }
        return songs
    }

    fun setSourceType(sourceType: Int) {
        this.sourceType = sourceType
    }

    fun getSourceType(): Int {
        return sourceType
    }

    private fun queryMyLocalSongs() {
        KLog.d(TAG, "queryMyLocalSongs begin")
        var disposable: Disposable? = null
        AppDatabaseBuilder.getInstance(AppContext.getContext()).homeDao.queryAll()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(Consumer<List<LocalSongInfo>> {
                    // songs is already non-null here, so getSongs returns the existing LiveData
                    // without querying again. setValue needs the main thread, which is why
                    // observeOn switches to it.
                    getSongs()?.setValue(it.toMutableList())
                    disposable?.dispose()
                })
    }

    fun reportSongItemEvent(acpId: Long, index: Int) {
        HiidoReporter.reportEvent("7009", "0040",
                mapOf(Pair("key1", sourceType.toString()), Pair("key2", acpId.toString()),
                        Pair("key3", index.toString())))
    }

    fun deleteRecord(localSongInfo: LocalSongInfo) {
        TaskExecutor.runInBackground {
            // Runs off the main thread through TaskExecutor; the database row is removed before
            // any remote deletion.
            AppDatabaseBuilder.getInstance(AppContext.getContext()).homeDao.delete(localSongInfo)
            // Only records in state 50 are also removed on the server side through
            // IPublishService, using their postId.
            if (localSongInfo.state == 50) {
                ServiceLocator.getService(IPublishService::class.java)?.deletePublishedMusic(localSongInfo.postId)
            }
        }.onError {
            KLog.e("LocalSongsAdapter", it!!.message!!)
        }.run()
    }

    fun reportSongInfoEvent(localSongInfo: LocalSongInfo) {
        HiidoReporter.reportEvent("7009", "0048",
                mapOf(Pair("key1", sourceType.toString()), Pair("key2", localSongInfo.acpId.toString())))
    }

    fun getMusicLevel(score: Int): MusicLevel {
        // Requires an IRecordScoreService to be registered, or the !! throws NullPointerException.
        return ServiceLocator.getService(IRecordScoreService::class.java)!!.getMusicLevel(score)
    }

    /**
     * When called without an id, the event reports "0" as key2.
     */
    fun reportSongEvent(acpId: Long = 0L) {
        HiidoReporter.reportEvent("7009", "0039",
                mapOf(Pair("key1", sourceType.toString()), Pair("key2", acpId.toString())))
    }

}
