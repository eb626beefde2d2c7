/*
 * Tracks download state for accompaniment items and drives their downloads through
 * IDownloadService, keeping three views in step: the objects callers hold, an in-memory queue
 * keyed by zip URL, and the repository database. startDownload and startCurrentCaching set a
 * status and persist it. They then either mark the item finished when valid files already exist,
 * or hand a zip task and an optional original-song task to the download service. Progress
 * callbacks move status 82 to 83 and push progress to queued items; completion checks the zip MD5,
 * unzips, and writes the final status back. Each status change passes through updateDownloadTimes,
 * which adds up elapsed time and, on pause, error or finish, reports an event and resets the
 * timers.
 */
package tv.lorvenor.basesdk.serviceimpl

import android.support.annotation.WorkerThread
import android.support.v4.util.ArrayMap
import android.text.TextUtils
import io.reactivex.Observable
import java.io.File
import java.util.Collections
import java.util.HashMap
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.CommonPool
import tv.athena.annotations.TypeMarker
import tv.athena.core.event.bus.EventBus
import tv.athena.core.service.ServiceComponent
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.athena.util.taskexecutor.TaskExecutor
import tv.athena.util.toast.ToastUtils
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.basesdk.api.a.FileUtil
import tv.lorvenor.basesdk.api.a.MD5Utils
import tv.lorvenor.basesdk.download.DownloadException
import tv.lorvenor.basesdk.kpi.ISongDownloadService
import tv.lorvenor.basesdk.kpi.download.DownloadFileInfo
import tv.lorvenor.basesdk.kpi.download.DownloadInfo
import tv.lorvenor.basesdk.kpi.download.IDownloadService
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.main.bean.HomeAccompanimentInfo
import tv.lorvenor.main.dao.HomeAccompanimentRepo
import tv.lorvenor.main.kpi.SongFileUtils

// Download status values: 81 not started, 82 started, 83 downloading, 84 paused, 86 error, 87 finished
@TypeMarker
class SongDownloadServiceImpl : ServiceComponent, ISongDownloadService {

    /**
     * The item being cached at top priority: set by startCurrentCaching, cleared by
     * cancelCurrentCaching, and read without a lock in onDownloadEvent and the progress getters,
     * so volatile gives those readers the latest value.
     */
    @Volatile
    private var cachingAccompaniment: HomeAccompanimentInfo? = null

    companion object {
        /**
         * Also used by ErrorLogConsumer, and prefixed to one error message posted from
         * startDownload.
         */
        val TAG = "SongDownloadService"
    }

    private val songDownloadQueue = Collections.synchronizedMap(ArrayMap<String, MutableList<HomeAccompanimentInfo>>())

    /**
     * Snapshot of database rows by acpId, replaced as a whole on each database change; read only
     * by copyStatusFromMap as a fallback status source.
     */
    private var accompanimentsById = HashMap<Long, HomeAccompanimentInfo>()

    override fun initialize() {
        // Only registers with the event bus; the database snapshot stays empty until
        // initSyncWithDatabase is called.
        EventBus.register(this)
    }

    @Suppress("MemberVisibilityCanPrivate")
    @Synchronized
    fun replaceAccompanimentMap(map: Map<Long, HomeAccompanimentInfo>) {
        // Clear and putAll run under the instance lock, the same lock syncAcpStatus holds, so
        // copyStatusFromMap never sees a half-replaced map.
        accompanimentsById.clear()
        accompanimentsById.putAll(map)
    }


    override fun initSyncWithDatabase() {
        // Each emission carries the full row list, so the snapshot is rebuilt rather than patched;
        // work runs on the io scheduler and errors go to ErrorLogConsumer.
        HomeAccompanimentRepo.observeAll()
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe({
                KLog.info(TAG, "initSyncWithDatabase HomeAccompanimentInfo database changed")
                // Rows with a repeated acpId overwrite earlier ones, so the last row in the list
                // wins.
                val map = linkedMapOf<Long, HomeAccompanimentInfo>()
                it.forEach { info ->
                    map[info.acpId] = info
                }
                replaceAccompanimentMap(map)
            }, ErrorLogConsumer)
    }


    @Synchronized
    private fun enqueueDownload(accompaniment: HomeAccompanimentInfo) {

        // A new URL gets an empty list first. The loop then copies this item's status, progress
        // and timing fields onto every item already queued for the URL, so all siblings show the
        // same state.
        if (songDownloadQueue[accompaniment.zipUrl] == null) {
            songDownloadQueue.put(accompaniment.zipUrl, mutableListOf())
        }
        var alreadyInTheList = false
        songDownloadQueue[accompaniment.zipUrl]?.forEach { localAcp ->
            when {
                // Only statuses above 81 are copied: an item still at 81 leaves siblings' status
                // alone, but its progress and times are still copied.
                accompaniment.downloadStatus > 81 -> {
                    localAcp.downloadStatus = accompaniment.downloadStatus
                    localAcp.downloadStatusObservable.set(accompaniment.downloadStatus)
                }
            }
            localAcp.downloadProgress = accompaniment.downloadProgress
            localAcp.downloadProgressObservable.set(accompaniment.downloadProgress)

            localAcp.playStartTime = accompaniment.playStartTime
            localAcp.playEndTime = accompaniment.playEndTime
            localAcp.downloadStartTime = accompaniment.downloadStartTime
            localAcp.downloadEndTime = accompaniment.downloadEndTime

            // Identity, not equality: another object with the same URL is appended as a sibling,
            // while the same object is never added twice.
            if (localAcp === accompaniment) {
                alreadyInTheList = true
            }
        }

        if (!alreadyInTheList) {
            songDownloadQueue[accompaniment.zipUrl]?.add(accompaniment)
        }
    }


    /**
     * Every status change goes through here; it only delegates to updateDownloadTimes with the
     * same arguments.
     */
    private fun notifyStatusChanged(accompaniment: HomeAccompanimentInfo, result: Int = 0, message: String? = null, isCachingItem: Boolean) {
        updateDownloadTimes(accompaniment, result, message, isCachingItem)
    }

    private fun updateDownloadTimes(accompaniment: HomeAccompanimentInfo, result: Int = 0, message: String? = null, isCachingItem: Boolean) {
        // The caching path reads cachingDownloadStatus and the normal path reads downloadStatus,
        // but both share the same time fields.
        val status = if (isCachingItem) {
            accompaniment.cachingDownloadStatus
        } else {
            accompaniment.downloadStatus
        }
        when (status) {
            // Opens a timing window only if none is open, so repeated 83 calls keep the first
            // start time.
            83 -> {
                if (accompaniment.downloadStartTime == 0L) {
                    accompaniment.downloadStartTime = System.currentTimeMillis()
                }
            }

            84 -> {
                // A pause with no recorded start sets start to now, so this window adds about zero
                // ms instead of a huge span since epoch.
                if (accompaniment.downloadStartTime == 0L) {
                    // for error report
                    KLog.error(TAG, "SONG_DOWNLOAD_STATUS_PAUSE downloadStartTime error")
                    accompaniment.downloadStartTime = System.currentTimeMillis()
                }
                accompaniment.downloadEndTime = System.currentTimeMillis()
                // Example: start 1000, pause at 4000 adds 3000 ms; reportCriticalStatus then
                // zeroes all three fields, so each report covers only the window just closed.
                accompaniment.downloadTimeAccumulation += accompaniment.downloadEndTime - accompaniment.downloadStartTime

                reportCriticalStatus(accompaniment, result, message, isCachingItem)
            }

            // Finish and error close the window just as pause does; 81, 82 and any other status
            // fall through with no effect.
            87, 86 -> {
                if (accompaniment.downloadStartTime == 0L) {
                    // for error report
                    KLog.error(TAG, "SONG_DOWNLOAD_STATUS_FINISH/ERROR downloadStartTime error")
                    accompaniment.downloadStartTime = System.currentTimeMillis()
                }
                accompaniment.downloadEndTime = System.currentTimeMillis()
                accompaniment.downloadTimeAccumulation += accompaniment.downloadEndTime - accompaniment.downloadStartTime
                // Whole seconds by integer division, e.g. 3500 ms is logged as 3.
                KLog.debug(TAG, "Song Download Finish/Error TimeAccumulation %d", accompaniment.downloadTimeAccumulation / 1000)

                reportCriticalStatus(accompaniment, result, message, isCachingItem)
            }
        }
    }


    private fun reportCriticalStatus(accompaniment: HomeAccompanimentInfo, result: Int, message: String?, isCachingItem: Boolean) {
        val status = if (isCachingItem) {
            accompaniment.cachingDownloadStatus
        } else {
            accompaniment.downloadStatus
        }
        // Finished maps to 1 and paused to 2; error 86 and any other status map to 0.
        val statusForReport = when (status) {
            87 -> 1
            84 -> 2
            else -> 0
        }

        // Duration is sent in whole seconds, a null message becomes an empty string, and key6 is 1
        // for the caching path, 2 otherwise.
        val params = mapOf(
            "key1" to accompaniment.acpId.toString(),
            "key2" to statusForReport.toString(),
            "key3" to (accompaniment.downloadTimeAccumulation / 1000).toString(),
            "key4" to result.toString(),
            "key5" to (message ?: ""),
            "key6" to if (isCachingItem) "1" else "2"
        )
        HiidoReporter.reportEvent("7001", "0003", params)

        // Zeroing the start time lets the next 83 open a fresh window, because that branch checks
        // for zero.
        accompaniment.downloadStartTime = 0
        accompaniment.downloadEndTime = 0
        accompaniment.downloadTimeAccumulation = 0

        KLog.info(TAG, "accompaniment download critical status report, acpId:" + accompaniment.acpId + ", " +
                "code=$result, message=$message, isCachingItem=$isCachingItem")
    }

    @Synchronized
    private fun removeFromQueue(accompaniment: HomeAccompanimentInfo) {
        // Drops the whole list for the URL, so every sibling sharing the zip leaves the queue at
        // once.
        songDownloadQueue.remove(accompaniment.zipUrl)

        // The marker event fires whenever the map is empty after the removal, including when the
        // URL was absent and the map was already empty.
        if (songDownloadQueue.isEmpty()) {
            EventBus.post(ISongDownloadService.AccompanimentDownloadMarkerEvent())
        }
    }

    @Synchronized
    private fun removeInvalidItems(accompaniment: HomeAccompanimentInfo) {
        // Used on pause to prune siblings whose isValid is false; the key stays even if every item
        // is removed, and attachToQueue then treats the URL as not queued because it checks for
        // empty.
        val duplicateList = songDownloadQueue[accompaniment.zipUrl]
        if (duplicateList.isNullOrEmpty()) {
            return
        }

        // An explicit iterator lets items be removed during the walk without
        // ConcurrentModificationException.
        val iterator = duplicateList.iterator()
        while (iterator.hasNext()) {
            val current = iterator.next()
            if (current.isValid) {
                continue
            } else {
                iterator.remove()
            }
        }
    }


    /**
     * Returns true when the URL has a non-empty list; the item is then joined to it once, by
     * identity, and if newly added takes status and progress from the first queued item. It has no
     * lock of its own, and its callers are the synchronized syncAcpStatus overloads.
     */
    private fun attachToQueue(accompaniment: HomeAccompanimentInfo): Boolean {
        val dis = songDownloadQueue[accompaniment.zipUrl]
        if (dis.isNullOrEmpty()) {
            return false
        }

        //先尝试和队列中的卡片同步状态，能同步的最简单
        val alreadyInDownload = dis.any { it === accompaniment }
        if (!alreadyInDownload) {
            dis.add(accompaniment)
            //以最先加入队列的为准
            val acpInQueue = dis[0]
            if (acpInQueue != null) {
                accompaniment.downloadStatus = acpInQueue.downloadStatus
                // Observable values may be null, so 81 and 0 are used as defaults; the plain
                // fields are copied as they are.
                accompaniment.downloadStatusObservable.set(acpInQueue.downloadStatusObservable.get() ?: 81)
                accompaniment.downloadProgress = acpInQueue.downloadProgress
                accompaniment.downloadProgressObservable.set(acpInQueue.downloadProgressObservable.get() ?: 0)
            }
        }
        return true
    }


    /**
     * Fallback for items with no queue list: copies status and progress from the database snapshot
     * by acpId; an unknown id leaves the item unchanged.
     */
    private fun copyStatusFromMap(accompaniment: HomeAccompanimentInfo) {
        val existing = accompanimentsById[accompaniment.acpId]
        if (existing != null) {
            accompaniment.downloadStatus = existing.downloadStatus
            accompaniment.downloadStatusObservable.set(existing.downloadStatus)
            accompaniment.downloadProgress = existing.downloadProgress
            accompaniment.downloadProgressObservable.set(existing.downloadProgress)
        }
    }


    @Synchronized
    override fun syncAcpStatus(accompaniment: HomeAccompanimentInfo, fallBackToDatabase: Boolean) {
        @Suppress("LiftReturnOrAssignment")
        if (fallBackToDatabase) {
            if (attachToQueue(accompaniment).not()) {
                copyStatusFromMap(accompaniment)
            }
        } else {
            attachToQueue(accompaniment)
        }
    }

    @Synchronized
    override fun syncAcpStatus(accompanimentList: List<HomeAccompanimentInfo>, fallBackToDatabase: Boolean) {
        accompanimentList.forEach {
            @Suppress("LiftReturnOrAssignment")
            if (fallBackToDatabase) {
                if (attachToQueue(it).not()) {
                    copyStatusFromMap(it)
                }
            } else {
                attachToQueue(it)
            }
        }
    }


    /**
     * Queries and writes the repository, so callers run it inside TaskExecutor tasks or their
     * callbacks. The caching path touches only the database; the normal path merges into the
     * queue, prunes it by status, then upserts.
     */
    private fun updateItemInDataBaseAndQueue(accompaniment: HomeAccompanimentInfo, fromCaching: Boolean = false, shouldAddToDownloadQueue: Boolean = true) {
        KLog.debug(TAG, "updateItemInDataBaseAndQueue start accompaniment downloadStatus:" + accompaniment.downloadStatus)

        // Caching items are stored but never enqueued; a new row also posts the caching insert
        // event.
        if (fromCaching) {
            val query = HomeAccompanimentRepo.queryById(accompaniment.acpId)
            if (query != null) {
                // update item
                HomeAccompanimentRepo.updateAll(accompaniment)
            } else {
                accompaniment.insertTime = System.currentTimeMillis()
                HomeAccompanimentRepo.insertAll(accompaniment)

                EventBus.post(ISongDownloadService.AccompanimentCachingInsertEvent(accompaniment))
            }
        } else {
            // False only from the 82-to-83 transition in onDownloadEvent, where the item was taken
            // from the queue already.
            if (shouldAddToDownloadQueue) {
                enqueueDownload(accompaniment)
            }

            when {
                // Removal runs after the merge above, so a finished item never lingers in the
                // queue; a pause only prunes invalid siblings.
                accompaniment.downloadStatus == 87 -> {
                    removeFromQueue(accompaniment)
                }
                accompaniment.downloadStatus == 84 -> {
                    removeInvalidItems(accompaniment)
                }
            }

            // Upsert by acpId: an existing row is updated, and a new row gets an insertTime before
            // insert.
            val query = HomeAccompanimentRepo.queryById(accompaniment.acpId)
            if (query != null) {
                // update item
                HomeAccompanimentRepo.updateAll(accompaniment)

                // Status 82 posts the insert event on both branches; the placeholder event follows
                // only when the row is new.
                if (accompaniment.downloadStatus == 82) {
                    EventBus.post(ISongDownloadService.AccompanimentDownloadInsertEvent(accompaniment))
                }
            } else {
                accompaniment.insertTime = System.currentTimeMillis()
                HomeAccompanimentRepo.insertAll(accompaniment)

                if (accompaniment.downloadStatus == 82) {
                    EventBus.post(ISongDownloadService.AccompanimentDownloadInsertEvent(accompaniment))
                    EventBus.post(ISongDownloadService.AccompanimentDownloadPlaceholderEvent())
                }
            }
        }

        KLog.debug(TAG, "updateItemInDataBaseAndQueue end accompaniment downloadStatus:" + accompaniment.downloadStatus)
    }

    /**
     * Records a caching item whose zip already exists, with no download: an upsert on a task,
     * posting the caching insert event only when a new row is inserted.
     */
    override fun updateCachingItemInDatabaseWhenZipExisted(accompanimentInfo: HomeAccompanimentInfo) {
        TaskExecutor.runTask {
            val itemInDb = HomeAccompanimentRepo.queryById(accompanimentInfo.acpId)
            if (itemInDb != null && itemInDb.acpId == accompanimentInfo.acpId) {
                // only update the database item
                HomeAccompanimentRepo.updateAll(accompanimentInfo)
            } else {
                accompanimentInfo.insertTime = System.currentTimeMillis()
                HomeAccompanimentRepo.insertAll(accompanimentInfo)

                EventBus.post(ISongDownloadService.AccompanimentCachingInsertEvent(accompanimentInfo))
            }
        }
        .run()
    }



    override fun startDownload(accompaniment: HomeAccompanimentInfo) {
        KLog.info(TAG, "startDownload accompaniment:" + accompaniment)
        // Status 82 and both paths are set before persisting, so the stored row and the queued
        // copy carry them.
        accompaniment.downloadStatus = 82
        accompaniment.downloadStatusObservable.set(82)
        accompaniment.zipPath = SongFileUtils.getZipPath(accompaniment)
        accompaniment.unzipPath = SongFileUtils.getUnZipPath(accompaniment)

        // Status 82 has no timing branch, so nothing is recorded yet; timing starts when progress
        // moves the item to 83.
        notifyStatusChanged(accompaniment, 0, null, false)

        // Persist and enqueue on CommonPool; both callbacks run on CommonPool too, so the file and
        // MD5 checks stay off the main thread.
        TaskExecutor.runTask { updateItemInDataBaseAndQueue(accompaniment, false, true) }
            .onResponse {
                // A null download directory means storage is unreachable: toast on the UI context,
                // post an error, mark 86 with result 13, and persist that state.
                if (BasicConfig.getInstance().getLorvenorSubDir(".Download") == null) {
                    TaskExecutor.runTask { ToastUtils.show("cannot access external storage") }
                        .taskContext(UI)
                        .run()

                    EventBus.post(ISongDownloadService.AccompanimentDownloadErrorEvent(accompaniment.zipUrl,
                            "cannot access external storage"))

                    accompaniment.downloadStatus = 86
                    accompaniment.downloadStatusObservable.set(86)
                    notifyStatusChanged(accompaniment, 13, null, false)

                    updateItemInDataBaseAndQueue(accompaniment, false, true)
                    return@onResponse
                }

                // fast path - check the files avaliable or not.
                run {
                    val unzipDir = File(accompaniment.unzipPath)
                    // First shortcut: if the value getPathAfterUnderscore takes from the unzip
                    // path equals the expected zip MD5 and the music data checks valid, the item
                    // counts as already downloaded.
                    if (unzipDir.exists() && unzipDir.isDirectory) {
                        val unzipMd5 = SongFileUtils.getPathAfterUnderscore(accompaniment.unzipPath)
                        if (!TextUtils.isEmpty(unzipMd5) && unzipMd5 == accompaniment.zipMd5 && SongFileUtils.isMusicDataValid(accompaniment)) {
                            markDownloadFinished(accompaniment, false)
                            return@onResponse
                        }
                    }

                    // Second shortcut: an existing zip whose MD5 matches is also treated as
                    // finished; it is not unzipped here.
                    val zipFile = File(accompaniment.zipPath)
                    if (zipFile.isFile && zipFile.exists()) {
                        val md5 = MD5Utils.getFileMd5(accompaniment.zipPath)
                        if (md5 == accompaniment.zipMd5) {
                            markDownloadFinished(accompaniment, false)
                            return@onResponse
                        }
                    }
                }

                // Neither shortcut applied, so the real download starts on the normal, non-caching
                // priorities.
                EventBus.post(ISongDownloadService.AccompanimentDownloadStartEvent(accompaniment.zipUrl))
                startDownloadTask(accompaniment, false)
            }
            .onError { e ->
                KLog.error(TAG, "update database error, e =", e, e?.message)

                // Persisting failed: post an error, mark 86 with result 14, then run the same
                // persist again from this callback.
                EventBus.post(ISongDownloadService.AccompanimentDownloadErrorEvent(accompaniment.zipUrl,
                    TAG + " : update database error"))

                accompaniment.downloadStatus = 86
                accompaniment.downloadStatusObservable.set(86)
                accompaniment.shouldAddToDownloadQueue = false

                notifyStatusChanged(accompaniment, 14, e?.message, false)
                updateItemInDataBaseAndQueue(accompaniment, false, true)
            }
            .responseContext(CommonPool)
            .errorContext(CommonPool)
            .taskContext(CommonPool)
            .run()
    }

    /**
     * Used by both shortcuts: sets 87, posts finish, closes timing and reports, then persists;
     * because the status is 87, the persist drops the URL from the queue.
     */
    private fun markDownloadFinished(accompaniment: HomeAccompanimentInfo, ifCachingSong: Boolean) {
        accompaniment.downloadStatus = 87
        accompaniment.downloadStatusObservable.set(87)
        EventBus.post(ISongDownloadService.AccompanimentDownloadFinishEvent(accompaniment.zipUrl))
        notifyStatusChanged(accompaniment, 0, null, ifCachingSong)
        updateItemInDataBaseAndQueue(accompaniment, false, true)
    }

    /**
     * Secondary progress stream for the caching item's downloadKey; null when nothing is being
     * cached or the download service is absent.
     */
    override fun getOriginalProgress(): Observable<DownloadFileInfo>? {
        val caching = cachingAccompaniment
        return if (caching != null) {
            ServiceLocator.getService(IDownloadService::class.java)
                    ?.getSecondaryObservable(caching.downloadKey)
        } else {
            null
        }
    }

    /**
     * Downloads only the caching item's original song, at priority 9, into song.<ext> under its
     * unzip path; null when there is no caching item, no song URL or no service.
     */
    override fun onlyDownloadOriginalSong(): Observable<DownloadFileInfo>? {
        val accompaniment = cachingAccompaniment
        return if (accompaniment != null) {
            /*song task*/
            val songTask: DownloadInfo?  = when {
                accompaniment.originalSongDownloadUrl.isNotEmpty() -> {
                    val ext = SongFileUtils.getSupportedExtension(accompaniment.originalSongDownloadUrl)
                    DownloadInfo(accompaniment.originalSongDownloadUrl, "${accompaniment.unzipPath}/song.$ext")
                }
                else -> null
            }
            if (songTask == null) {
                null
            } else {
                songTask.priority = 9
                val call = ServiceLocator.getService(IDownloadService::class.java)
                call?.download(accompaniment.downloadKey, listOf(songTask))
            }
        } else {
            null
        }
    }

    /**
     * Start download the zip file and the original song of the given [info].
     *
     * @param info
     * @param isCachingItem
     */
    private fun startDownloadTask(info: HomeAccompanimentInfo, isCachingItem: Boolean) {
        /*zip task*/
        val zipTask = DownloadInfo(info.zipUrl, info.zipPath)

        /*song task*/
        val songTask: DownloadInfo?  = when {
            // A song task is built only when a song URL exists; its file lands inside the unzip
            // directory, not beside the zip.
            info.originalSongDownloadUrl.isNotEmpty() -> {
                val ext = SongFileUtils.getSupportedExtension(info.originalSongDownloadUrl)
                DownloadInfo(info.originalSongDownloadUrl, "${info.unzipPath}/song.$ext")
            }
            else -> null
        }

        // Caching raises both tasks to 9, the value startCurrentCaching also switches a running
        // task to; cancelCurrentCaching later lowers it to 3.
        if (isCachingItem) {
            zipTask.priority = 9
            songTask?.priority = 9
        } else {
            zipTask.priority = 5
            songTask?.priority = 3
        }

        // Progress is routed to onDownloadEvent by zip URL, errors to handleDownloadError, and
        // completion to finishDownloadAsync. If the service is missing, nothing starts and the
        // status stays at what was set before.
        ServiceLocator.getService(IDownloadService::class.java)
                ?.download(info.downloadKey,
                        listOf(zipTask),
                        songTask)
                ?.subscribe({ fileInfo -> onDownloadEvent(info.zipUrl, fileInfo) },
                        { e ->
                            handleDownloadError(info, DownloadException.fromThrowable(e), isCachingItem)
                        },
                        {
                            finishDownloadAsync(info, info.zipUrl, isCachingItem)
                        })
    }


    override fun cancelDownload(accompaniment: HomeAccompanimentInfo) {
        KLog.info(TAG, "cancelDownload accompaniment:" + accompaniment)

        // Pause is set and reported before persisting, so the timing window closes at the moment
        // cancelDownload is called.
        accompaniment.downloadStatus = 84
        accompaniment.downloadStatusObservable.set(84)
        notifyStatusChanged(accompaniment, 0, null, false)

        // The persist prunes invalid siblings for this URL, and the network task is cancelled only
        // after it succeeds; on failure the item is marked 86 with result 6 and cancelDownloadTask
        // is not called.
        TaskExecutor.runTask { updateItemInDataBaseAndQueue(accompaniment, false, true) }
                .onResponse {
                    KLog.info(TAG, "cancelDownload onResponse accompaniment downloadStatus:" + accompaniment.downloadStatus)
                    ServiceLocator.getService(IDownloadService::class.java)
                            ?.cancelDownloadTask(accompaniment.downloadKey)
                }
                .onError { e ->
                    KLog.error(TAG, "update database error, e =", e, e?.message)

                    EventBus.post(ISongDownloadService.AccompanimentDownloadErrorEvent(accompaniment.zipUrl, "update database error"))

                    accompaniment.downloadStatus = 86
                    accompaniment.downloadStatusObservable.set(86)

                    notifyStatusChanged(accompaniment, 6, "database error", false)
                    updateItemInDataBaseAndQueue(accompaniment, false, true)
                }
                .responseContext(CommonPool)
                .errorContext(CommonPool)
                .taskContext(CommonPool)
                .run()
    }

    override fun startCurrentCaching(accompaniment: HomeAccompanimentInfo) {
        KLog.info(TAG, "startCurrentCaching accompaniment:" + accompaniment)
        // The caching session uses its own status field: cachingDownloadStatus becomes 82 while
        // downloadStatus is set back to 81.
        accompaniment.cachingDownloadStatus = 82
        accompaniment.downloadStatus = 81

        accompaniment.zipPath = SongFileUtils.getZipPath(accompaniment)
        accompaniment.unzipPath = SongFileUtils.getUnZipPath(accompaniment)

        // Set before the download starts so onDownloadEvent can match callbacks to this item by
        // zip URL.
        cachingAccompaniment = accompaniment

        notifyStatusChanged(accompaniment, 0, "", true)

        // Persisted through the caching branch, which skips the queue; the task has no error
        // handler, and the code below runs without waiting for it.
        TaskExecutor.runTask { updateItemInDataBaseAndQueue(accompaniment, true, true) }
                .run()

        EventBus.post(ISongDownloadService.AccompanimentDownloadStartEvent(accompaniment.zipUrl))

        // A running download for the key has its priority raised to 9 instead of starting a second
        // task; a missing service gives null, which counts as not downloading.
        val isDownloading = ServiceLocator.getService(IDownloadService::class.java)
                ?.isDownloading(accompaniment.downloadKey)
        if (isDownloading == true) {
            ServiceLocator.getService(IDownloadService::class.java)
                    ?.changeTaskPriority(accompaniment.downloadKey, 9)
        } else {
            startDownloadTask(accompaniment, true)
        }
    }

    override fun cancelCurrentCaching(accompaniment: HomeAccompanimentInfo) {
        KLog.info(TAG, "cancelCurrentCaching accompaniment:" + accompaniment)
        // Clearing the field stops onDownloadEvent from updating this item as the caching one; the
        // task is lowered to priority 3 rather than cancelled, and the caching status is left as
        // it is.
        cachingAccompaniment = null

        ServiceLocator.getService(IDownloadService::class.java)
            ?.changeTaskPriority(accompaniment.downloadKey, 3)

    }

    @WorkerThread
    @Throws(Exception::class)
    override fun deleteDownload(accompaniment: HomeAccompanimentInfo) {
        KLog.info(TAG, "deleteDownload accompaniment:" + accompaniment)
        // Cancels the task, deletes the row, and drops the URL's whole queue list, then deletes
        // the zip's _tmp sibling, the zip and the unzip path. Exceptions from these calls reach
        // the caller.
        ServiceLocator.getService(IDownloadService::class.java)
                ?.cancelDownloadTask(accompaniment.downloadKey)
        HomeAccompanimentRepo.deleteAll(accompaniment)
        removeFromQueue(accompaniment)

        FileUtil.deleteFile(File(accompaniment.zipPath + "_tmp"))
        FileUtil.deleteFile(accompaniment.zipPath)
        FileUtil.deleteFile(accompaniment.unzipPath)

        // 删除该伴奏的其他相关文件
        BasicConfig.getInstance().getLorvenorSubDir(".Download")?.let { path ->
            val fileList: Array<File> = File(path).listFiles { _, name -> name.startsWith(accompaniment.acpId.toString() + "_") }
            // Also deletes every file in the download directory whose name starts with the acpId
            // followed by an underscore.
            fileList.forEach { FileUtil.deleteFile(it) }
        }
    }

    @WorkerThread
    @Throws(Exception::class)
    override fun deleteDownload(accompanimentList: List<HomeAccompanimentInfo>) {
        KLog.info(TAG, "deleteDownload accompanimentList:" + accompanimentList)
        // Deletes one item at a time; an exception stops the loop and leaves the later items
        // untouched.
        accompanimentList.forEach(this::deleteDownload)
    }


    /**
     * Runs for each progress emission. Only the first queued item for the URL is updated directly,
     * and enqueueDownload then copies its state to siblings. The caching item is handled
     * separately because startCurrentCaching does not enqueue it.
     */
    fun onDownloadEvent(downloadUrl: String, fileInfo: DownloadFileInfo) {
        if (songDownloadQueue.containsKey(downloadUrl)) {
            val accompanimentInfoList = songDownloadQueue[downloadUrl]
            if (accompanimentInfoList == null) {
                KLog.error(TAG, "download event dispatch, url : %s, accompanimentInfoList = null", null, downloadUrl)
                return
            }
            if (accompanimentInfoList.isEmpty()) {
                KLog.error(TAG, "download event dispatch, url : %s, accompanimentInfoList is empty", null, downloadUrl)
                return
            }

            val oneAcpItem = accompanimentInfoList[0]
            if (oneAcpItem == null) {
                KLog.error(TAG, "download event dispatch, url : %s, oneAcpItem = null", null, downloadUrl)
                return
            }

            /* Transform the status */
            if (oneAcpItem.downloadStatus == 82 &&
                    fileInfo.progress > 0) {
                // Any progress above zero moves 82 to 83, opening the timing window, and persists
                // without re-enqueueing; a database failure posts an event, but the in-memory
                // status stays 83.
                oneAcpItem.downloadStatus = 83
                oneAcpItem.downloadStatusObservable.set(83)

                updateDownloadTimes(oneAcpItem, 0, null, false)

                TaskExecutor.runTask { updateItemInDataBaseAndQueue(oneAcpItem, false, false) }
                        .onError { EventBus.post(ISongDownloadService.AccompanimentDownloadDatabaseErrorEvent(oneAcpItem.zipUrl, "update database error")) }
                        .run()
            }

            /* Update the progress */
            if (fileInfo.progress in 1..99) {
                // Only 1 to 99 is published here; 100 is set by handleDownloadFinish after a
                // successful unzip.
                oneAcpItem.downloadProgress = fileInfo.progress
                oneAcpItem.downloadProgressObservable.set(fileInfo.progress)
                enqueueDownload(oneAcpItem)
                EventBus.post(ISongDownloadService.AccompanimentDownloadProgressEvent(oneAcpItem.zipUrl, fileInfo.progress))
            }
        }

        // The caching item is re-read on each access because another thread may clear it; the ?:
        // fallback passes a blank item if it became null between reads.
        if (cachingAccompaniment != null && cachingAccompaniment?.zipUrl == downloadUrl) {
            if (cachingAccompaniment?.cachingDownloadStatus == 82 &&
                    fileInfo.progress > 0) {
                cachingAccompaniment?.cachingDownloadStatus = 83
                updateDownloadTimes(cachingAccompaniment ?: HomeAccompanimentInfo(), 0, "", true)
            }

            if (fileInfo.progress in 1..99) {
                // For the caching item, progress goes to the plain field and the event only, not
                // to the observable.
                cachingAccompaniment?.downloadProgress = fileInfo.progress
                EventBus.post(ISongDownloadService.AccompanimentDownloadProgressEvent(downloadUrl, fileInfo.progress))
            }
        }
    }


    private fun finishDownloadAsync(info: HomeAccompanimentInfo, url: String, ifCachingSong: Boolean) {

        // Runs verification and unzip on a task, and the result code of 0, 11 or 12 goes into the
        // report. An exception posts a database error event and goes to handleDownloadError, which
        // marks 86.
        TaskExecutor.runTask {
            val result = handleDownloadFinish(info, url)
            notifyStatusChanged(info, result, "", ifCachingSong)
        }
                .onResponse {
                }
                .onError { e ->
                    EventBus.post(ISongDownloadService.AccompanimentDownloadDatabaseErrorEvent(info.zipUrl, "update database error"))
                    handleDownloadError(info, DownloadException.fromThrowable(e ?: Exception("download finish error")), ifCachingSong)
                }
                .run()
    }

    /**
     * @return Result code for state report.
     */
    private fun handleDownloadFinish(info: HomeAccompanimentInfo, url: String): Int {
        var result = 0

        // MD5 mismatch: both statuses become 86 with result 11, and the zip file is kept.
        if (MD5Utils.getFileMd5(info.zipPath) != info.zipMd5) {
            KLog.error(TAG, "downloadFinsh url:" + url + " acp resource zip md5 error")
            info.downloadStatus = 86
            info.cachingDownloadStatus = 86

            info.downloadStatusObservable.set(86)

            EventBus.post(ISongDownloadService.AccompanimentDownloadErrorEvent(info.zipUrl, "acp resource zip md5 error"))
            result = 11
        } else {
            val count = FileUtil.unzip(info.zipPath, info.unzipPath)
            // An unzip count of zero or less counts as failure, with result 12.
            if (count <= 0) {
                KLog.error(TAG, "downloadFinsh url:" + url + " unzip error")
                info.downloadStatus = 86
                info.cachingDownloadStatus = 86

                info.downloadStatusObservable.set(86)
                EventBus.post(ISongDownloadService.AccompanimentDownloadErrorEvent(info.zipUrl, "unzip error"))
                result = 12
            } else {
                // normal path
                info.downloadStatus = 87
                info.cachingDownloadStatus = 87

                info.downloadStatusObservable.set(87)
                EventBus.post(ISongDownloadService.AccompanimentDownloadFinishEvent(info.zipUrl))
                // The zip is deleted only after a successful unzip; a later startDownload can then
                // take the unzip-directory shortcut if its checks pass.
                FileUtil.deleteFile(info.zipPath)
                info.downloadProgress = 100
                info.downloadProgressObservable.set(info.downloadProgress)
            }
        }

        // Persisted for all three outcomes: 87 removes the URL from the queue, while 86 leaves the
        // list in place.
        updateItemInDataBaseAndQueue(info, false, true)
        return result
    }

    private fun handleDownloadError(info: HomeAccompanimentInfo, e: DownloadException, ifCachingSong: Boolean) {
        KLog.error(TAG, "downloadError event, url : %s, song resource download error", e, info.acpId)
        EventBus.post(ISongDownloadService.AccompanimentDownloadErrorEvent(info.zipUrl, "song resource download error"))

        info.downloadStatus = 86
        info.downloadStatusObservable.set(86)
        // cachingDownloadStatus changes only on the caching path, so the timing and the report
        // below read the field that matches ifCachingSong.
        if (ifCachingSong) {
            info.cachingDownloadStatus = 86
        }

        notifyStatusChanged(info, e.code, e.message, ifCachingSong)
        // The persist runs on its own task; a failure only posts a database error event, and the
        // in-memory status stays 86.
        TaskExecutor.runTask { updateItemInDataBaseAndQueue(info, false, true) }
                .onError { e -> EventBus.post(ISongDownloadService.AccompanimentDownloadDatabaseErrorEvent(info.zipUrl, "update database error")) }
                .run()
    }

}
