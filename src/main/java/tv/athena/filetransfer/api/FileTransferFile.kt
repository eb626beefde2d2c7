package tv.athena.filetransfer.api

/**
 * One file of an upload: its path, the name sent for it, its MIME type and the form field it goes in.
 */
class FileTransferFile(val path: String, val name: String, val mimeType: String, val field: String)
