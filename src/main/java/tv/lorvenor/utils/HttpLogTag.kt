/*
 * Holds a log tag and a nested file-transfer callback that writes download progress and completion
 * to the debug log under that tag.
 */
package tv.lorvenor.utils

import tv.athena.filetransfer.api.IFileTransferCallback
import tv.athena.klog.api.KLog

class HttpLogTag {

    val tag: String = "HttpUtil"

    /**
     * Logs progress, success and failure under the outer tag; onCanceled and onPaused do nothing.
     */
    class FileTransferCallback(private val httpLogTag: HttpLogTag) : IFileTransferCallback {
        override fun onComplete(url: String) {
            // The URL is passed on as the success text, so the completion log shows the downloaded
            // URL.
            onSuccess(url)
        }

        fun onSuccess(jsonString: String) {
            KLog.debug(httpLogTag.tag, "下载成功$jsonString")
        }

        override fun onCanceled() {
        }

        override fun onPaused() {
        }

        override fun onFailure(errorInfo: String) {
            // errorInfo is not written to the log, so only the fact of failure is recorded.
            KLog.debug(httpLogTag.tag, "失败")
        }

        override fun onProgressChange(progress: Int) {
            KLog.debug(httpLogTag.tag, "下载进度:$progress")
        }

    }
}
