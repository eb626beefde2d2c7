/*
 * Wraps one DownloadInfo as a task. Its observable asks the dispatcher to download info.url into
 * info.fileName at info.priority and logs each progress event. setPriority forwards priority
 * changes to the dispatcher by url.
 */
package tv.lorvenor.basesdk.download

import io.reactivex.Observable
import tv.athena.klog.api.KLog
import tv.lorvenor.basesdk.kpi.download.DownloadFileInfo
import tv.lorvenor.basesdk.kpi.download.DownloadInfo

/**
 * 目标：下载资源基本信息
 */
class DownloadItem(val info: DownloadInfo, dispatcher: DownloadController) : BaseDownloadTask(dispatcher = dispatcher) {

    override fun createObservable(): Observable<DownloadFileInfo> {
        KLog.info(logTag, "PerformDownload $info")
        return clearOnTerminate(
                getDispatcher()
                        .download(info.url, info.fileName, info.priority)
                        .doOnNext {
                            KLog.debug(logTag, "DownloadItem: ${info.url} " +
                                    "Priority:${info.priority}" +
                                    "  progress: ${it.progress} ")
                        }
        )
    }

    override fun setPriority(priority: Int) {
        val old = info.priority
        // Updated before the dispatcher call, so even when changePriority finds no live task, the
        // new priority applies to the next download request.
        info.priority = priority
        val result = getDispatcher().changePriority(getUrl(), priority)
        KLog.info(logTag, "changePriority ${info.url} $old -> $priority Result:$result")
    }

    override fun getUrl() = info.url

    companion object {
        private const val logTag = "Downloader-Item"
    }

}
