package tv.lorvenor.basesdk.download

import io.reactivex.Observable
import tv.lorvenor.basesdk.kpi.download.DownloadFileInfo

/**
 * @Description 下载管理, 用于封装获取下载实例
 */
interface DownloadController {
    /**
     * Progress for url is delivered as DownloadFileInfo events, and the file lands at savePath.
     */
    fun download(url: String, savePath: String, priority: Int): Observable<DownloadFileInfo>

    fun setPriority(priority: Int)

    /**
     * 取消下载任务
     */
    fun cancelTask(url: String, oldTaskStamp: Int): Boolean
}
