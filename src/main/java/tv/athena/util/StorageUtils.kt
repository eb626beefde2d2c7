package tv.athena.util

import android.content.Context
import java.io.File

object StorageUtils {
    /**
     * The app's external files dir when there is one, else its internal files dir.
     */
    @JvmStatic
    fun getStorageDir(context: Context): File = context.getExternalFilesDir(null) ?: context.filesDir

    @JvmStatic
    fun getRootPath(context: Context): String = getStorageDir(context).path
}
