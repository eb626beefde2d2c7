/*
 * Keeps one running download per key in an ArrayMap and hands callers the task's Observable of
 * file info. A single download becomes a DownloadItem, while a keyed download groups its main
 * items into a DownloadGroup, optionally wrapped with a secondary item. Every new task passes
 * through downloadManager, which reuses an existing task with the same URL, registers a completion
 * action that removes the entry, stores the task and then starts it. All map access holds the
 * service's monitor, both in the @Synchronized methods and in that completion action.
 */
package tv.lorvenor.basesdk.serviceimpl

import android.support.v4.util.ArrayMap
import io.reactivex.Observable
import io.reactivex.functions.Action
import java.util.ArrayList
import tv.athena.annotations.TypeMarker
import tv.athena.klog.api.KLog
import tv.lorvenor.basesdk.download.DownloadController
import tv.lorvenor.basesdk.download.DownloadDispatcherImpl
import tv.lorvenor.basesdk.download.DownloadGroup
import tv.lorvenor.basesdk.download.DownloadItem
import tv.lorvenor.basesdk.download.DownloadTask
import tv.lorvenor.basesdk.download.SecondaryDownloadTask
import tv.lorvenor.basesdk.kpi.download.DownloadFileInfo
import tv.lorvenor.basesdk.kpi.download.DownloadInfo
import tv.lorvenor.basesdk.kpi.download.IDownloadService

@TypeMarker
class DownloadService : IDownloadService {

    /**
     * Shared by every DownloadItem, group and secondary task created here.
     */
    private val downloadScheduler: DownloadController

    private val downloadTasks: ArrayMap<String, DownloadTask>


    @Synchronized
    override fun cancelDownloadTask(key: String) {
        // Only calls cancel; the map entry is not removed here, and an unknown key is ignored.
        KLog.log(TAG, "Cancel URL %s Download Task!", key)
        (downloadTasks[key])?.let {
            it.cancel()
        }

    }


    @Synchronized
    override fun download(downloadInfo: DownloadInfo): Observable<DownloadFileInfo>? {
        return downloadManager(DownloadItem(downloadInfo, downloadScheduler))
    }

    @Synchronized
    override fun download(key: String, mainInfos: List<DownloadInfo>, subInfo: DownloadInfo?): Observable<DownloadFileInfo>? {
        // A task already stored under key wins, and the new infos are ignored.
        val task = downloadTasks[key]
        if (task != null) {
            return task.getResult()
        } else if (subInfo == null && mainInfos.isEmpty()) {
            throw java.lang.IllegalArgumentException("Download Info Not Allow Empty!")
        } else {
            val downloadItems = ArrayList<DownloadItem>()
            mainInfos.forEach { downloadItems.add(DownloadItem(it, downloadScheduler)) }
            val downloadGroup = DownloadGroup(key, downloadItems, downloadScheduler)
            val downloadTask = if (subInfo != null) {
                SecondaryDownloadTask(downloadGroup, DownloadItem(subInfo, downloadScheduler), downloadScheduler)
            } else {
                downloadGroup
            }
            KLog.log(TAG, "add Download")
            return downloadManager(downloadTask)
        }
    }

    @Synchronized
    override fun getSecondaryObservable(key: String): Observable<DownloadFileInfo>? {
        val task = downloadTasks[key]
        // Null for an unknown key and for a task without a secondary item.
        return if (task is SecondaryDownloadTask) {
            task.getSecondaryObservable()
        } else {
            null
        }
    }

    private fun downloadManager(task: DownloadTask): Observable<DownloadFileInfo>? {
        // Deduplicates by getUrl(): a second request for a running URL returns the existing
        // result, and the new task is never started.
        val downloadTask = downloadTasks[task.getUrl()]
        if (downloadTask != null) {
            return downloadTask.getResult()
        }
        // Drops the task from the running map once it is done
        task.setDisposable(Action {
            KLog.log(TAG, "Key %s Download Task doOnDone!", task.getUrl())
            // Locks the same monitor as the @Synchronized methods, since this action can run
            // outside them.
            synchronized(this@DownloadService) {
                downloadTasks.remove(task.getUrl())
            }
        })
        // Stored before download() so that a completion firing during that call finds and removes
        // the entry instead of leaving it behind.
        downloadTasks[task.getUrl()] = task
        return task.download()
    }

    @Synchronized
    override fun changeTaskPriority(key: String, priority: Int) {
        val task = downloadTasks[key]
        if (task != null) {
            task.setPriority(priority)
            KLog.log(TAG, "Change Key $key Priority!")
        }
    }

    @Synchronized
    override fun isDownloading(key: String): Boolean {
        // True from registration until the completion action removes the entry.
        return downloadTasks[key] != null
    }

    init {
        // Companion values are set before this runs, so maxTasks is 1 here; it is passed to both
        // the constructor and setMaxCount.
        downloadScheduler = DownloadDispatcherImpl(maxTasks)
        downloadTasks = ArrayMap()
        downloadScheduler.setMaxCount(maxTasks)
    }

    companion object {

        private const val TAG = "Downloader"
        private var defaultPriority = 1
        private var maxTasks = defaultPriority
    }
}
