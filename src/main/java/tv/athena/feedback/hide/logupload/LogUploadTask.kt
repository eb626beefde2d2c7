/*
 * Gathers app logs and feedback images into one archive on a background task and uploads it,
 * reporting progress and outcome to the feedback's status listener. uploadLogs runs the collection
 * steps in a fixed order inside a CoroutinesTask: flush logs, empty the temp directory, copy
 * images into it, then let LogUploadUtil pack logs and temp files into an archive under logDir. A
 * non-null archive path goes to uploadFile, which sends the request built by buildUploadRequest
 * through the file transfer service. A null path is reported as CollectLogFail.
 */
package tv.athena.feedback.hide.logupload

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import java.io.File
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.feedback.api.FeedbackData
import tv.athena.filetransfer.api.FileTransferFile
import tv.athena.filetransfer.api.FileTransferRequest
import tv.athena.filetransfer.api.IFileTransferCallback
import tv.athena.filetransfer.api.IFileTransferService
import tv.athena.klog.api.ILogService
import tv.athena.klog.api.KLog
import tv.athena.util.AppContext
import tv.athena.util.StorageUtils
import tv.athena.util.file.FileUtils
import tv.athena.util.image.ImageUtils
import tv.athena.util.taskexecutor.CoroutinesTask

class LogUploadTask(val feedbackData: FeedbackData) {

    /**
     * The finished archive is written here. tempDir sits inside it and is removed after packing,
     * while the archive stays until the upload ends.
     */
    val logDir: String = "${StorageUtils.getRootPath(AppContext.get()!!)}${File.separator}logs"
    val tempDir = "$logDir${File.separator}tempDir"
    companion object {
        val TAG = "feedback_LogUploadTask"
        /**
         * Where a feedback without its own uploadUrl goes; a setting may point it at another server.
         */
        @JvmStatic
        var uploadUrl = "https://feedback.example/userFeedback"
        /**
         * LogUploadUtil.collectLogsBySize multiplies this by 1024 * 1024 * 10, so 3 gives a
         * threshold of 31,457,280 bytes (30 MiB), not 3 MB.
         */
        val minFreeSpaceMb = 3
    }


    fun uploadLogs() {
        CoroutinesTask<String?>({
            val logService = ServiceLocator.getService(ILogService::class.java)
            // Flushing before logFiles() is read lets buffered log lines reach disk so they are
            // included in the archive.
            logService?.flush()
            // This must run before the images are copied, since every file left in tempDir is
            // packed into the archive.
            resetTempDir()
            copyFeedbackImages(feedbackData.imagePaths)
            val logFiles = ServiceLocator.getService(ILogService::class.java)?.logFiles()
            // This is the task result: the archive path, or null when space is short or
            // compression fails, which onResult maps to CollectLogFail.
            LogUploadUtil.collectLogsBySize(tempDir, logFiles, logDir)

        }).onResult {
            when (it) {
                is String -> {
                    uploadFile(it)
                }
                else -> {
                    feedbackData.statusListener?.onFailure(FeedbackData.FeedbackStatusListener.FailReason.CollectLogFail)
                }
            }
        }.start()
    }

    private fun uploadFile(filePath: String) {
        KLog.i(TAG, "CoroutinesTask uploadFile")
        // Cancel, failure and completion each delete the archive; a pause keeps it.
        ServiceLocator.getService(IFileTransferService::class.java)?.upload(buildUploadRequest(filePath), object : IFileTransferCallback {
            override fun onCanceled() {
                KLog.i(TAG, "onCanceled")
                FileUtils.deleteFile(filePath)
            }

            override fun onPaused() {
                KLog.i(TAG, "onPaused")

            }

            override fun onProgressChange(progress: Int) {
                KLog.i(TAG, "onProgressChange : $progress")
                feedbackData.statusListener?.onProgressChange(progress)

            }

            override fun onFailure(error: String) {
                KLog.i(TAG, "onFailure :$error")
                feedbackData.statusListener?.onFailure(FeedbackData.FeedbackStatusListener.FailReason.UploadFail)
                FileUtils.deleteFile(filePath)
            }

            override fun onComplete(url: String) {
                KLog.i(TAG, "onComplete : $url")
                feedbackData.statusListener?.onSuccess()
                FileUtils.deleteFile(filePath)
            }
        })
    }

    /**
     * The part is named after the last path segment, e.g. .../logs/x.zip gives x.zip. It uses the
     * feedback's mimeType or a generic binary type.
     */
    private fun buildUploadRequest(path: String): FileTransferRequest {
        val file = FileTransferFile(path, path.split(File.separator).lastOrNull()
                ?: "abc.zip", feedbackData.mimeType
                ?: "application/octet-stream", "file")

        val params: MutableMap<String, String> = HashMap()
        params["nyy"] = FeedbackNyyValue.create(feedbackData).toString()
        // A per-feedback uploadUrl takes precedence over the shared companion default.
        return FileTransferRequest(feedbackData.uploadUrl ?: uploadUrl, arrayListOf(file), params, null)
    }

    private fun resetTempDir() {
        val file = File(tempDir)
        // A leftover directory is deleted whole, so stale files from an earlier run are not packed
        // with this feedback.
        if (file.exists() && file.isDirectory) {
            LogUploadUtil.deleteRecursively(file)
        }
        file.mkdirs()
    }

    /**
     * Copies each image into tempDir as upload_img<index>.jpg so it is packed with the logs. Files
     * of at least maxImageSize bytes (3,145,728) are decoded, scaled by 0.5 and re-encoded as
     * JPEG. Smaller ones are copied byte for byte under the same .jpg name, whatever their real
     * format. Images that fail are skipped, so the list may be shorter than the input. Null or
     * empty input returns null.
     */
    private fun copyFeedbackImages(feedbackImages: List<String>?): ArrayList<String>? {
        if (feedbackImages != null && feedbackImages.isNotEmpty()) {
            val images = ArrayList<String>(feedbackImages.size)
            for (i in feedbackImages.indices) {
                val file = File(feedbackImages[i])
                val fileName = "upload_img${i}.jpg"
                if (file.exists() && file.length() >= LogUploadUtil.maxImageSize) {
                    KLog.i(TAG, "feedback image is larger then 3M, need scale to 0.5")
                    val bitmap = ImageUtils.scale(BitmapFactory.decodeFile(feedbackImages[i]), 0.5f)
                    try {
                        // The name already ends in .jpg, so saveImage adds no extension. It
                        // returns an empty string when it fails.
                        val savePath = LogUploadUtil.saveImage(bitmap, fileName, tempDir, Bitmap.CompressFormat.JPEG)
                        if (!TextUtils.isEmpty(savePath)) {
                            images.add(savePath)
                        }
                    } catch (e: Exception) {
                        KLog.e(TAG, "copyFeedBackImagePath", e)
                    }
                } else {
                    val imgPath = tempDir + File.separator + fileName
                    if (FileUtils.copyFile(feedbackImages[i], imgPath)) {
                        images.add(imgPath)
                    }
                }
            }
            return images
        }
        return null
    }


}
