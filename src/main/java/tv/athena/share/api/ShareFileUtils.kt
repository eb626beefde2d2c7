/*
 * Turns a File into a Uri that can be handed to a share target.
 */
package tv.athena.share.api

import android.content.Context
import android.net.Uri
import android.os.Build
import android.support.v4.content.FileProvider
import java.io.File

object ShareFileUtils {

    val instance: ShareFileUtils
        get() = this

    /**
     * From Android N onward the FileProvider for the given authority builds a content Uri, and it
     * throws if that provider's paths do not cover the file; older versions get a plain file Uri
     * built from the absolute path.
     */
    fun getUriForFile(context: Context, authority: String, file: File): Uri {
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> FileProvider.getUriForFile(context, authority, file)
            else -> Uri.parse("file://" + file.absolutePath)
        }
    }

}
