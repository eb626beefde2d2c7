/*
 * UPLOAD goes from client to service. PROGRESS, COMPLETE and FAILURE come back, with progress in
 * arg1 and the text under KEY_RESULT.
 */
package tv.athena.filetransfer.impl.core

/**
 * The Messenger protocol between FileTransferService and the FileTransferProcess service.
 */
internal object FileTransferMessages {
    const val UPLOAD = 1
    const val PROGRESS = 2
    const val COMPLETE = 3
    const val FAILURE = 4

    const val KEY_URL = "url"
    const val KEY_PATHS = "paths"
    const val KEY_NAMES = "names"
    const val KEY_MIME_TYPES = "mimeTypes"
    const val KEY_FIELDS = "fields"
    const val KEY_PARAMS = "params"
    const val KEY_RESULT = "result"
}
