/*
 * Wraps an OkHttp RequestBody so that each chunk written to the network sink is counted and
 * reported to an optional progress listener. The content type and length still come unchanged from
 * the wrapped body.
 */
package tv.athena.http

import android.util.Log
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.Buffer
import okio.ForwardingSink
import okio.Okio
import okio.Sink
import tv.athena.http.api.callback.IProgressListener
import java.io.IOException

/**
 * 进度回调RequestBody wrapper
 *
 */
class ProgressRequestBody(
    private val requestBody: RequestBody,
    val progressListener: IProgressListener?
) : RequestBody() {
    private var bufferedSink: BufferedSink? = null

    override fun contentType(): MediaType? {
        return requestBody.contentType()
    }

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        // A fresh counting wrapper is made on each writeTo, so writing the body again reports
        // progress from zero. The flush pushes bytes still held in the buffer through the counter
        // before returning.
        bufferedSink = Okio.buffer(wrapSink(sink))
        requestBody.writeTo(bufferedSink!!)
        bufferedSink?.flush()
    }

    @Throws(IOException::class)
    override fun contentLength(): Long {
        return requestBody.contentLength()
    }

    private fun wrapSink(delegate: Sink): Sink {
        return object : ForwardingSink(delegate) {
            private var contentLength = 0L
            private var written = 0L
            @Throws(IOException::class)
            override fun write(source: Buffer, byteCount: Long) {
                super.write(source, byteCount)
                // The length is fetched on the first write and asked for again while it reads 0.
                // written is cumulative, so a 20000-byte body sent as 8192, 8192 and 3616 reports
                // 8192, 16384, 20000.
                if (contentLength == 0L) {
                    contentLength = this@ProgressRequestBody.contentLength()
                    Log.d("ProgressRequestBody", "ProgressRequestBody contentLength : $contentLength")
                }
                written += byteCount
                progressListener?.onProgress(contentLength, written)
            }
        }
    }
}
