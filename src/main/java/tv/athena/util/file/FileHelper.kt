package tv.athena.util.file

import java.io.File

object FileHelper {
    @JvmStatic
    fun isFileExist(path: String?): Boolean = !path.isNullOrEmpty() && File(path).exists()

    /**
     * True when the directory is there afterwards.
     */
    @JvmStatic
    fun createDir(path: String): Boolean = File(path).let { it.isDirectory || it.mkdirs() }
}
