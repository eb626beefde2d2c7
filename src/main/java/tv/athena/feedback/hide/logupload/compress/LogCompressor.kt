package tv.athena.feedback.hide.logupload.compress

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

/**
 * Zip packing for the feedback upload: archives already written by the log are unpacked into the
 * temporary folder, then everything is packed into one archive.
 */
class LogCompressor private constructor() {

    companion object {
        private val instance = LogCompressor()

        fun get(): LogCompressor = instance
    }

    /**
     * Unpacks the archive file into dir.
     */
    fun addFile(file: File, dir: String) {
        val target = File(dir)
        target.mkdirs()
        ZipInputStream(FileInputStream(file)).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                val out = File(target, File(entry.name).name)
                if (!entry.isDirectory) {
                    FileOutputStream(out).use { zip.copyTo(it) }
                }
                entry = zip.nextEntry
            }
        }
    }

    /**
     * Packs files into a new archive in dir, named after uid and the time; the result is (0, path)
     * or (-1, null) when packing failed.
     */
    fun compressFiles(files: List<File>, uid: Long, dir: String): Pair<Int?, String?> {
        val zipFile = File(dir, "feedback_${uid}_${System.currentTimeMillis()}.zip")
        return try {
            ZipOutputStream(FileOutputStream(zipFile)).use { zip ->
                for (file in files) {
                    zip.putNextEntry(ZipEntry(file.name))
                    FileInputStream(file).use { it.copyTo(zip) }
                    zip.closeEntry()
                }
            }
            Pair(0, zipFile.absolutePath)
        } catch (e: Exception) {
            zipFile.delete()
            Pair(-1, null)
        }
    }
}
