package tv.athena.filetransfer.api

interface IFileTransferCallback {
    fun onCanceled()

    fun onPaused()

    fun onProgressChange(progress: Int)

    fun onFailure(error: String)

    /**
     * url is the server's answer to the upload.
     */
    fun onComplete(url: String)
}
