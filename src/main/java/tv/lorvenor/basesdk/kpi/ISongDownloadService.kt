package tv.lorvenor.basesdk.kpi

import io.reactivex.Observable
import tv.athena.core.event.Event
import tv.lorvenor.basesdk.kpi.download.DownloadFileInfo
import tv.lorvenor.main.bean.HomeAccompanimentInfo

/**
 * Events report status by resZipUrl, so listeners can match start, progress, error, finish and
 * cancel to a song only through that URL. The insert and delete events carry whole
 * HomeAccompanimentInfo objects instead. Both syncAcpStatus overloads default fallBackToDatabase to
 * true, and Kotlin lets overrides inherit that default but not redeclare it, so callers that omit
 * it always get true. onlyDownloadOriginalSong and getOriginalProgress return nullable results, so
 * callers must handle null.
 */
interface ISongDownloadService {

    /**
     * 只下载原唱
     */
    fun onlyDownloadOriginalSong(): Observable<DownloadFileInfo>?

    /**
     * 原唱下载进度
     */
    fun getOriginalProgress(): Observable<DownloadFileInfo>?

    /**
     * 根据数据库同步本地ACP
     */
    fun initSyncWithDatabase()

    /**
     * 开始当前缓存
     */
    fun startCurrentCaching(accompanimentInfo: HomeAccompanimentInfo)

    /**
     * 取消当前缓存
     */
    fun cancelCurrentCaching(accompanimentInfo: HomeAccompanimentInfo)

    /**
     * 开始下载
     */
    fun startDownload(accompanimentInfo: HomeAccompanimentInfo)

    /**
     * 取消当前歌曲
     */
    fun cancelDownload(accompanimentInfo: HomeAccompanimentInfo)

    /**
     * 删除歌曲下载记录
     */
    fun deleteDownload(accompanimentInfo: HomeAccompanimentInfo)

    /**
     * 多选删除歌曲记录
     */
    fun deleteDownload(accompanimentInfo: List<HomeAccompanimentInfo>)

    /**
     * 同步acp状态
     */
    fun syncAcpStatus(accompanimentInfo: HomeAccompanimentInfo, fallBackToDatabase: Boolean = true)

    /**
     * 多选同步acp状态
     */
    fun syncAcpStatus(accompanimentInfoList: List<HomeAccompanimentInfo>, fallBackToDatabase: Boolean = true)

    /**
     * 如果accp已经存在，而数据库没有记录已下载，需要记录到数据库
     */
    fun updateCachingItemInDatabaseWhenZipExisted(accompanimentInfo: HomeAccompanimentInfo)

    /**
     * 开始下载
     */
    data class AccompanimentDownloadStartEvent(
            val resZipUrl: String
    ) : Event

    /**
     * 正在下载
     */
    data class AccompanimentDownloadProgressEvent(
            val resZipUrl: String,
            val progress: Int
    ) : Event

    /**
     * 下载出错
     */
    data class AccompanimentDownloadErrorEvent(
            val resZipUrl: String,
            val message: String
    ) : Event

    /**
     * 数据库错误
     */
    data class AccompanimentDownloadDatabaseErrorEvent(
            val resZipUrl: String,
            val message: String
    ) : Event

    /**
     * 更新数据库错误
     */
    data class AccompanimentDownloadUpdateDatabaseErrorEvent(
            var resZipUrl: String,
            var message: String
    ) : Event

    /**
     * 解压错误
     */
    data class AccompanimentDownloadUnzipErrorEvent(
            var resZipUrl: String,
            var message: String
    ) : Event

    /**
     * 下载完成
     */
    data class AccompanimentDownloadFinishEvent(
            val resZipUrl: String
    ) : Event

    /**
     * 取消下载
     */
    data class AccompanimentDownloadCancelEvent(
            var resZipUrl: String
    ) : Event

    /**
     * 向数据库插入元素
     */
    data class AccompanimentDownloadInsertEvent(
            val accompaniment: HomeAccompanimentInfo
    ) : Event

    /**
     * 向数据库插入缓存元素
     */
    data class AccompanimentCachingInsertEvent(
            val accompaniment: HomeAccompanimentInfo
    ) : Event


    /**
     * 删除下载
     */
    data class AccompanimentDownloadDeleteEvent(
            val accompanimentList: List<HomeAccompanimentInfo>
    ) : Event


    /**
     * It has no fields and no equals of its own, so each instance equals only itself.
     */
    class AccompanimentDownloadPlaceholderEvent : Event

    /**
     * Like the placeholder event, it has no fields, so receivers can tell it apart only by its
     * type.
     */
    class AccompanimentDownloadMarkerEvent : Event

}
