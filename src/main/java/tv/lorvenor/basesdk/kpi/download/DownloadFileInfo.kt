package tv.lorvenor.basesdk.kpi.download

import java.io.File

/**
 * 下载文件信息数据类
 *
 * Data class to save download file info
 */
data class DownloadFileInfo(
        /** 下载的文件 */
        val file: File?,
        /** 进度 */
        val progress: Int,
        /** 是否已经结束 */
        val done: Boolean,
        /** 远程文件路径 */
        val remoteUrl: String?
) {
    /**
     * Replaces the data class toString with m-prefixed labels; a null file or remoteUrl prints as
     * "null".
     */
    override fun toString(): String {
        return ("FileInfo { mFile = " + file
                + ", mProgress = " + progress
                + ", mIsDone = " + done
                + ", mRemoteUrl = " + remoteUrl + "}")
    }
}
