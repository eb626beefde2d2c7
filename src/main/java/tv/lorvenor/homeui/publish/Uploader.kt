/*
 * Abstracts a file upload with one-shot and multipart variants, both reporting progress, success
 * and errors through UploadCallback.
 */
package tv.lorvenor.homeui.publish

import android.content.Context

interface Uploader {

    fun uploadSimple(context: Context, key: String, token: String, filePath: String, callback: UploadCallback<Any, Any>)

    fun uploadMultipart(context: Context, key: String, token: String, filePath: String, callback: UploadCallback<Any, Any>)

}
