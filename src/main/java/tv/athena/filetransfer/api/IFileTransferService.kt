package tv.athena.filetransfer.api

/**
 * Uploads run in the ":FileTransferProcess" process; the callback is called on the main thread.
 */
interface IFileTransferService {
    fun upload(request: FileTransferRequest, callback: IFileTransferCallback)
}
