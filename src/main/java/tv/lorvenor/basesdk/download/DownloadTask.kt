/*
 * Declares a single running download that can be started, reprioritized, given a disposal action
 * and cancelled, and that exposes its url and an optional result Observable.
 */
package tv.lorvenor.basesdk.download

import io.reactivex.Observable
import tv.lorvenor.basesdk.kpi.download.DownloadFileInfo

/**
 * @Description
 * 提供 运行中的下载, 方便外部取消任务
 */
interface DownloadTask {

    fun download(): Observable<DownloadFileInfo>

    fun setDisposable(disposable: io.reactivex.functions.Action)

    fun setPriority(priority: Int)

    fun cancel()

    fun getResult(): Observable<DownloadFileInfo>?

    fun getUrl(): String

    companion object
}
