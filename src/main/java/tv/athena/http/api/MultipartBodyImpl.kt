/*
 * A read-only holder for the four IMultipartBody values, copied straight from the constructor
 * arguments.
 */
package tv.athena.http.api

import java.io.File

class MultipartBodyImpl(mContentType: String, mName: String, fileName: String?, mFile: File) : IMultipartBody {
    override val contentType: String = mContentType
    override val name: String = mName
    override val fileName: String? = fileName
    override val file: File = mFile
}
