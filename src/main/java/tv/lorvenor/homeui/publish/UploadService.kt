/*
 * Started service that uploads one local file to OSS and reports back through a ResultReceiver
 * passed in the start intent. onStartCommand reads the receiver and OssUploadParams, checks them,
 * and starts a simple upload for files under 1 MiB or a multipart upload otherwise. Byte progress
 * from uploadCallback is turned into a percentage and stored in an ObservableInt. The
 * ProgressObserver registered on it in onCreate sends throttled progress to the receiver. On
 * success or error the service sends a status bundle tagged with the record id and then stops
 * itself.
 */
package tv.lorvenor.homeui.publish

import android.app.Service
import android.content.Context
import android.content.Intent
import android.databinding.Observable
import android.databinding.ObservableInt
import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import android.os.ResultReceiver
import android.text.TextUtils
import java.io.File
import com.common.util.handler.ProgressResultReceiver
import tv.athena.klog.api.KLog
import tv.lorvenor.basesdk.api.a.FileUtil
import tv.lorvenor.homeui.api.IPublishService
import tv.lorvenor.homeui.api.PublishStatus
import tv.lorvenor.homeui.publish.data.OssUploadParams
import tv.lorvenor.homeui.publish.oss.OssUploader

/**
 * 上传服务
 *
 */
class UploadService : Service() {
    //上传需要的参数
    private var uploadParams: OssUploadParams? = null

    /**
     * Each change triggers ProgressObserver, which forwards the value through sendProgress.
     */
    private val progressObservable = ObservableInt()

    private var resultReceiver: ResultReceiver? = null
    /**
     * Last percentage sent to the receiver; the throttle in sendProgress compares against it.
     */
    private var progress: Int = 0

    /**
     * Set when the upload starts; used to compute the elapsed time reported on completion.
     */
    private var startTime: Long = 0
    // Android DataBinding 的callback属性，指向内部类的变量
    private var propertyCallback: Observable.OnPropertyChangedCallback? = null

    fun getProgress(): ObservableInt {
        return progressObservable
    }

    override fun onCreate() {
        super.onCreate()
        propertyCallback = ProgressObserver()
        // The same instance is removed in onDestroy, so it must be kept in the field.
        progressObservable.addOnPropertyChangedCallback(propertyCallback!!)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // With START_STICKY the system can restart the service with a null intent; in that case
        // nothing is uploaded.
        intent ?: return super.onStartCommand(intent, flags, startId)
        resultReceiver = intent.getParcelableExtra<ResultReceiver>(IPublishService.callbackKey)
        uploadParams = intent.getParcelableExtra<OssUploadParams>(IPublishService.uploadParamsKey)
        // A missing receiver or missing parameters, or an empty local path or file name, is
        // reported as an error and the service stops.
        if (resultReceiver == null || uploadParams == null || uploadParams!!.localFilePath.isEmpty() || uploadParams!!.localFileName.isEmpty()) {
            onUploadError()
        } else {
            startUpload(uploadParams!!)
        }
        return Service.START_STICKY
    }

    private fun startUpload(params: OssUploadParams) {
        KLog.i(TAG, "startUpload")
        startTime = System.currentTimeMillis()
        // Any exception while creating OssUploader or starting the upload is reported as an upload
        // error.
        try {
            startUploadImpl(OssUploader(applicationContext, params), params)
        } catch (exception: Exception) {
            onUploadError()
        }
    }
    /**
     * 开始上传文件
     */
    private fun startUploadImpl(uploader: Uploader, params: OssUploadParams) {

        KLog.i(TAG, "start startUploadImpl start id=${params.localFileName}")
        val fileSize = FileUtil.getFileLength(File(params.localFilePath))
        // The threshold is 1 MiB. A 500,000-byte file goes through uploadSimple and a
        // 2,000,000-byte file goes through uploadMultipart. Both use the bucket and the first file
        // object's name, so fileObjs must not be empty.
        if (fileSize < 1048576L) {
            uploader.uploadSimple(applicationContext, params.bucket, params.fileObjs[0].fileName, params.localFilePath, uploadCallback)
        } else {
            uploader.uploadMultipart(applicationContext, params.bucket, params.fileObjs[0].fileName, params.localFilePath, uploadCallback)
        }
    }

    private fun sendProgress(percent: Int) {
        // Sends only when progress has risen by more than 4 points, or once it passes 96. With
        // progress at 10, 13 is skipped and 15 is sent; 97 or higher is always sent.
        if (percent - progress <= 4 && percent <= 96) return
        progress = percent
        if (progress == 0) {
            sendStatus(PublishStatus.STATUS_PROGRESS.ordinal)
        }
        val data = Bundle()
        data.putInt(ProgressResultReceiver.VALUE_PROGRESS, percent)
        // Progress uses RESULT_PROGRESS, while status changes go out under RESULT_STATUS.
        resultReceiver!!.send(ProgressResultReceiver.RESULT_PROGRESS, data)
    }

    fun sendStatus(status: Int) {
        val data = Bundle()
        // The record id lets the receiver tell which record the status belongs to.
        data.putInt(IPublishService.recordIdKey, uploadParams!!.recordId)
        sendResult(status, data)
    }

    fun sendResult(status: Int, extras: Bundle) {
        val result = Bundle()
        result.putInt(ProgressResultReceiver.VALUE_STATUS, status)
        // The status code and its extras are nested inside one bundle under fixed keys.
        result.putBundle(ProgressResultReceiver.VALUE_EXTRAS, extras)
        if (resultReceiver != null) {
            resultReceiver!!.send(ProgressResultReceiver.RESULT_STATUS, result)
        }
    }

    override fun onDestroy() {
        KLog.i(TAG, "onDestroy")
        progressObservable.removeOnPropertyChangedCallback(propertyCallback!!)
        super.onDestroy()
    }

    private fun onUploadError() {
        KLog.i(TAG, "onUploadError")
        sendStatus(PublishStatus.STATUS_ERROR.ordinal)
        stopUploadService()
    }

    private fun onUploadComplete() {
        KLog.i(TAG, "onUploadComplete")
        // With an empty videoUrl this returns before sending a finish result or stopping the
        // service.
        if (TextUtils.isEmpty(uploadParams!!.videoUrl)) return
        val data = Bundle()
        data.putInt(IPublishService.recordIdKey, uploadParams!!.recordId)
        data.putString(IPublishService.videoUrlKey, uploadParams!!.videoUrl)
        data.putLong(IPublishService.videoAcpIdKey, uploadParams!!.acpId)
        data.putInt(IPublishService.songTypeKey, uploadParams!!.type)
        data.putLong(IPublishService.roomIdKey, uploadParams!!.rid)
        data.putInt(IPublishService.roundKey, uploadParams!!.round)
        // Milliseconds since startUpload was called.
        data.putLong(IPublishService.costTimeKey, System.currentTimeMillis() - startTime)
        sendResult(PublishStatus.STATUS_UPLOAD_FINISH.ordinal, data)
        stopUploadService()
    }

    private fun stopUploadService() {
        KLog.i(TAG, "onServiceStop")
        stopSelf()
    }

    override fun onBind(intent: Intent): IBinder? {
        // Binding is not supported; clients communicate only through the ResultReceiver.
        return null
    }

    // 外部类可以访问内部类的成员属性和成员方法
    inner class ProgressObserver : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable, propertyId: Int) {
            // Reads the percentage that uploadCallback has just stored.
            sendProgress(getProgress().get())
        }
    }

    private val uploadCallback = object : UploadCallback<Any, Any> {
        override fun onUploadProgress(request: Any, currentSize: Long, totalSize: Long) {

            // The product is computed in Long before narrowing: 3,500,000 of 10,000,000 bytes
            // gives 35. totalSize must be non-zero, or the division throws.
            val percent = (100 * currentSize / totalSize).toInt()
            KLog.d(TAG, "startUploadImpl onProgress url =%s, percent=%d", uploadParams?.videoUrl, percent)
            // ObservableInt notifies only when the value changes, so a repeated percentage does
            // not reach sendProgress.
            getProgress().set(percent)
        }

        override fun onError(request: Any, errorCode: Int) {
            KLog.i(TAG, "startUploadImpl onError:$errorCode")
            onUploadError()
        }

        override fun onUploadSuccess(request: Any, result: Any) {
            KLog.i(TAG, "startUploadImpl end video url =${uploadParams?.videoUrl}")
            onUploadComplete()
        }
    }


    companion object {

        private val TAG = "UploadService"

        /**
         * Starts the service with the given callback bridge and upload params.
         *
         * @param context The context
         * @param callbackBridge The callback instance.
         */
        fun startService(context: Context, callbackBridge: ProgressResultReceiver, params: OssUploadParams) {
            val intent = Intent(context, UploadService::class.java)
            // The casts select the Parcelable overload of putExtra; onStartCommand reads the
            // callback back as a ResultReceiver.
            intent.putExtra(IPublishService.callbackKey, callbackBridge as Parcelable)
            intent.putExtra(IPublishService.uploadParamsKey, params as Parcelable)
            // If the service is already running, this delivers another onStartCommand, which
            // replaces the receiver and parameters.
            context.startService(intent)
            KLog.i(TAG, "startService")
        }
    }
}
