/*
 * Turns a set of log files plus the contents of a temp directory into one compressed archive, and
 * supplies the disk and image helpers this needs. In collectLogsBySize, free external storage is
 * checked first. The given files are then split into archives that are dropped or handed to
 * LogCompressor, and plain files that are packed directly. Whatever is in the temp directory is
 * added next, with name clashes resolved. Finally LogCompressor builds one archive and the temp
 * directory is deleted. LogUploadTask also calls saveImage and deleteRecursively directly.
 */
package tv.athena.feedback.hide.logupload

import android.graphics.Bitmap
import android.os.Environment
import android.os.StatFs
import android.text.TextUtils
import java.io.File
import java.io.FileOutputStream
import java.io.FilenameFilter
import java.util.regex.Pattern
import tv.athena.feedback.hide.logupload.compress.LogCompressor
import tv.athena.klog.api.KLog
import tv.athena.util.CollectionUtils
import tv.athena.util.file.FileUtils
import tv.athena.util.text2.StringUtils

object LogUploadUtil {

    private val TAG = "feedback_LogUploadUtil"

    // Max image size: 3M
    val maxImageSize = 3 * 1024 * 1024

    private val JPG_EXT = ".jpg"
    private val PNG_EXT = ".png"
    private val WEBP_EXT = ".webp"

    // Image compression ratio
    private val compressRatio = 0.15f


    private val HOUR_REGEX = "[0-9]{4}_[0-9]{2}_[0-9]{2}_[0-9]{2}"
    private val MINUTE_REGEX = "[0-9]{4}_[0-9]{2}_[0-9]{2}_[0-9]{2}_[0-9]{2}"
    private val HOUR_FORMAT = "yyyy_MM_dd_HH"
    private val MINUTE_FORMAT = "yyyy_MM_dd_HH_mm"

    private val hourPattern = Pattern.compile(HOUR_REGEX)
    private val minutePattern = Pattern.compile(MINUTE_REGEX)


    /**
     * Returns free bytes on external storage as available blocks times block size. Both are
     * widened to Long first: 1,000,000 blocks of 4096 bytes is 4,096,000,000, which is past Int's
     * range.
     */
    private fun getSdFreeSize(): Long {
        val sdcard = Environment.getExternalStorageDirectory()
        val path = sdcard.path
        val stat = StatFs(path)
        val blockSize = stat.blockSize.toLong()
        val availableBlocks = stat.availableBlocks.toLong()
        return availableBlocks * blockSize
    }

    /**
     * Deletes children depth-first before the directory itself. It stops at the first failure,
     * returning false and leaving the remaining entries in place. A plain file is simply deleted.
     */
    fun deleteRecursively(dir: File): Boolean {

        if (dir.isDirectory) {
            val children = dir.list()
            var i = 0
            val len = children.size
            while (i < len) {
                val success = deleteRecursively(File(dir, children[i]))
                if (!success) {
                    return false
                }
                i++
            }
        }

        return dir.delete()
    }

    /**
     * Writes bitmap under parentPath at quality 80 in compressFormat (JPEG when null) and returns
     * the absolute path. It returns an empty string when the bitmap is null or recycled,
     * parentPath is empty, or writing throws. The format's extension is appended unless the text
     * from the first dot already equals it: upload_img0.jpg stays, while photo.png saved as JPEG
     * becomes photo.png.jpg.
     */
    fun saveImage(bitmap: Bitmap?, fileName: String, parentPath: String, compressFormat: Bitmap.CompressFormat?): String {

        var compressFormat = compressFormat

        var name = fileName;

        var path = ""
        var ext = ""

        if (compressFormat == null) {
            compressFormat = Bitmap.CompressFormat.JPEG
        }

        if (!TextUtils.isEmpty(fileName)) {
            if (fileName.indexOf(".") != -1) {
                ext = name.substring(fileName.indexOf("."), name.length)
            }
            when (compressFormat) {
                Bitmap.CompressFormat.JPEG -> {
                    if (JPG_EXT != ext) {
                        name += JPG_EXT
                    }
                }
                Bitmap.CompressFormat.PNG -> {
                    if (PNG_EXT != ext) {
                        name += PNG_EXT
                    }
                }
                Bitmap.CompressFormat.WEBP -> {
                    if (WEBP_EXT != ext) {
                        name += WEBP_EXT
                    }
                }
                else -> { }
            }
        }

        if (bitmap == null || bitmap.isRecycled || CollectionUtils.isEmpty(parentPath)) {
            KLog.e(TAG, "[saveImg] wrong params, parentPath: $parentPath", null)
            return path
        }

        try {
            var file = File(parentPath)
            if (file != null && !file.exists()) {
                file.mkdir()
            }
            file = File(file, name)
            // An existing file of the same name is replaced.
            if (file.exists()) {
                file.delete()
            }
            val out = FileOutputStream(file)
            try {
                bitmap.compress(compressFormat, 80, out)
                out.flush()
            } finally {
                out.close()
            }
            path = file.absolutePath
            try {
                KLog.debug(TAG, "[saveImg] path: %s", path)
            } catch (e: Exception) {
                KLog.e(TAG, "save error", e)
            }

        } catch (e: Exception) {
            KLog.e(TAG, "save error", e)
        }

        return path
    }

    /**
     * Builds one archive under logPath from logFiles and tempDir's contents and returns its path.
     * It returns null when free space is at or below minFreeSpaceMb * 1024 * 1024 * 10 bytes, or
     * when compression reports an error. With nothing to pack, it returns null after still
     * removing tempDir.
     */
    fun collectLogsBySize(tempDir: String, logFiles: Array<File>?, logPath: String): String? {

        val freeSpaceBytes: Long = getSdFreeSize()
        if (freeSpaceBytes <= LogUploadTask.minFreeSpaceMb * 1024 * 1024 * 10) {
            KLog.e(TAG, "collectLogBySize getSDFreeSize = $freeSpaceBytes <= ${LogUploadTask.minFreeSpaceMb * 1024 * 1024 * 10}", null)
            return null
        }

        val zipPackList = ArrayList<File>()





        if (logFiles != null && logFiles.isNotEmpty()) {

            logFiles.forEach { file ->

                val fileName = file.name

                if (isArchiveFile(fileName)) {
                    try {
                        // Archives under 200 bytes are deleted outright. Android_ archives with a
                        // dashed date-time in the name are deleted as already uploaded. Other
                        // archives go to LogCompressor.addFile with tempDir, so anything it places
                        // there is picked up by the temp scan below.
                        if (file.length() < 200) {
                            file.delete()
                        } else {
                            val fileName = file.name
                            if (fileName.matches(androidLogRegex)) {
                                FileUtils.deleteFile(file.absolutePath)
                                KLog.e(TAG, "collectLogBySize delete uploaded file " + file.absolutePath, null)
                            } else {
                                LogCompressor.get().addFile(file, tempDir)
                            }
                        }
                    } catch (e: Exception) {
                        KLog.e(TAG, "collectLogBySize ", e);
                    }
                } else {
                    // Non-archive log files are packed as they are.
                    zipPackList.add(file)
                }
            }
        }


        val tempDirFile = File(tempDir)
        val tempFiles = tempDirFile.listFiles()


        // A temp file whose name matches one already listed is renamed by appending from_zip to
        // its full path, so app.log becomes app.logfrom_zip. If that name is taken too, the file
        // is left out.
        tempFiles?.forEach { file ->
            if (containsDuplicateName(zipPackList, file)) {
                val newFile = File(file.canonicalPath + "from_zip")

                if (newFile.exists() || containsDuplicateName(zipPackList, newFile)) {
                    KLog.e(TAG, "collectLogBySize renameFail ${newFile.canonicalPath} exists", null)
                } else {
                    if (file.renameTo(newFile)) {
                        zipPackList.add(newFile)
                    }
                }

            } else {
                zipPackList.add(file)
            }
        }

        var rsZipPath: String? = null
        if (zipPackList.size > 0) {
            ensureDir(logPath)

            // The result pairs a status code, where 0 means success, with the archive path. A null
            // code, a non-zero code or a blank path counts as failure.
            val rsCompress = LogCompressor.get().compressFiles(zipPackList, 0L, logPath)
            if (rsCompress.first == null || rsCompress.first!!.toInt() != 0 || StringUtils.isBlank(rsCompress.second)) {
                KLog.e(TAG, "collectLogBySize compressFiles errorId = " + rsCompress.first, null);
                return null

            } else {
                KLog.i(TAG, "collectLogBySize compressFiles success = " + rsCompress.second);
            }
            rsZipPath = rsCompress.second
        }
        // This is reached only after successful compression or when nothing was packed, so the
        // temp copies are removed once they are inside the archive.
        deleteRecursively(tempDirFile)


        return rsZipPath
    }

    private val logFileRegex = ".*[0-9]{4}_[0-9]{2}_[0-9]{2}_[0-9]{2}_[0-9]{2}.*"
    private val androidLogRegex = "Android_.*[0-9]{4}-[0-9]{2}-[0-9]{2}-[0-9]{2}-[0-9]{2}-[0-9]{2}.*".toRegex()

    private object LogFileFilter : FilenameFilter {
        override fun accept(dir: File?, fileName: String?): Boolean {
            return fileName!!.matches(logFileRegex.toRegex())
        }
    }

    private fun ensureDir(parentPath: String): Unit {
        val dir = File(parentPath)
        if (!dir.exists()) {
            dir.mkdirs()
        }
    }

    /**
     * Compares file names only, so two files in different directories still count as duplicates.
     */
    private fun containsDuplicateName(fileList: ArrayList<File>, mfile: File): Boolean {
        val mName = mfile.name;
        fileList.forEach {
            if (it.name == mName) {
                KLog.i(TAG, "isDuplicationFile " + mfile.canonicalPath + "  " + it.canonicalPath)

                return true
            }
        }
        return false
    }

    /**
     * Only the .zip and .7z endings count, and the check is case-sensitive.
     */
    private fun isArchiveFile(name: String): Boolean {
        return name.endsWith(".zip") || name.endsWith(".7z")
    }

}
