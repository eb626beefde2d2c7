/*
 * Uploads recorded songs and melody sound files and publishes songs through queued upload tasks,
 * and checks a song's publish status when a delete is requested. For uploads, upload parameters
 * are fetched on the io scheduler and mapped to OssUploadParams, then handled on the main thread,
 * where they are filled from the song or file, wrapped in a VideoPublishTask and queued on one
 * RunnableHandlerThread. Song uploads and publishes report progress and results as EventBus events
 * keyed by songId, while melody uploads only log. start() must run before any upload, because
 * every task goes through the executor it creates.
 */
package tv.lorvenor.homeui.publish

import android.os.Bundle
import com.common.util.handler.RunnableHandlerThread
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import tv.athena.annotations.TypeMarker
import tv.athena.auth.api.AuthManager
import tv.athena.core.event.bus.EventBus
import tv.athena.core.service.ServiceLifecycle
import tv.athena.klog.api.KLog
import tv.athena.util.toast.ToastUtils
import tv.lorvenor.basesdk.kpi.basedatarepository.ApiResponse
import tv.lorvenor.homeui.api.IPublishService
import tv.lorvenor.homeui.api.PublishStatus
import tv.lorvenor.homeui.bean.LocalSongInfo
import tv.lorvenor.homeui.publish.data.OssUploadParams
import tv.lorvenor.homeui.publish.data.UploadParamsRespBean

@TypeMarker
class PublishServiceImpl : ServiceLifecycle, IPublishService {

    /**
     * Set only in start(); being lateinit, any enqueue before start() throws
     * UninitializedPropertyAccessException instead of queueing the task.
     */
    lateinit var executor: RunnableHandlerThread<ExposeTask>

    /**
     * Creates and starts the worker thread that runs every upload task queued through
     * runUploadTask in turn.
     */
    override fun start() {
        executor = RunnableHandlerThread()
        executor.start()
    }

    override fun uploadAndPublishMusic(localSongInfo: LocalSongInfo) {
        uploadAndPublishMusicImpl(localSongInfo)
    }

    override fun publishMusic(localSongInfo: LocalSongInfo) {
        publishMusicImpl(localSongInfo)
    }

    override fun uploadMelodySound(filePath: String, round: Int, rid: Long) {
        uploadMelodySoundImpl(filePath, round, rid)
    }

    /**
     * Queries the song's status on the io scheduler and handles the result on the main thread,
     * where code 0 shows a toast and any other code or error is only logged.
     */
    override fun deletePublishedMusic(songId: Long) {
        PublishRepository.checkPublishStatus(songId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(DeleteSuccessConsumer, DeleteErrorConsumer)
    }

    /**
     * Asks for upload parameters with publish type 1 and the app token. An empty fileObjs list is
     * only logged and posts no status event, whereas a failed request or mapping goes to
     * UploadErrorConsumer, which posts STATUS_ERROR.
     */
    private fun uploadAndPublishMusicImpl(info: LocalSongInfo) {
        KLog.d(TAG, "uploadAndPublishMusicImpl")
        val publishType = 1
        PublishRepository.fetchUploadParams(publishType, AuthManager.getAppToken(""))
                .subscribeOn(Schedulers.io())
                .map(UploadParamsConverter)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { params ->
                            if (params.fileObjs.isEmpty()) {
                                KLog.e(TAG, "getUploadParams error=${params.message}")
                            } else {
                                // Song fields are written into the fetched params before the task
                                // is built, because the task reads them from params.
                                fillParamsFromSong(params, info)
                                runUploadTask(params, object : ProgressCallback {
                                    override fun onProgress(progress: Int) {
                                        KLog.i(TAG, "publishInternal onProgress progress:$progress")
                                        EventBus.post(IPublishService.UploadProgressEvent(info.songId, progress))
                                    }

                                    override fun onResult(status: Int, extras: Bundle) {
                                        KLog.i(TAG, "publishInternal onProgress status:$status")
                                        EventBus.post(IPublishService.UploadStatusEvent(info.songId, status, extras))
                                    }
                                })
                            }
                        },
                        UploadErrorConsumer(info)
                )
    }

    /**
     * Skips the parameter request and the fileObjs check: it starts from an empty OssUploadParams
     * and relies on the song's publishUrl and state instead.
     */
    private fun publishMusicImpl(info: LocalSongInfo) {
        KLog.d(TAG, "publishMusicImpl")
        val params = OssUploadParams()
        fillParamsForPublish(params, info)
        runUploadTask(params, PublishProgressListener(info))
    }

    /**
     * Local path and local name both take mixedFilePath, so the uploaded object name is the full
     * path.
     */
    private fun fillParamsFromSong(params: OssUploadParams, info: LocalSongInfo) {
        params.recordId = info.songId
        params.localFilePath = info.mixedFilePath
        params.localFileName = info.mixedFilePath
        params.acpId = info.acpId
        params.type = info.type
    }

    /**
     * Same fields as fillParamsFromSong, plus state and the video URL built from musicName and
     * publishUrl.
     */
    private fun fillParamsForPublish(params: OssUploadParams, info: LocalSongInfo) {
        params.recordId = info.songId
        params.localFilePath = info.mixedFilePath
        params.localFileName = info.mixedFilePath
        params.acpId = info.acpId
        params.state = info.state
        params.type = info.type
        params.setVideoUrl(info.musicName, info.publishUrl)
    }

    /**
     * The callback is attached before the task is queued, so it is already set when the worker
     * thread runs the task.
     */
    private fun runUploadTask(params: OssUploadParams, callback: ProgressCallback) {
        val task = VideoPublishTask(params).apply {
            setCallback(callback)
        }
        if (executor != null) {
            executor.enqueue(task)
        }
    }

    /**
     * Melody upload: same parameter request as a song upload, but the file is tagged with type 3
     * plus rid and round, and progress, results and request errors are only logged, with no events
     * posted.
     */
    private fun uploadMelodySoundImpl(filePath:String, round : Int,  rid : Long) {
        val publishType = 1
        PublishRepository.fetchUploadParams(publishType, AuthManager.getAppToken(""))
            .subscribeOn(Schedulers.io())
            .map(UploadParamsMapper)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { params ->
                    if (params.fileObjs.isEmpty()) {
                        KLog.e(TAG, "getUploadParams error=${params.message}")
                    } else {
                        params.localFilePath = filePath
                        params.localFileName = filePath
                        params.rid = rid
                        params.round = round
                        params.type = 3
                        runUploadTask(params, object : ProgressCallback {
                            override fun onProgress(progress  : Int ) {
                                KLog.i(TAG, "publishInternal onProgress progress:$progress")
                            }

                            override fun onResult(status : Int , extras: Bundle) {
                                KLog.i(TAG, "publishInternal onProgress status:$status")
                                // Status values are compared as PublishStatus ordinals, the same
                                // encoding the status events carry.
                                if (status == PublishStatus.STATUS_UPLOAD_FINISH.ordinal) {
                                    KLog.i(TAG, "publishInternal finish extras:$extras")
                                }
                            }
                        })
                    }
                },
                UploadErrorLogger
            )
    }

    /**
     * Named form of the song-upload callback: posts progress and status events keyed by the song's
     * songId.
     */
    private class PublishProgressListener(private val info: LocalSongInfo) : ProgressCallback {

        override fun onProgress(progress: Int) {
            KLog.i(TAG, "publishInternal onProgress progress:$progress")
            EventBus.post(IPublishService.UploadProgressEvent(info.songId, progress))
        }

        override fun onResult(status: Int, extras: Bundle) {
            KLog.i(TAG, "publishInternal onProgress status:$status")
            EventBus.post(IPublishService.UploadStatusEvent(info.songId, status, extras))
        }
    }

    /**
     * The !! turns a null from obtain into a NullPointerException, which RxJava sends to the
     * subscriber's error consumer instead of to the success handler.
     */
    private object UploadParamsConverter : Function<UploadParamsRespBean, OssUploadParams> {
        override fun apply(infoBean: UploadParamsRespBean): OssUploadParams {
            return OssUploadParams.obtain(infoBean)!!
        }
    }

    private object UploadParamsMapper : Function<UploadParamsRespBean, OssUploadParams> {
        override fun apply(infoBean: UploadParamsRespBean): OssUploadParams {
            return OssUploadParams.obtain(infoBean)!!
        }
    }

    /**
     * Reports a failed parameter request to listeners as STATUS_ERROR, with the message and the
     * songId under recordIdKey in the bundle, so the UI can tell which song failed.
     */
    private class UploadErrorConsumer(private val info: LocalSongInfo) : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            throwable.printStackTrace()
            KLog.e(TAG, "getUploadParams failed msg:${throwable.message}")

            val bundle = Bundle()
            bundle.putString(IPublishService.messageKey, "getUploadParams failed msg:${throwable.message}")
            bundle.putInt(IPublishService.recordIdKey, info.songId)
            EventBus.post(IPublishService.UploadStatusEvent(info.songId, PublishStatus.STATUS_ERROR.ordinal, bundle))
        }
    }

    /**
     * Melody uploads have no song to report against, so a failed request is only printed and
     * logged.
     */
    private object UploadErrorLogger : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            throwable.printStackTrace()
            KLog.e(TAG, "getUploadParams failed msg:${throwable.message}")
        }
    }

    /**
     * A response code of 0 counts as success; any other code is logged with its message.
     */
    private object DeleteSuccessConsumer : Consumer<ApiResponse<Int>> {

        override fun accept(params: ApiResponse<Int>) {
            if (params.code == 0) {
                ToastUtils.show("Delete success")
            } else {
                KLog.e(TAG, "doDelete code=%d, error=%s", null, params.code, params.message)
            }
        }
    }

    private object DeleteErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            KLog.e(TAG, "doDelete onFail msg:${throwable.message}")
        }
    }

    companion object {
        private const val TAG = "PublishService"
    }
}
