package tv.lorvenor.basesdk.kpi.download

import io.reactivex.Observable

/**
 * 通用下载服务API
 * 1.优先级
 * 2.取消
 * 3.下载
 * 4.回调
 * 5.Event
 */
interface IDownloadService {
    /**
     * 通用下载任务
     */
    fun download(downloadTask: DownloadInfo): Observable<DownloadFileInfo>?

    fun download(url: String, downloadInfos: List<DownloadInfo>, info: DownloadInfo? = null): Observable<DownloadFileInfo>?

    /**
     * 通过URL获取DownloadFileInfo
     */
    fun getSecondaryObservable(url: String): Observable<DownloadFileInfo>?

    /**
     * 取消下载
     */
    fun cancelDownloadTask(url: String)

    /**
     * 是否正在下载
     */
    fun isDownloading(url: String): Boolean

    /**
     * 修改任务优先级
     */
    fun changeTaskPriority(url: String, priority: Int)
}
