/*
 * Reports upload progress in bytes, success with a result, or an error code.
 */
package tv.lorvenor.homeui.publish

interface UploadCallback<T, R> {

    fun onUploadProgress(uploadId: T, currentSize: Long, totalSize: Long)

    fun onUploadSuccess(uploadId: T, result: R)

    fun onError(uploadId: T, error: Int)
}
