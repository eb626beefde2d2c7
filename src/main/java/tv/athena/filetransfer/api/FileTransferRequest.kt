package tv.athena.filetransfer.api

/**
 * A multipart upload of files with form params to url.
 */
class FileTransferRequest(val url: String, val files: List<FileTransferFile>, val params: Map<String, String>, val extra: Any?)
