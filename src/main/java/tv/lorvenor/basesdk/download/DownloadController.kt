/*
 * Declares the download entry point: start a prioritized download observed as DownloadFileInfo
 * updates, cap the count, and reprioritize a download by url.
 */
package tv.lorvenor.basesdk.download

import io.reactivex.Observable
import tv.lorvenor.basesdk.kpi.download.DownloadFileInfo

/**
 * @Description 下载管理, 用于封装获取下载实例
 */
interface DownloadController {
    fun download(url: String, savePath: String, priority: Int): Observable<DownloadFileInfo>

    fun setMaxCount(count: Int)

    /**
     * 修改下载任务优先级
     */
    fun changePriority(url: String, priority: Int): Boolean
}
