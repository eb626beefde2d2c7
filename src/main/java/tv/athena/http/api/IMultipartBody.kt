/*
 * Describes one file part of a multipart upload: content type, name, optional file name and file.
 */
package tv.athena.http.api

import java.io.File

interface IMultipartBody {

    /**
     * 获得文件类型
     */
    val contentType: String

    /**
     * 获得名字
     */
    val name: String

    val fileName: String?

    val file: File

    companion object

}
