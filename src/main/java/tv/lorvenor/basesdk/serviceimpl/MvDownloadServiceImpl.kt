/*
 * Runs MV downloads and keeps every in-memory MvInfo copy of the same MV in step. startDownload
 * sets the file paths and marks the MV started. A background task then MD5-checks the files
 * already on disk, and downloadFiles passes the rest to IDownloadService, turning its progress,
 * error and completion callbacks into status updates through updateDownloadStatus. Those updates
 * share mvDownloadQueue, a map from mvId to all MvInfo instances seen for that MV. Each update is
 * also written to the database on the HandlerThread that init starts, so init must run first or
 * those writes are dropped. EventBus events are posted on start, error and finish.
 */
package tv.lorvenor.basesdk.serviceimpl

import android.os.Handler
import android.os.HandlerThread
import android.support.annotation.WorkerThread
import android.support.v4.util.ArrayMap
import io.reactivex.Observable
import java.io.File
import java.util.Collections
import java.util.LinkedList
import tv.athena.annotations.TypeMarker
import tv.athena.core.event.bus.EventBus
import tv.athena.core.service.IServiceCore
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.athena.util.AppContext
import tv.athena.util.taskexecutor.TaskExecutor
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.basesdk.api.a.FileUtil
import tv.lorvenor.basesdk.api.a.MD5Utils
import tv.lorvenor.basesdk.download.DownloadException
import tv.lorvenor.basesdk.kpi.IMvDownloadService
import tv.lorvenor.basesdk.kpi.download.DownloadFileInfo
import tv.lorvenor.basesdk.kpi.download.DownloadInfo
import tv.lorvenor.basesdk.kpi.download.IDownloadService
import tv.lorvenor.main.bean.MvInfo
import tv.lorvenor.main.db.AppDatabaseBuilder
import tv.lorvenor.main.kpi.SongFileUtils

@TypeMarker
class MvDownloadServiceImpl : IMvDownloadService, IServiceCore {

    companion object {
        /**
         * Log tag for this service; other code can read it but only this class can change it.
         */
        var tag = "MvDownloadService"
            private set
    }

    /**
     * Until this runs, handler is null and the database writes posted from updateItemInQueue are
     * skipped.
     */
    override fun init() {
        EventBus.register(this)
        handlerThread = HandlerThread("MV_DATABASE")
        handlerThread?.start()
        handler = Handler(handlerThread?.looper)
    }

    /**
     * 加入待下载队列, 并同步同一MV的下载状态
     */
    private fun updateQueue(mvInfo: MvInfo) {
        // Copies this MvInfo's progress and timestamps onto every instance registered for the same
        // mvId, then adds it if absent. For example, two instances for mvId 5 both get progress 40
        // when one of them reports 40.
        var skip = false
        if (mvDownloadQueue[mvInfo.mvId] == null) {
            mvDownloadQueue[mvInfo.mvId] = ArrayList()
        }
        val list = mvDownloadQueue[mvInfo.mvId]
        list?.forEach {
            // The status is copied only when it is above 81; lower values propagate progress and
            // times but leave each instance's status as it was.
            if (mvInfo.downloadStatus > 81) {
                it.downloadStatus = mvInfo.downloadStatus
                it.downloadStatusObservable.set(mvInfo.downloadStatus)
            }
            it.downloadProgress = mvInfo.downloadProgress
            it.downloadProgressObservable.set(mvInfo.downloadProgress)
            it.downloadStartTime = mvInfo.downloadStartTime
            it.downloadEndTime = mvInfo.downloadEndTime
            // Compares by identity, so distinct objects with the same mvId are all kept in the
            // list.
            if (it === mvInfo) {
                skip = true
            }
        }
        if (!skip) {
            list?.add(mvInfo)
        }
    }

    /**
     * 下载完成或删除时, 从队列移除
     */
    @Synchronized
    private fun removeFromQueue(mvInfo: MvInfo) {
        // Drops the whole list for this mvId, not only the given instance.
        mvDownloadQueue.remove(mvInfo.mvId)
    }

    /**
     * 取消下载时, 移除无效, 留下有效
     */
    @Synchronized
    private fun removeInvalidFromQueue(mvInfo: MvInfo) {
        // Keeps the mvId entry in the map even when every instance is pruned and the list is left
        // empty.
        mvDownloadQueue[mvInfo.mvId]?.let {
            if (it.isNotEmpty()) {
                val itr = it.iterator()
                while (itr.hasNext()) {
                    val rt = itr.next()
                    if (!rt.isValid) {
                        itr.remove()
                    }
                }
            }
        }
    }

    /**
     * 同步MV的下载状态
     */
    private fun syncWithQueue(mvInfo: MvInfo): Boolean {
        // Returns true only when a non-empty list already exists for the mvId; both syncMvStatus
        // overloads ignore the result.
        var hasList = false
        mvDownloadQueue[mvInfo.mvId]?.let {
            if (it.isNotEmpty()) {
                hasList = true
                var skip = false
                for (rt in it) {
                    if (rt === mvInfo) {
                        skip = true
                        break
                    }
                }
                if (!skip) {
                    it.add(mvInfo)
                    // The list was non-empty before the add, so index 0 is an earlier instance
                    // whose status and progress are copied onto the newcomer.
                    val rt = it[0]
                    rt?.let { r ->
                        mvInfo.downloadStatus = r.downloadStatus
                        mvInfo.downloadStatusObservable.set(r.downloadStatus)
                        mvInfo.downloadProgress = r.downloadProgress
                        mvInfo.downloadProgressObservable.set(r.downloadProgress)
                    }
                }
            }
        }
        return hasList
    }

    /**
     * Synchronized on this service, the same lock as removeFromQueue and removeInvalidFromQueue.
     */
    @Synchronized
    override fun syncMvStatus(mvInfo: MvInfo) {
        this.syncWithQueue(mvInfo)
    }

    @Synchronized
    override fun syncMvStatus(mvInfoList: List<MvInfo>) {
        for (mvInfo in mvInfoList) {
            this.syncWithQueue(mvInfo)
        }
    }

    /**
     * Sets the previous singing MV's task to priority 3 and the new one's to 9; a null argument
     * only resets the previous one.
     */
    override fun startSing(mvInfo: MvInfo?) {
        singingMv?.let {
            ServiceLocator.getService(IDownloadService::class.java)?.changeTaskPriority(it.getDownloadKey(), 3)
        }
        mvInfo?.let {
            ServiceLocator.getService(IDownloadService::class.java)?.changeTaskPriority(it.getDownloadKey(), 9)
        }
        KLog.info(tag, "Start Sing ${singingMv?.mvId} -> ${mvInfo?.mvId}")
        singingMv = mvInfo
    }

    /**
     * Returns null when nothing is being sung or IDownloadService cannot be found.
     */
    override fun getOriginalSongObservable(): Observable<DownloadFileInfo>? {
        singingMv?.let {
            return ServiceLocator.getService(IDownloadService::class.java)?.getSecondaryObservable(it.getDownloadKey())
        }
        return null
    }

    /**
     * 更新队列, 并保存到数据库
     */
    private fun updateItemInQueue(mvInfo: MvInfo, pushToQueue: Boolean = true) {
        // Steps run in this order: optionally merge into the queue, prune the queue for status 87
        // or 84, post the insert event for 82, then persist on the database thread.
        KLog.debug(tag, "updateItemInQueue start mv downloadStatus:" + mvInfo.downloadStatus)
        if (pushToQueue) {
            this.updateQueue(mvInfo)
        }
        // After status 87 the mvId has no list, so a later syncMvStatus copies nothing onto new
        // instances.
        if (mvInfo.downloadStatus == 87) {
            this@MvDownloadServiceImpl.removeFromQueue(mvInfo)
        } else if (mvInfo.downloadStatus == 84) {
            this@MvDownloadServiceImpl.removeInvalidFromQueue(mvInfo)
        }

        if (mvInfo.downloadStatus == 82) {
            EventBus.post(IMvDownloadService.MvDownloadInsertEvent(mvInfo))
        }
        handler?.post {
            // The insert time is stamped on the database thread when the write actually runs.
            mvInfo.insertTime = System.currentTimeMillis()
            val mvDao = AppDatabaseBuilder.Companion.getInstance(AppContext.getContext()).downloadDao
            if (mvDao.queryById(mvInfo.mvId) == null) {
                val mutableList = mvDao.queryAll()
                // Keeps the table at no more than maxQueueSize rows. With exactly 100 rows, the
                // row at index 99 of queryAll is deleted before the insert, so the count stays at
                // 100.
                if (mutableList.size == maxQueueSize) {
                    mvDao.deleteAll(mutableList[maxQueueSize - 1])
                }
                mvDao.insertAll(mvInfo)
            } else {
                mvDao.updateAll(mvInfo)
            }
        }
        KLog.debug(tag, "updateItemInQueue end mv downloadStatus:" + mvInfo.downloadStatus)
    }

    /**
     * 设置下载路径和保存路径
     */
    private fun setDownloadPaths(mvInfo: MvInfo) {
        // All three files go under .MvDownload/<mvId>/, for example <dir>/42/video.mp4 for mvId
        // 42. The two audio extensions come from their selected URLs.
        mvInfo.videoPath = BasicConfig.getInstance().getLorvenorSubDir(".MvDownload") + File.separator + mvInfo.mvId + File.separator + "video.mp4"
        mvInfo.acpAudioPath = BasicConfig.getInstance().getLorvenorSubDir(".MvDownload") + File.separator + mvInfo.mvId + File.separator + "accompaniment." + SongFileUtils.getSupportedExtension(mvInfo.acpAudioSelectedUrl)
        mvInfo.oriSongAudioPath = BasicConfig.getInstance().getLorvenorSubDir(".MvDownload") + File.separator + mvInfo.mvId + File.separator + "song." + SongFileUtils.getSupportedExtension(mvInfo.oriSongAudioSelectedUrl)
    }

    /**
     * 开始下载文件
     */
    override fun startDownload(mvInfo: MvInfo) {
        KLog.info(tag, "startDownload mvInfo:" + mvInfo)
        setDownloadPaths(mvInfo)
        // Status 82 is set before the storage check, so a storage failure records
        // downloadTimeAccumulation as -1.
        updateDownloadStatus(mvInfo, 82)
        // A null subdirectory means storage is unavailable: the toast is posted to the main looper
        // and the MV fails with a storage error.
        if (BasicConfig.getInstance().getLorvenorSubDir(".Download") == null) {
            android.os.Handler(android.os.Looper.getMainLooper()).post(ExternalStorageWarning)
            updateDownloadStatus(mvInfo, 86, 0, DownloadException.storageAccessError())
            return
        }
        val lastMvFile = File(mvInfo.videoPath)
        val lastAcpFile = File(mvInfo.acpAudioPath)
        val lastOriFile = File(mvInfo.oriSongAudioPath)
        // Both list and needOriSong are filled by the async block and read in its onResult
        // callback.
        val list: MutableList<DownloadInfo> = LinkedList()
        var needOriSong: DownloadInfo? = null
        TaskExecutor.runAsync {
            // A file is fetched again when it is missing or its MD5 differs from the expected
            // value; the stale file is deleted first.
            if (!lastMvFile.exists() || MD5Utils.getFileMd5(lastMvFile) != mvInfo.videoMd5) {
                FileUtil.deleteFile(lastMvFile)
                list.add(DownloadInfo(mvInfo.videoSelectedUrl, mvInfo.videoPath, 6))
            }
            if (!lastAcpFile.exists() || MD5Utils.getFileMd5(lastAcpFile) != mvInfo.acpAudioMd5) {
                // 本地无acp，或者MV已经更新
                FileUtil.deleteFile(lastAcpFile)
                // The instrumental file derived from the accompaniment is deleted with it; for the
                // original song, musicFilePath is deleted the same way.
                FileUtil.deleteFile(mvInfo.instrumentalFilePath)
                list.add(DownloadInfo(mvInfo.acpAudioSelectedUrl, mvInfo.acpAudioPath, 6))
            }
            if (!lastOriFile.exists() || MD5Utils.getFileMd5(lastOriFile) != mvInfo.oriSongAudioMd5) {
                KLog.info(tag, "Origin Song not valid, delete??")
                FileUtil.deleteFile(lastOriFile)
                FileUtil.deleteFile(mvInfo.musicFilePath)
                // The original song is kept out of list and passed to download separately, with
                // priority 3 instead of 6.
                needOriSong = DownloadInfo(mvInfo.oriSongAudioSelectedUrl, mvInfo.oriSongAudioPath, 3)
            } else {
                needOriSong = null
            }
        }.onResult {
            downloadFiles(mvInfo, list, needOriSong)
        }.execute()
    }

    /**
     * 实际操作下载
     */
    private fun downloadFiles(mvInfo: MvInfo, list: List<DownloadInfo>, lastOriSong: DownloadInfo?) {
        // When video and accompaniment are both valid, the MV is marked finished here and only the
        // original song is downloaded, if it is not valid.
        if (list.isEmpty()) {
            // The MV is reported finished here, before any original-song download; the subscriber
            // then ignores that download's progress and completion.
            KLog.info(tag, "Mv and acp valid, notify download success")
            updateDownloadStatus(mvInfo, 87)
            if (lastOriSong == null) return
        }
        if (lastOriSong == null && list.isEmpty()) {
            KLog.info(tag, "All had downloaded, Skip")
            return
        }
        // If IDownloadService is missing, nothing is downloaded and the MV stays at status 82.
        ServiceLocator.getService(IDownloadService::class.java)
                ?.download(mvInfo.getDownloadKey(), list, lastOriSong)
                ?.doOnDispose(io.reactivex.functions.Action {
                    // Disposing the download removes every instance for this mvId from the
                    // in-memory map.
                    mvDownloadQueue.remove(mvInfo.mvId)
                    KLog.error(tag, "Download Dispose! " + mvInfo.mvId)
                })
                ?.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                ?.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                ?.subscribe({ downloadFileInfo ->
                    // With only the original song to fetch, the MV is already marked finished.
                    if (list.isEmpty()) return@subscribe
                    val progress = downloadFileInfo.progress
                    // Progress values come straight from the download service's DownloadFileInfo.
                    updateDownloadStatus(mvInfo, 83, progress)
                    updateQueue(mvInfo)
                }, { throwable ->
                    updateDownloadStatus(mvInfo, 86, 0, DownloadException.fromThrowable(throwable))
                    KLog.error(tag, "Download Error! " + mvInfo.mvId, throwable)
                }, {
                    if (list.isNotEmpty()) {
                        updateDownloadStatus(mvInfo, 87)
                    } else {
                        KLog.info(tag, "Only Download Original Song, had Notify Download Finish! Skip")
                    }
                })
    }

    /**
     * 更新MV下载状态
     * 分发事件
     */
    private fun updateDownloadStatus(mvInfo: MvInfo, downloadStatus: Int, downloadProgress: Int = 0, exception: DownloadException? = null) {
        // Only 82, 86 and 87 persist the MvInfo and post events. 83 changes memory and the queue
        // only; any other value does nothing.
        when (downloadStatus) {
            // 开始下载
            82 -> {
                mvInfo.downloadStatus = 82
                mvInfo.downloadStatusObservable.set(82)
                mvInfo.downloadProgress = 0
                mvInfo.downloadProgressObservable.set(0)
                this@MvDownloadServiceImpl.updateItemInQueue(mvInfo, false)
            }
            // 下载进度
            83 -> {
                // The start time is stamped on the first progress update, while the status is
                // still 82.
                if (mvInfo.downloadStatus == 82) {
                    mvInfo.downloadStartTime = System.currentTimeMillis()
                }
                mvInfo.downloadStatus = 83
                mvInfo.downloadProgress = downloadProgress
                mvInfo.downloadProgressObservable.set(downloadProgress)
                this@MvDownloadServiceImpl.updateQueue(mvInfo)
            }
            // 下载失败
            86 -> {
                // A failure before any progress records -1. Otherwise it records whole seconds
                // elapsed, for example a start at 10000 ms and an end at 25500 ms give 15.
                if (mvInfo.downloadStatus == 82) {
                    mvInfo.downloadTimeAccumulation = -1
                } else {
                    mvInfo.downloadEndTime = System.currentTimeMillis()
                    mvInfo.downloadTimeAccumulation = (mvInfo.downloadEndTime - mvInfo.downloadStartTime) / 1000
                }
                mvInfo.downloadStatus = 86
                mvInfo.downloadStatusObservable.set(86)
                this@MvDownloadServiceImpl.updateItemInQueue(mvInfo, false)
                // With a null exception the event carries code 9 and the message "Exception
                // Empty".
                EventBus.post(IMvDownloadService.MvDownloadErrorEvent(mvInfo, exception?.code
                        ?: 9, exception?.message ?: "Exception Empty"))
            }
            // 下载完成
            87 -> {
                // The all-files-valid path reaches here straight from 82, so its accumulation is
                // -1.
                if (mvInfo.downloadStatus == 82) {
                    mvInfo.downloadTimeAccumulation = -1
                } else {
                    mvInfo.downloadEndTime = System.currentTimeMillis()
                    mvInfo.downloadTimeAccumulation = (mvInfo.downloadEndTime - mvInfo.downloadStartTime) / 1000
                }
                mvInfo.downloadStatus = 87
                mvInfo.downloadStatusObservable.set(87)
                mvInfo.downloadProgress = 100
                mvInfo.downloadProgressObservable.set(100)
                this@MvDownloadServiceImpl.updateItemInQueue(mvInfo, false)
                EventBus.post(IMvDownloadService.MvDownloadFinishEvent(mvInfo))
            }
            else -> {
            }
        }
    }

    /**
     * 取消下载
     */
    override fun cancelDownload(mvInfo: MvInfo) {
        // Sets status 84 and persists it, which also prunes invalid instances from the queue, then
        // cancels the task.
        KLog.info(tag, "cancelDownload downloadStatus:" + mvInfo.downloadStatus)
        mvInfo.downloadStatus = 84
        mvInfo.downloadStatusObservable.set(84)
        updateItemInQueue(mvInfo, false)
        ServiceLocator.getService(IDownloadService::class.java)?.cancelDownloadTask(mvInfo.getDownloadKey())
    }

    override fun cancelAllDownloadWhenExitRoom() {
        // Copies the values before iterating, then cancels one task per mvId using the first
        // instance's key. No status or database row is changed.
        mvDownloadQueue.values.toList().forEach { item ->
            item.firstOrNull()?.let {
                ServiceLocator.getService(IDownloadService::class.java)?.cancelDownloadTask(it.getDownloadKey())
            }
        }
        mvDownloadQueue.clear()
    }

    /**
     * Same lookup as getOriginalSongObservable, but for the given MV instead of the singing one.
     */
    override fun getOriginalDownloadProgress(mvInfo: MvInfo): Observable<DownloadFileInfo>? {
        return ServiceLocator.getService(IDownloadService::class.java)?.getSecondaryObservable(mvInfo.getDownloadKey())
    }

    override fun onlyDownloadOriginalSong(mvInfo: MvInfo): Observable<DownloadFileInfo>? {
        // Returns null for an empty URL. The file is saved under unzipDirPath at priority 9, and
        // no status, queue or database change is made.
        val item = if (mvInfo.oriSongAudioSelectedUrl.isNotEmpty()) {
            val ext = SongFileUtils.getSupportedExtension(mvInfo.oriSongAudioSelectedUrl)
            DownloadInfo(mvInfo.oriSongAudioSelectedUrl, mvInfo.unzipDirPath + "/song.$ext")
        } else {
            null
        } ?: return null
        item.priority = 9
        return ServiceLocator.getService(IDownloadService::class.java)?.download(mvInfo.getDownloadKey(), listOf(item))
    }

    /**
     * 删除给定mvInfo
     */
    @WorkerThread
    @Throws(Exception::class)
    override fun deleteDownload(mvInfo: MvInfo) {
        // Cancels the task, forgets every instance for the mvId and deletes its .MvDownload
        // directory; the database row is not touched here.
        KLog.info(tag, "deleteDownload mvInfo:" + mvInfo)
        ServiceLocator.getService(IDownloadService::class.java)?.cancelDownloadTask(mvInfo.getDownloadKey())
        removeFromQueue(mvInfo)
        val dir = File(BasicConfig.getInstance().getLorvenorSubDir(".MvDownload") + File.separator + mvInfo.mvId)
        FileUtil.deleteDir(dir, true)
    }

    /**
     * 删除给定的mv列表
     */
    @WorkerThread
    @Throws(Exception::class)
    override fun deleteDownload(mvInfoList: List<MvInfo>) {
        KLog.info(tag, "deleteDownload mvInfoList:" + mvInfoList)
        // Every task is cancelled before any directory is deleted.
        for (mvInfo in mvInfoList) {
            ServiceLocator.getService(IDownloadService::class.java)?.cancelDownloadTask(mvInfo.getDownloadKey())
        }

        for (mvInfo in mvInfoList) {
            removeFromQueue(mvInfo)
            val dir = File(BasicConfig.getInstance().getLorvenorSubDir(".MvDownload") + File.separator + mvInfo.mvId)
            FileUtil.deleteDir(dir, true)
        }
    }

    /**
     * A single thread, so database writes from updateItemInQueue run one at a time in posting
     * order.
     */
    private var handlerThread: HandlerThread? = null
    private var handler: Handler? = null

    /**
     * The MV whose download priority startSing last raised.
     */
    private var singingMv: MvInfo? = null

    /**
     * Limits the database table, not the in-memory map.
     */
    private val maxQueueSize = 100

    /**
     * The synchronized wrapper locks each map operation; the lists inside are changed directly by
     * the queue helpers.
     */
    private val mvDownloadQueue: MutableMap<Long, MutableList<MvInfo>> = Collections.synchronizedMap(ArrayMap<Long, MutableList<MvInfo>>())

}
