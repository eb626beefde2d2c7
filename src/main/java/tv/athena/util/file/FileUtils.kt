package tv.athena.util.file

import android.content.Context
import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

/**
 * File helpers; an extension or suffix includes its dot (".jpg"), temp files live in the cache
 * dir's "temp" folder.
 */
object FileUtils {
    @JvmStatic
    fun exists(path: String?): Boolean = !path.isNullOrEmpty() && File(path).exists()

    @JvmStatic
    fun isFileExist(path: String?): Boolean = exists(path)

    /** True when the directory is there afterwards. */
    @JvmStatic
    fun createDir(path: String): Boolean = File(path).let { it.isDirectory || it.mkdirs() }

    /** As createDir(path); with removeFile a plain file in the way is deleted first. */
    @JvmStatic
    fun createDir(path: String, removeFile: Boolean): Boolean {
        val dir = File(path)
        if (removeFile && dir.isFile) dir.delete()
        return createDir(path)
    }

    @JvmStatic
    fun deleteFile(path: String?): Boolean = !path.isNullOrEmpty() && File(path).let { !it.exists() || it.deleteRecursively() }

    @JvmStatic
    fun copyFile(src: String, dest: String): Boolean = try {
        File(dest).parentFile?.mkdirs()
        File(src).copyTo(File(dest), true)
        true
    } catch (e: Exception) {
        false
    }

    @JvmStatic
    fun getExtension(path: String?): String {
        val name = File(path ?: "").name
        val dot = name.lastIndexOf('.')
        return if (dot >= 0) name.substring(dot) else ""
    }

    @JvmStatic
    fun getSuffix(path: String?): String = getExtension(path)

    @JvmStatic
    fun getParentDir(path: String): String = File(path).parent ?: ""

    @JvmStatic
    fun normalizePath(path: String?): String = if (path.isNullOrEmpty()) "" else File(path).absolutePath

    @JvmStatic
    fun getCacheDir(context: Context): File = context.externalCacheDir ?: context.cacheDir

    private fun tempDir(context: Context): File = File(getCacheDir(context), "temp").apply { mkdirs() }

    @JvmStatic
    fun getTempFile(context: Context, name: String): File = File(tempDir(context), name)

    @JvmStatic
    fun isTempFile(context: Context, path: String?): Boolean =
        !path.isNullOrEmpty() && File(path).absolutePath.startsWith(tempDir(context).absolutePath)

    /** Writes the bitmap as JPEG; true when written. */
    @JvmStatic
    fun saveBitmap(bitmap: Bitmap, path: String): Boolean = try {
        File(path).parentFile?.mkdirs()
        FileOutputStream(path).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
    } catch (e: Exception) {
        false
    }
}
