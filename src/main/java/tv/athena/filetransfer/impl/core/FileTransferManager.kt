/*
 * Each UPLOAD message becomes one blocking multipart POST on its own thread, and a single
 * OkHttpClient is shared by all of them. The Bundle written by FileTransferService is read back
 * into form fields and file parts. The response text becomes the COMPLETE result, and any
 * exception becomes a FAILURE reply carrying its text. Only COMPLETE and FAILURE are sent from
 * here, so no progress steps reach the caller between start and finish.
 */
package tv.athena.filetransfer.impl.core

import android.os.Bundle
import android.os.Message
import android.os.Messenger
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import tv.athena.filetransfer.impl.callback.IWakeLockCallback
import tv.athena.klog.api.KLog

/**
 * Runs the upload commands the FileTransferProcess service receives, one thread each, holding the
 * wake lock while a transfer runs, and answers the sender through its replyTo Messenger.
 */
class FileTransferManager(private val wakeLock: IWakeLockCallback) {

    private val client = OkHttpClient()

    fun execute(msg: Message?) {
        // Null and non-UPLOAD messages are dropped without any reply.
        if (msg == null || msg.what != FileTransferMessages.UPLOAD) {
            return
        }
        // The Bundle and replyTo are captured before the thread starts, so the thread never
        // touches the Message object, which may be recycled once dispatch returns.
        val data = msg.data
        val replyTo = msg.replyTo
        wakeLock.acquire()
        Thread {
            try {
                val result = upload(data)
                reply(replyTo, FileTransferMessages.COMPLETE, 100, result)
            } catch (e: Exception) {
                KLog.e(TAG, "upload fail", e)
                reply(replyTo, FileTransferMessages.FAILURE, 0, e.toString())
            } finally {
                // Runs after either reply, so each acquire in execute is matched by exactly one
                // release.
                wakeLock.release()
            }
        }.start()
    }

    private fun upload(data: Bundle): String {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
        val params = data.getBundle(FileTransferMessages.KEY_PARAMS)
        // A null param value is sent as an empty string.
        params?.keySet()?.forEach { body.addFormDataPart(it, params.getString(it) ?: "") }
        // A missing paths list means no file parts, but names, types and fields are required: a
        // missing one throws, and the caller gets a FAILURE reply.
        val paths = data.getStringArrayList(FileTransferMessages.KEY_PATHS) ?: arrayListOf()
        val names = data.getStringArrayList(FileTransferMessages.KEY_NAMES)!!
        val types = data.getStringArrayList(FileTransferMessages.KEY_MIME_TYPES)!!
        val fields = data.getStringArrayList(FileTransferMessages.KEY_FIELDS)!!
        for (i in paths.indices) {
            body.addFormDataPart(fields[i], names[i], RequestBody.create(MediaType.parse(types[i]), File(paths[i])))
        }
        // A missing URL throws here and also ends as a FAILURE reply.
        val request = Request.Builder().url(data.getString(FileTransferMessages.KEY_URL)!!).post(body.build()).build()
        client.newCall(request).execute().use { response ->
            val text = response.body()?.string() ?: ""
            // The body is read before the status check so that a non-2xx reply's text lands in the
            // failure message, for example "http 500 " followed by the body.
            if (!response.isSuccessful) {
                throw IllegalStateException("http ${response.code()} $text")
            }
            return text
        }
    }

    private fun reply(replyTo: Messenger?, what: Int, progress: Int, result: String) {
        val answer = Message.obtain(null, what, progress, 0)
        answer.data = Bundle().apply { putString(FileTransferMessages.KEY_RESULT, result) }
        try {
            // With a null replyTo no answer is sent, and send errors are only logged.
            replyTo?.send(answer)
        } catch (e: Exception) {
            KLog.e(TAG, "reply fail", e)
        }
    }

    companion object {
        private const val TAG = "FileTransferManager"
    }
}
