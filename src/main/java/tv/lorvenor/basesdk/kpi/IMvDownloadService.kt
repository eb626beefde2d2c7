/*
 * Declares the MV download contract for MvInfo songs: starting, cancelling and deleting downloads,
 * fetching only the original vocal track, and syncing online song data with local records.
 * Progress comes as RxJava Observables of DownloadFileInfo, which may be null. State changes are
 * published through the nested Event data classes for insert, caching, finish, error with code and
 * message, and delete.
 */
package tv.lorvenor.basesdk.kpi

import io.reactivex.Observable
import tv.athena.core.event.Event
import tv.lorvenor.basesdk.kpi.download.DownloadFileInfo
import tv.lorvenor.main.bean.MvInfo

interface IMvDownloadService {
    /**
     * 获取所有正在下载的资源事件通知
     */
    fun getOriginalSongObservable(): Observable<DownloadFileInfo>?

    /**
     * 监听当前点播歌曲的原唱进度
     * @param mvInfo 当前点播歌曲
     * @return 进度通知
     */
    fun getOriginalDownloadProgress(mvInfo: MvInfo): Observable<DownloadFileInfo>?

    /**
     * 只下载原唱资源
     * @param mvInfo 当前需要点播的歌曲
     */
    fun onlyDownloadOriginalSong(mvInfo: MvInfo): Observable<DownloadFileInfo>?

    /**
     * 下载 【点播】或【发布】的点播事件统一通知
     */
    fun startDownload(mvInfo: MvInfo)

    /**
     * 取消点播 -- 在退出房间时推荐调用
     */
    fun cancelAllDownloadWhenExitRoom()

    /**
     * 取消mv
     */
    fun cancelDownload(mvInfo: MvInfo)
    /**
     * 取消或者删除点播
     * @param mvInfoList List<MvInfo> 本地下载列表
     */
    fun deleteDownload(mvInfoList: List<MvInfo>)
    /**
     * Single-song form of the list deleteDownload above.
     */
    fun deleteDownload(mvInfo: MvInfo)
    /**
     * 开始演唱
     * @param mvInfo MvInfo?
     */
    fun startSing(mvInfo: MvInfo?)
    /**
     * 点播信息变化的通知
     */
    data class MvDownloadInsertEvent(val mvInfo: MvInfo):Event

    /**
     * 缓存信息的插入
     */
    data class MvCachingInsertEvent(var mvInfo: MvInfo):Event
    /**
     * 下载结束
     */
    data class MvDownloadFinishEvent(val mvInfo: MvInfo):Event
    /**
     * 下载失败
     */
    data class MvDownloadErrorEvent(val mvInfo: MvInfo,val errorCode:Int,val message:String):Event
    /**
     * Mv点播删除事件通知
     */
    data class MvDownloadDeleteEvent(var mvInfoList: List<MvInfo>):Event
    /**
     * 同步在线点播的mv信息和本地下载的信息
     */
    fun syncMvStatus(mvInfoList: List<MvInfo>)
    /**
     * Single-song form of the list syncMvStatus above.
     */
    fun syncMvStatus(mvInfo: MvInfo)

    /**
     * 占位使用
     */
    class EmptyEvent
}
