/*
 * Downloads one url into a temp file with OkHttp, resumes partial files through Range requests,
 * then renames the temp file onto the save path. Progress, completion and errors go out through
 * the RxJava emitter passed at construction. The caller runs download() on a worker thread.
 * Disposing the subscription or calling cancel() aborts the in-flight call, and handleError turns
 * either case into a cancel exception instead of an onError. Retryable failures re-enter
 * download() with longer timeouts, and each outcome is reported to HiidoSDK. Instances compare by
 * priority and then by creation order.
 */
package tv.lorvenor.basesdk.download

import com.yy.hiidostatis.api.HiidoSDK
import io.reactivex.ObservableEmitter
import okhttp3.CacheControl
import okhttp3.Request
import okhttp3.Response
import okio.BufferedSink
import okio.Okio
import okio.Source
import tv.athena.klog.api.KLog
import tv.lorvenor.basesdk.api.a.FileUtil
import tv.lorvenor.basesdk.api.a.MD5Utils
import tv.lorvenor.basesdk.http.HttpClientManager
import tv.lorvenor.basesdk.kpi.download.DownloadFileInfo
import tv.lorvenor.basesdk.kpi.util.UrlTrimmer
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * @Description 下载器
 * 用于下载文件， 下载过程中状态以 Observable 进行发送通知 [DownloadFileInfo]
 * 通过优先级排序, 若优先级相同, 按内部序号排序
 * 支持取消
 */
class FileDownloader(val url: String,
                 savePath: String,
                 private val mEmitter: ObservableEmitter<DownloadFileInfo>,
                 var priority: Int /**
                                    * 任务优先级 [priority]
                                    * Downloader 会内部会统计出来Id 用于对比排序
                                    */
) : Comparable<FileDownloader> {

    /**
     * serialCounter is shared by every instance, so each FileDownloader gets a distinct serial
     * number that grows with creation order and breaks priority ties.
     */
    companion object {
        private var TAG = "Downloader"

        /** 任务序号 **/
        private val serialCounter = AtomicInteger()

    }

    /** 已经下载完成 **/
    private var completed: Boolean = false

    /** 下载任务的序号 **/
    private val serialNo: Int = serialCounter.incrementAndGet()

    /** 是否被取消 **/
    var canceled = false

    /**
     * 临时写入用的文件
     * 下载完成后 重命名 saveFile
     */
    private val tempFile: File

    /**
     * Kept so that cancel() and the emitter's cancellable can abort a blocking request; it is
     * replaced on every attempt, retries included.
     */
    private var call: okhttp3.Call? = null

    /** 最大重试次数 **/
    private val maxRetryCount = 3

    /** 当前重试次数 **/
    private var retryCount = 0

    /**
     * 可能与原Url不一致
     * full path
     */
    val saveFile: File = File(savePath)

    /**
     * The parent directory is created first so the temp file sits beside saveFile, which keeps the
     * final rename within one directory.
     */
    init {
        val downDir = saveFile.parentFile
        if (!downDir.exists()) {
            downDir.mkdirs()
        }
        //生成临时文件, 下载完成后 rename
        tempFile = File(downDir, saveFile.name + "_tmp")

        // Disposal aborts the HTTP call unless the file is already in place; notifyResult sets
        // completed just before onComplete.
        mEmitter.setCancellable {
            if (!completed) {
                call?.cancel()
            }
            KLog.i(TAG, "Emitter Canceled? ${mEmitter.isDisposed} Completed? $completed")
        }

        KLog.i(TAG, "Add Downloader SerialNo %s url %s , File: %s ", serialNo, url, saveFile.name)
    }

    override fun compareTo(other: FileDownloader): Int {
        return compareByPriority(other)
    }

    /**
     * 优先级 比较
     */
    fun compareByPriority(other: FileDownloader): Int {
        // Equal priorities compare by reversed serial, so the earlier task compares greater. For
        // priorities 1 and 1 with serials 3 and 5, the serial-3 task gets 5 - 3 = 2. Otherwise the
        // higher priority compares greater.
        return if (priority == other.priority) {
            other.serialNo - serialNo
        } else {
            priority - other.priority
        }
    }

    /**
     * The flag makes isDisposed true, and cancelling the call makes a blocking execute fail, which
     * handleError maps to canceledInside without emitting an error.
     */
    fun cancel() {
        canceled = true
        call?.cancel()
        KLog.i(TAG, "Downloader Canceled Inside SerialNo $serialNo")
    }

    val isDisposed: Boolean get() = mEmitter.isDisposed || canceled

    /**
     * 调用者在子线程执行
     * 不要在主线程调用
     */
    fun download() {
        // The whole attempt runs synchronously on the calling thread, and a disposed or cancelled
        // task does nothing; retries re-enter here.
        if (isDisposed) {
            return
        }

        var response: Response? = null
        val startTime = System.currentTimeMillis()
        var fileSize = 0L

        mEmitter.onNext(DownloadFileInfo(null, 0, false, url))
        // The request is built per attempt, so a retry resumes from whatever the temp file holds
        // by then.
        val request = buildRequest(tempFile, url)

        // The timeout grows with retryCount through getTimeoutSeconds.
        call = HttpClientManager.getInstance().getClient(5)
                .newBuilder()//增加超时时间
                .connectTimeout(getTimeoutSeconds(), TimeUnit.SECONDS)
                .readTimeout(getTimeoutSeconds(), TimeUnit.SECONDS)
                .build()
                .newCall(request)

        try {
            response = call!!.execute()
            KLog.d(TAG,
                    "Download response Code:${response!!.code()}, url:$url, response spent time millisecond:${System.currentTimeMillis() - startTime}")

            // Cancellation that happened while execute was blocking becomes an exception here, so
            // no body is read.
            checkCanceled()

            if (!response.isSuccessful) {
                KLog.e(TAG, "response.code = ${response.code()}")
                // The server rejected the requested range, so the temp offset does not fit the
                // resource. Deleting the temp file lets a retry ask for the whole file without a
                // Range header.
                if (response.code() == 416) {
                    tempFile.delete()
                }
                throw DownloadException.httpCodeInvalid(response.code())
            }

            // A matching MD5 skips the transfer and emits the existing file as complete.
            if (isFileAlreadyDownloaded(response)) {
                KLog.i(TAG, "Downloaded File existed, dont need re download")
                mEmitter.onNext(DownloadFileInfo(saveFile, 100, true, url))
                mEmitter.onComplete()
            } else {
                // The value can be -1 when the length is unknown; notifyResult skips its
                // completeness check for -1.
                fileSize = getContentLength(response)
                // 支援 Byte Range 的情况下检查是否 下载不完整, tempFile 上次下的「脏」文件
                checkFileSize(response, fileSize)

                writeResponseToFile(mEmitter, response, fileSize, url)

                notifyResult(mEmitter, fileSize, url)
            }
            val total = System.currentTimeMillis() - startTime
            reportResult(UrlTrimmer.trimUrl(url), 0, total)
            KLog.i(TAG,
                    "Download Success url:$url, fileSize:$fileSize, Total time:$total, speed:${fileSize / total} kb/s")

        } catch (e: Throwable) {
            // Every failure, cancellation included, goes through handleError, which may retry by
            // calling download() again.
            handleError(e, startTime)
        } finally {
            FileUtil.closeQuietly(response?.body())
        }

    }

    /**
     * Disposal and external cancellation take precedence over the original cause and never reach
     * onError. Otherwise a retryable error re-runs download() up to maxRetryCount times, for at
     * most four attempts in total.
     */
    private fun handleError(e: Throwable, startTime: Long) {

        KLog.e(TAG, "Download Error? SerialNo:$serialNo $e")
        var useException = DownloadException.fromThrowable(e)

        if (mEmitter.isDisposed) {
            // 本地已经取消了
            KLog.i(TAG, "Download url:$url Canceled, Skip throw Exception")
            useException = DownloadException.canceled()
        } else if (canceled) {
            // 外部取消, 类似本地
            useException = DownloadException.canceledInside()
            KLog.i(TAG, "Download url:$url Canceled Inside, Skip throw Exception")
        } else {
            if (useException.needRetry() && retryCount < maxRetryCount) {
                KLog.i(TAG,
                        "Download Error url:$url, Error: ${e
                                .message
                        }, mCurrentRetryCount$retryCount"
                )
                // 重新请求
                retryCount++
                download()
                // The failed attempt is not reported here; the nested download() call reports its
                // own outcome.
                return
            }
            KLog.e(TAG, "Download failed url:$url, , Error:${e.message}")
            // This is checked again so that no error is pushed into a subscription that went away
            // in the meantime.
            if (!isDisposed) {
                mEmitter.onError(useException)
            }
        }
        reportResult(UrlTrimmer.trimUrl(url), useException.code, System.currentTimeMillis() - startTime)
    }

    private fun reportResult(url: String, code: Int, cost: Long) {
        KLog.d(TAG, "Http: %s Code: %s Spend: %s", url, code, cost)
        // Cost is passed in whole seconds by integer division, so 2500 ms becomes 2.
        HiidoSDK.instance().reportReturnCode(50196, url, cost / 1000, code.toString())
    }

    /** 文件是否已下载, 比较服务端传过来的MD5与本地存在文件是否一致 **/
    private fun isFileAlreadyDownloaded(response: Response): Boolean {
        // 1. If Client not exist, download again.
        if (!saveFile.exists()) {
            return false
        }
        // 2. No Capability, download again
        val serverMd5 = response.header("content-md5", "")
        // An absent header defaults to the empty string, meaning the server offers no checksum, so
        // the file is downloaded again.
        if (serverMd5 == "") {
            return false
        }
        // 3. Compare the Md5 of file by Client Calculated.
        val mandatoryMd5Hex = MD5Utils.getFileMd5Hex(saveFile)
        // This is a plain string comparison, so the header must use the same hex form that
        // MD5Utils produces.
        return serverMd5 == mandatoryMd5Hex
    }

    private fun getTimeoutSeconds(): Long {
        // Each retry adds 5 s: retryCount 0, 1, 2 and 3 give 15, 20, 25 and 30 s.
        return (15 + retryCount * 5).toLong()
    }

    /** 比较下载文件与返回的contentLength是否一致 **/
    private fun checkFileSize(response: Response, fileSize: Long) {
        // Only resumed responses are checked. The Content-Range total must equal the bytes already
        // in the temp file plus the body length, for example 400 + 600 = 1000. A mismatch discards
        // the temp file so that the next attempt starts fresh.
        if (response.code() == 206) {
            var responseLength = response.body()?.contentLength() ?: 0L
            if (fileSize != responseLength + tempFile.length()) {
                KLog.e(TAG,
                        "checkFileSizeValid URL: mUrl Response Size Error! url:$url fileSize: $fileSize"
                )
                tempFile.delete()
                response.body()?.close()
                throw DownloadException.withMessage(
                        "checkFileSizeValid File Size Invalid! url:$url File:${tempFile
                                .name
                        }"
                )
            }
        }
    }

    /**
     * Subscription disposal is checked first, so it maps to canceled rather than canceledInside
     * when both hold.
     */
    private fun checkCanceled() {
        if (mEmitter.isDisposed) {// 本地已经取消了, 直接退出
            // canceled
            KLog.i(TAG, "Download url:$url Canceled, Skip throw Exception")
            throw DownloadException.canceled()
        }

        if (canceled) {// 外部取消, 类似本地
            KLog.i(TAG, "Download url:$url Canceled Inside, Skip throw Exception")
            throw DownloadException.canceledInside()
        }
    }

    /**
     * The md5 parameter receives the url from download() and is placed into the final
     * DownloadFileInfo.
     */
    private fun notifyResult(emitter: ObservableEmitter<DownloadFileInfo>, fileSize: Long, md5: String) {
        if (emitter.isDisposed) {
            KLog.i(TAG, "Had been Cancel! Skip notify Result!")
            return
        }

        // A known size that differs from the temp file length fails the download.
        if (fileSize != -1L && tempFile.length() != fileSize) {
            emitter.onError(IOException("Something Error?? File Not Completed?"))
        } else {
            // Any previous file is removed first so that renameTo can take its place.
            if (saveFile.exists()) {
                saveFile.delete()
            }
            if (tempFile.renameTo(saveFile)) {
                emitter.onNext(DownloadFileInfo(saveFile, 100, true, md5))
                // This is set before onComplete so that the emitter's cancellable, which runs on
                // disposal, no longer cancels the call.
                completed = true
                emitter.onComplete()
            } else {
                emitter.onError(IOException("Rename Failed!:${saveFile.name}"))
            }
        }
    }

    @Throws(IOException::class)
    private fun writeResponseToFile(emitter: ObservableEmitter<DownloadFileInfo>,
                                    response: Response,
                                    fileSize: Long,
                                    md5: String) {
        var sink: BufferedSink? = null
        var source: Source? = null
        try {
            // A 206 response continues the partial temp file; any other status truncates it and
            // writes from the start.
            sink = if (response.code() == 206) {
                Okio.buffer(Okio.appendingSink(tempFile))
            } else {
                Okio.buffer(Okio.sink(tempFile))
            }
            // This is read after the sink is opened, so it is 0 after a truncating open and the
            // existing length when appending. It is the starting offset given to
            // DownloadProgressSource.
            val written = tempFile.length()
            val rawSource = response.body()!!.source()
            source = DownloadProgressSource(emitter, written, fileSize, rawSource, md5)
            sink!!.writeAll(source)
            sink!!.flush()
        } finally {
            sink?.close()
            source?.close()
            // Closing the response releases the connection; download()'s finally block also closes
            // the body.
            response.close()
        }
    }

    private fun getContentLength(response: Response): Long {
        return when {
            response.code() == 206 -> //断点续传, 从 Content-Range 取总长度
                getRangeTotalLength(response)
            // For a 200 response, OkHttp reports -1 when the length is unknown; any other status
            // gives -1.
            response.code() == 200 -> response.body()!!.contentLength()
            else -> -1
        }
    }

    // Return Range Total Length
    private fun getRangeTotalLength(response: Response): Long {
        val rangeStr = response.header("Content-Range")
        var totalLength: String? = null
        try {
            if (rangeStr != null) {
                // Everything after the slash is taken, so "bytes 400-999/1000" yields "1000". A
                // non-numeric total such as "*" fails parsing and falls through to -1.
                totalLength = rangeStr.substring(rangeStr.indexOf("/") + 1)
            }
            if (totalLength != null) {
                return totalLength.toInt().toLong()
            }
        } catch (e: Exception) {
        }

        return -1
    }

    private fun buildRequest(file: File, url: String): Request {
        val builder = Request.Builder().url(url)

        if (file.exists() && file.length() > 0) {
            // The request asks for the rest of the file from the current temp length, for example
            // "bytes=400-" when 400 bytes are present. FORCE_NETWORK stops a cached response from
            // answering the range request.
            val range = String.format("bytes=%s-", file.length())
            builder.header("Range", range)
            KLog.i(TAG, "URL: %s Save File Exist: Range: %s", url, file.length())
            builder.cacheControl(CacheControl.FORCE_NETWORK)
        }

        return builder.build()
    }

    override fun toString(): String {
        return "Downloader: SerialNo:$serialNo Priority:$priority Url:$url SavePath:$saveFile"
    }

}
