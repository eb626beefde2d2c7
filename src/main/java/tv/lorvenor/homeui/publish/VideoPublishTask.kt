/*
 * Runs one publish job. It checks the network and inputs, fetches upload parameters when the held
 * ones have no file objects, starts the upload service and waits up to 120 seconds for a result.
 * Each stage reports by calling onResult with a PublishStatus ordinal and a Bundle, and onResult
 * starts the next step. The order is START, UPLOAD_FINISH, VIDEO_INFO_UPLOAD and then
 * PUBLISH_FINISH, and STATUS_ERROR at any point stops the timer and cancels the task. Network
 * calls run on the io scheduler and deliver on the main thread.
 */
package tv.lorvenor.homeui.publish

import android.os.Bundle
import android.support.annotation.CallSuper
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import tv.athena.auth.api.AuthManager
import tv.athena.klog.api.KLog
import tv.athena.util.CollectionUtils
import tv.athena.util.NetworkUtil
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.homeui.api.IPublishService
import tv.lorvenor.homeui.api.PublishStatus
import tv.lorvenor.homeui.publish.data.OssUploadParams
import tv.lorvenor.homeui.publish.data.UploadParamsRespBean
import tv.lorvenor.homeui.publish.data.VideoInfoUploadRespBean

/**
 * A caller may pass its own disposable container; otherwise each task makes one, and the parameter
 * fetch and post-info subscriptions are added to it.
 */
class VideoPublishTask(private var mUpLoadParams: OssUploadParams,
                       private val mCompositeDisposable : CompositeDisposable = CompositeDisposable()) : ExposeTask() {

  companion object {
    private val TAG = VideoPublishTask::class.java.simpleName
    /**
     * Seeds mPublishType, which is sent as postType on every post-info submit except the clip
     * path.
     */
    private var DEFAULT_PUBLISH_TYPE = 1
    private const val BUFFER_SIZE = 8
    private const val MAX_RETRY_COUNT = 6

    /**
     * Values of the songTypeKey extra checked in uploadVideoInfo: 3 goes to the melody save call,
     * 2 to the music video call, and anything else, 1 included, to the plain post call.
     */
    private const val PUBLISH_TYPE_VIDEO = 1
    private const val PUBLISH_TYPE_MELODY = 2
    private const val PUBLISH_TYPE_CLIP = 3
  }

  // 如果120秒后，OSS任务无结果，则认为出现异常结束任务
  private var timeoutTimer : Disposable? = null

  /**
   * Nothing in this class reassigns it, so it stays at the default of 1.
   */
  private var mPublishType : Int = DEFAULT_PUBLISH_TYPE

  fun getUploadParams(): OssUploadParams {
    return mUpLoadParams
  }

  override fun onProgress(status: Int) {
    super.onProgress(status)
  }

  /**
   * 状态回调
   *
   * 1. 状态变更为 STATUS_START, 开始任务
   * 2. 状态变更为 STATUS_ERROR, 错误，取消倒计时并结束任务
   * 3. 状态变更为 STATUS_UPLOAD_FINISH, 上传结束，向后台更新文件信息
   * 4. 状态变更为 STATUS_VIDEO_INFO_UPLOAD, 向后台更新文件信息结束，检查返回结果
   * 5. 状态变更为 STATUS_PUBLISH_FINISH, 发布完成
   */
  @CallSuper
  override fun onResult(status: Int, extras: Bundle) {
    // Super runs before the cancel check, so the base class sees every status even after
    // cancellation; only this class's dispatch is skipped.
    super.onResult(status, extras)
    if (isCancelled) {
      return
    }

    if (status == PublishStatus.STATUS_START.ordinal) {
      KLog.i(TAG, "onStatus STATUS_START id:${mUpLoadParams.localFileName}")
      onStart()
    } else if (status == PublishStatus.STATUS_ERROR.ordinal) {
      KLog.i(TAG, "onStatus STATUS_UPLOAD_FINISH id:${mUpLoadParams.localFileName}")
      // An error stops the timeout timer and cancels the task through finishUpload.
      finishUpload()
    } else if (status == PublishStatus.STATUS_UPLOAD_FINISH.ordinal) {
      KLog.i(TAG, "onStatus STATUS_UPLOAD_FINISH id:${mUpLoadParams.localFileName}")
      // The timer is stopped before the post-info request, which has no timeout of its own here.
      cancelTimeoutTimer()
      handleUploadFinish(extras) // 在这里处理上传给后台
    } else if (status == PublishStatus.STATUS_VIDEO_INFO_UPLOAD.ordinal) {
      KLog.i(TAG, "onStatus STATUS_VIDEO_INFO_UPLOAD id:${mUpLoadParams.localFileName}")
      // Raised by uploadVideoInfo on a code-0 response; statuses matching no branch, such as
      // VIDEO_INFO_UPLOAD_ERROR, reach only super.
      onVideoInfoUpload(extras)
    } else if (status == PublishStatus.STATUS_PUBLISH_FINISH.ordinal) {
      KLog.i(TAG, "onStatus STATUS_PUBLISH_FINISH id:${mUpLoadParams.localFileName}")
      onSuccess(extras)
    }
  }

  override fun run() {
    if (isCancelled) {
      KLog.e(TAG, "cancel")
      return
    }

    val basicConfig = BasicConfig.getInstance()
    // 如果网络不可用，则上传失败
    if (!NetworkUtil.isNetworkAvailable(basicConfig.appContext)) {
      KLog.e(TAG, "Network Not Available")
      mUpLoadParams.let {
        val bundle = Bundle()
        bundle.putInt(IPublishService.recordIdKey, it.recordId)
        onResult(PublishStatus.STATUS_ERROR.ordinal, bundle)
        return
      }
    }

    // 状态值达到 30 时跳过上传，直接更新发布信息
    if (mUpLoadParams.state >= 30) {
      with(mUpLoadParams) {
        val bundle = Bundle()
        bundle.putInt(IPublishService.recordIdKey, recordId)
        bundle.putString(IPublishService.videoUrlKey, videoUrl)
        bundle.putLong(IPublishService.videoAcpIdKey, acpId)
        bundle.putInt(IPublishService.songTypeKey, type)
        uploadVideoInfo(bundle)
        return
      }
    }

    if (CollectionUtils.isEmpty(mUpLoadParams.localFilePath)) {
      KLog.e(TAG, "src is empty!")
      mUpLoadParams.let {
        val bundle = Bundle()
        bundle.putInt(IPublishService.recordIdKey, it.recordId)
        onResult(PublishStatus.STATUS_ERROR.ordinal, bundle)
        return
      }
    }

    // START is raised before any parameter fetch, so the base class sees the start even if the
    // fetch fails later.
    mUpLoadParams.let {
      val bundle = Bundle()
      bundle.putInt(IPublishService.recordIdKey, it.recordId)
      onResult(PublishStatus.STATUS_START.ordinal, bundle)
    }

    // 判断上传参数是否需要重新获取
    val needFetch = with(mUpLoadParams) {
      // An empty fileObjs list marks the params as unusable, so a fresh set is requested.
      fileObjs.isEmpty()
    }
    if (needFetch) {
      KLog.i(TAG, "mUpLoadParams is Unusable , need queryUploadParams ")
      fetchUploadParams()
    } else {
      startUploadService(mUpLoadParams)
    }
  }

  /**
   * Requests one set of parameters with the app token and maps it on the io thread. A null from
   * obtain makes the mapper's !! throw inside map, which reaches the error consumer. Both the
   * error path and an empty result end in reportFetchFailure.
   */
  private fun fetchUploadParams() {
    mCompositeDisposable.add(PublishRepository.fetchUploadParams(1, AuthManager.getAppToken(""))
            .subscribeOn(Schedulers.io())
            .map(UploadParamsMapper)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<OssUploadParams> { upLoadParams ->
              if (upLoadParams.fileObjs.isEmpty()) {
                reportFetchFailure("params is error!")
              } else {
                // The fetched params go only to the service; mUpLoadParams is not replaced, so
                // later bundles keep the original record id.
                startUploadService(upLoadParams)
              }
            }, Consumer<Throwable> { thr ->
              reportFetchFailure(thr.message)
              thr.printStackTrace()
            }))
  }

  /**
   * The message may be null when the throwable has none; the error status then carries a null
   * message.
   */
  private fun reportFetchFailure(msg : String?) {
    KLog.e(TAG, "fetchUploadParamsFail   msg:${msg}")
    val rlt = Bundle()
    rlt.putString(IPublishService.messageKey, msg)
    rlt.putInt(IPublishService.recordIdKey, mUpLoadParams.recordId)
    onResult(PublishStatus.STATUS_ERROR.ordinal, rlt)
  }

  private fun startUploadService(params: OssUploadParams) {
    val basicConfig = BasicConfig.getInstance()
    val application = basicConfig.appContext

    // The timer starts only after the service has been asked to start, so the 120 seconds count
    // from the hand-off.
    UploadService.startService(application, resultBridge, params)
    startTimeoutTimer()
  }

  private fun startTimeoutTimer() {
    // If no UPLOAD_FINISH or ERROR disposes it within 120 seconds, it raises STATUS_ERROR, which
    // goes through finishUpload like any other error.
    timeoutTimer = Single.timer(120L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<Long> {
      KLog.i(TAG, "timeoutStart Service upload time out!")
      mUpLoadParams.let {
        val timeoutBundle = Bundle()
        timeoutBundle.putString(IPublishService.messageKey, "timeoutStart Service upload time out!")
        timeoutBundle.putInt(IPublishService.recordIdKey, mUpLoadParams.recordId)
        onResult(PublishStatus.STATUS_ERROR.ordinal,timeoutBundle)
      }
    })
  }

  private fun cancelTimeoutTimer() {
    // Both checks let this run when no timer was ever started, as on the state 30 path, or when it
    // was already disposed.
    if (timeoutTimer != null && !timeoutTimer!!.isDisposed) {
      KLog.i(TAG, "onProgress disposable timer!")
      timeoutTimer!!.dispose()
    }
  }

  private fun finishUpload() {
    cancelTimeoutTimer()
    onCancel()
  }

  // 文件已经上传到OSS，更新发布信息
  private fun handleUploadFinish(extras : Bundle?) {
    if (extras == null) {
      val bundle = Bundle()
      bundle.putInt(IPublishService.recordIdKey, mUpLoadParams.recordId)
      onResult(PublishStatus.STATUS_ERROR.ordinal, bundle)
    }

    uploadVideoInfo(extras)
  }

  private object UploadParamsMapper: Function<UploadParamsRespBean, OssUploadParams> {
    /**
     * Bridges the server response into upload params with the Parcelable creator's obtain.
     */
    override fun apply(infoBean: UploadParamsRespBean): OssUploadParams = OssUploadParams.CREATOR.obtain(infoBean)!!
  }

  // 打印服务器返回的结果
  private object PublishResultConsumer: Consumer<VideoInfoUploadRespBean> {
    /**
     * Only logs the code, so the clip path never raises VIDEO_INFO_UPLOAD or PUBLISH_FINISH.
     */
    override fun accept(t: VideoInfoUploadRespBean) {
      with(t) {
        KLog.i(TAG, "doPublishMelody params.code = $code")
      }
    }
  }

  private object PublishErrorConsumer : Consumer<Throwable> {
    /**
     * Logs the throwable; no status is raised, so a failed clip submit does not end the task.
     */
    override fun accept(t: Throwable) {
      with(t) {
        KLog.i(TAG, "doPublishMelody exception message:${message},cause:${cause}", t)
      }
    }
  }

  private fun uploadMusicVideo(url: String, type: Int, acpId: Long) {
    // Neither result is reported through onResult; both go only to the logging consumers.
    PublishRepository.submitMelodyInfo(url, type, acpId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(PublishResultConsumer, PublishErrorConsumer)
  }

  private fun uploadVideoInfo(extras: Bundle?) {
    // Null extras only log and return, so no status follows.
    if (extras == null) {
      KLog.i(TAG, "uploadVideoInfo mPublishType = %s, mUpLoadParams :%s", mPublishType, mUpLoadParams)
      return
    }

    // Holds the record id and is used only for logging.
    val start = extras.getInt(IPublishService.recordIdKey)
    val acpId = extras.getLong(IPublishService.videoAcpIdKey)
    val musicUrl = extras.getString(IPublishService.videoUrlKey)
    val uploadTime = extras.getLong(IPublishService.costTimeKey, 0L)
    val type = extras.getInt(IPublishService.songTypeKey)
    val melodyId = extras.getLong(IPublishService.roomIdKey)
    val subType = extras.getInt(IPublishService.roundKey)
    KLog.i(TAG, "uploadVideoInfo mPublishType = %s, start recordId=%d, musicUrl :%s, uploadTime=%d Type=%d", mPublishType, start, musicUrl, uploadTime, type)

    // The clip path reads its ids from the room id and round keys rather than the acp id.
    if (type == PUBLISH_TYPE_CLIP) {
      uploadMusicVideo(musicUrl, subType, melodyId)
      return
    }

    val obs = when (type) {
      PUBLISH_TYPE_MELODY -> { PublishRepository.submitMusicVideoInfo(musicUrl, acpId, mPublishType) }
      else -> { PublishRepository.submitVideoInfo(musicUrl, acpId, mPublishType) }
    }

    mCompositeDisposable.add(obs.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<VideoInfoUploadRespBean> {
              // For example, a code-0 response with data absent copies the extras, adds code 0,
              // the message and postId 0, and raises VIDEO_INFO_UPLOAD; onVideoInfoUpload then
              // rejects postId 0.
              if (it.code == 0) {
                KLog.i(TAG, "uploadVideoInfo onSuc:$it")
                val bundle = Bundle()
                bundle.putAll(extras)
                bundle.putInt(IPublishService.codeKey, it.code)
                bundle.putString(IPublishService.messageKey, it.message)
                bundle.putLong(IPublishService.postIdKey, it.data?.postId ?: 0L)
                onResult(PublishStatus.STATUS_VIDEO_INFO_UPLOAD.ordinal,bundle)
              } else {
                val bundle = Bundle()
                bundle.putAll(extras)
                bundle.putString(IPublishService.messageKey, it.message)
                bundle.putInt(IPublishService.codeKey, it.code)
                // A non-zero server code is reported with its own status and message instead of
                // STATUS_ERROR.
                onResult(PublishStatus.STATUS_VIDEO_INFO_UPLOAD_ERROR.ordinal, bundle)
                KLog.e(TAG, "uploadVideoInfo onError! Code: %d Msg: %s ", null, it.code, it.message)
              }
            }, Consumer<Throwable> {
              with(it) {
                printStackTrace()
                KLog.e(TAG, "uploadVideoInfo failed:${message}")
                val bundle = Bundle()
                bundle.putAll(extras)
                bundle.putString(IPublishService.messageKey, "uploadVideoInfo failed:${message}")
                // A request failure keeps the copied extras, so the record id from the upload
                // result travels with the error.
                onResult(PublishStatus.STATUS_ERROR.ordinal, bundle)
              }
            }))
  }

  /**
   * Turns the post-info result into the final status. A missing code, read as the -100 default,
   * any non-zero code or a zero post id each raise STATUS_ERROR with just the task's record id.
   */
  fun onVideoInfoUpload(extras: Bundle?) {
    if (extras == null) {
      KLog.e(TAG, "onVideoInfoUpload extras = null!")
      val bundle = Bundle()
      bundle.putInt(IPublishService.recordIdKey, mUpLoadParams.recordId)
      onResult(PublishStatus.STATUS_ERROR.ordinal, bundle)
      return
    }

    val code = extras.getInt(IPublishService.codeKey, -100)
    val msg = extras.getString(IPublishService.messageKey, "")
    if (code == -100) {
      KLog.e(TAG, "onVideoInfoUpload no return code, error:$msg")
      val bundle = Bundle()
      bundle.putInt(IPublishService.recordIdKey, mUpLoadParams.recordId)
      onResult(PublishStatus.STATUS_ERROR.ordinal, bundle)
      return
    }

    if (code != 0) {
      KLog.e(TAG, "onVideoInfoUpload error code:$code msg:$msg")
      val bundle = Bundle()
      bundle.putInt(IPublishService.recordIdKey, mUpLoadParams.recordId)
      onResult(PublishStatus.STATUS_ERROR.ordinal, bundle)
      return
    }

    val componentId = extras.getLong(IPublishService.postIdKey, 0L)
    if (componentId == 0L) {
      KLog.e(TAG, "onVideoInfoUpload componentId error code:$code msg:$msg componentId:$componentId")
      val bundle = Bundle()
      bundle.putInt(IPublishService.recordIdKey, mUpLoadParams.recordId)
      onResult(PublishStatus.STATUS_ERROR.ordinal, bundle)
      return
    }

    // The extras are passed on unchanged, so the success handler receives the code, message and
    // post id added in uploadVideoInfo.
    onResult(PublishStatus.STATUS_PUBLISH_FINISH.ordinal, extras)
  }
}
