/*
 * Turns one upload call into one bound-service round trip. upload binds with BIND_AUTO_CREATE and,
 * once connected, sends a single UPLOAD message whose Bundle carries the request. The reply
 * Messenger wraps a ReplyHandler on the main looper, so every callback runs on the main thread.
 * Each upload gets its own ServiceConnection, which is unbound on COMPLETE or FAILURE, while
 * PROGRESS leaves the binding in place.
 */
package tv.athena.filetransfer.impl

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import tv.athena.filetransfer.api.FileTransferRequest
import tv.athena.filetransfer.api.IFileTransferCallback
import tv.athena.filetransfer.api.IFileTransferService
import tv.athena.filetransfer.impl.core.FileTransferMessages
import tv.athena.filetransfer.impl.service.FileTransferProcess
import tv.athena.util.AppContext

/**
 * Binds the FileTransferProcess service for each upload, hands it the request through its
 * Messenger and unbinds when the answer comes back.
 */
class FileTransferService : IFileTransferService {

    override fun upload(request: FileTransferRequest, callback: IFileTransferCallback) {
        val context = AppContext.getContext()
        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
                val msg = Message.obtain(null, FileTransferMessages.UPLOAD)
                msg.data = toBundle(request)
                // ReplyHandler keeps this connection so it unbinds exactly the binding made for
                // this upload.
                msg.replyTo = Messenger(ReplyHandler(context, this, callback))
                try {
                    Messenger(binder).send(msg)
                } catch (e: Exception) {
                    // When the send fails, no reply can arrive to unbind, so the binding is
                    // dropped here.
                    context.unbindService(this)
                    callback.onFailure(e.toString())
                }
            }

            override fun onServiceDisconnected(name: ComponentName?) {
            }
        }
        // A false result means no connection will ever come, so the failure is reported at once
        // and nothing is sent.
        if (!context.bindService(Intent(context, FileTransferProcess::class.java), connection, Context.BIND_AUTO_CREATE)) {
            callback.onFailure("cannot bind file transfer service")
        }
    }

    /**
     * Flattens the request into four parallel string lists, where index i of each list describes
     * the same file, plus a nested Bundle for params. FileTransferManager reads the lists back by
     * index, so they must keep the same length and order. For example, files A and B give paths
     * [pathA, pathB] and fields [fieldA, fieldB].
     */
    private fun toBundle(request: FileTransferRequest): Bundle {
        val params = Bundle()
        request.params.forEach { (k, v) -> params.putString(k, v) }
        return Bundle().apply {
            putString(FileTransferMessages.KEY_URL, request.url)
            putStringArrayList(FileTransferMessages.KEY_PATHS, ArrayList(request.files.map { it.path }))
            putStringArrayList(FileTransferMessages.KEY_NAMES, ArrayList(request.files.map { it.name }))
            putStringArrayList(FileTransferMessages.KEY_MIME_TYPES, ArrayList(request.files.map { it.mimeType }))
            putStringArrayList(FileTransferMessages.KEY_FIELDS, ArrayList(request.files.map { it.field }))
            putBundle(FileTransferMessages.KEY_PARAMS, params)
        }
    }

    private class ReplyHandler(
        private val context: Context,
        private val connection: ServiceConnection,
        private val callback: IFileTransferCallback
    ) : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // A reply without a result string is treated as an empty string.
            val result = msg.data.getString(FileTransferMessages.KEY_RESULT) ?: ""
            // Any other message code is ignored and keeps the binding.
            when (msg.what) {
                FileTransferMessages.PROGRESS -> callback.onProgressChange(msg.arg1)
                FileTransferMessages.COMPLETE -> {
                    context.unbindService(connection)
                    // The manager sends 100 in arg1 with COMPLETE, so onProgressChange(100) comes
                    // just before onComplete.
                    callback.onProgressChange(msg.arg1)
                    callback.onComplete(result)
                }
                FileTransferMessages.FAILURE -> {
                    context.unbindService(connection)
                    callback.onFailure(result)
                }
            }
        }
    }
}
