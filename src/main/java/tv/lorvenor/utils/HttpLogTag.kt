package tv.lorvenor.utils

import tv.athena.filetransfer.api.IFileTransferCallback
import tv.athena.klog.api.KLog

class HttpLogTag {

    val tag: String = "HttpUtil"

    /**
     * Logs progress, success and failure under the outer tag; onComplete and onCancel do nothing.
     */
    class FileTransferCallback(private val httpLogTag: HttpLogTag) : IFileTransferCallback {
        override fun onComplete() {
        }

        override fun onSuccess(jsonString: String) {
            KLog.debug(httpLogTag.tag, "下载成功$jsonString")
        }

        override fun onCancel() {
        }

        override fun onFailure(errorInfo: String) {
            KLog.debug(httpLogTag.tag, "失败")
        }

        override fun onProgress(progress: Int) {
            KLog.debug(httpLogTag.tag, "下载进度:$progress")
        }

    }
}
