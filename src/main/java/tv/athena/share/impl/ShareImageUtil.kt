/*
 * Supports the share code with an installed-package check, bitmap loading and saving to external
 * storage. loadBitmap decodes http(s) URIs straight from a stream returned by openStream. It reads
 * other URIs through the content resolver and downsamples large images via computeSampleSize.
 * saveToLocal writes a bitmap into the share folder on external storage, but only after
 * isStorageWritable confirms the media is mounted and write permission is granted. The folder
 * paths are built once, when the object is first used.
 */
package tv.athena.share.impl

import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import tv.athena.klog.api.KLog
import tv.athena.util.AppContext

object ShareImageUtil {

    private var TAG = "ShareCommonUtil"

    /**
     * Ends with a slash, so file and folder names can be appended directly.
     */
    private val rootDir = Environment.getExternalStorageDirectory().path + "/" + AppContext.appDirName + "/"

    /**
     * Subfolder of rootDir that holds saved share images; saveToLocal creates it when it is
     * missing.
     */
    private val shareDir = rootDir + "ExampleAthenaShare/"

    private const val shareImageTag = "AthenaShareImage"

    @JvmStatic
    fun isPackageInstalled(packageName: String): Boolean {
        val packages = AppContext.getContext().packageManager.getInstalledPackages(0)
        // Linear scan for an exact name match over every installed package; a null list counts as
        // empty and gives false.
        var size = packages?.size ?: 0
        var i = 0
        while (i < size) {
            if (packages[i].packageName == packageName)
                return true
            i++
        }
        return false
    }

    fun loadBitmap(uri: Uri, size: Int): Bitmap? {
        val bitmap: Bitmap?
        var byteStream: InputStream? = null
        // Network images are decoded at full size; size only limits local images.
        if (uri.scheme == "https" || uri.scheme == "http") {
            bitmap = openStream(URL(uri.toString()))?.use { BitmapFactory.decodeStream(it) }
        } else {
            // Local URIs are read twice: this pass sets only inJustDecodeBounds to measure the
            // image, and the stream is reopened below for the real decode.
            byteStream = AppContext.getContext().contentResolver.openInputStream(uri)
            val opts = BitmapFactory.Options()
            opts.inJustDecodeBounds = true
            opts.inDither = true
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888

            BitmapFactory.decodeStream(byteStream, null, opts)
            byteStream!!.close()
            // Bounds of -1 mean the data could not be decoded as an image, so null is returned
            // before the second read.
            if (opts.outWidth == -1 || opts.outHeight == -1) {
                return null
            }
            //图片大于size 都按照 size 处理
            val originMax = if (opts.outHeight > opts.outWidth) opts.outHeight else opts.outWidth
            var be = 1.0 //be=1表示不缩放
            if (originMax > size) {
                // The division is on integers before conversion: a longest side of 3000 with size
                // 1000 gives 3.0, and 2500 gives 2.0.
                be = (originMax / size).toDouble()
            }

            val options = BitmapFactory.Options()
            // The ratio is rounded down to a power of two, so 3.0 becomes 2 and the decoded image
            // is halved on each side.
            options.inSampleSize = computeSampleSize(be)
            options.inDither = true
            options.inPreferredConfig = Bitmap.Config.ARGB_8888

            byteStream = AppContext.getContext().contentResolver.openInputStream(uri)
            bitmap = BitmapFactory.decodeStream(byteStream, null, options)
            byteStream!!.close()
        }

        return bitmap
    }

    fun openStream(url: URL): InputStream? {
        val httpURLConnection = url.openConnection() as HttpURLConnection
        httpURLConnection.connectTimeout = 5000
        httpURLConnection.requestMethod = "GET"
        val `is` = httpURLConnection.inputStream
        // The stream stays open and is returned only for response 200; the caller must close it,
        // as loadBitmap does with use. Any other code closes the stream, disconnects and gives
        // null.
        if (httpURLConnection.responseCode == 200) return `is`
        `is`.close()
        httpURLConnection.disconnect()
        return null
    }

    private fun computeSampleSize(rages: Double): Int {
        val initialSize = Math.floor(rages).toInt()
        // Floors the ratio and keeps its highest set bit: 3.0 gives 2, 5.0 gives 4, 8.0 gives 8,
        // and a ratio below 1 floors to 0 and maps to 1.
        return if (initialSize == 0) 1 else Integer.highestOneBit(initialSize)
    }

    /**
     * 同步本地保存 ShareImage
     */
    internal fun saveToLocal(bitmap: Bitmap, fileName: String): File? {
        KLog.info(TAG, "saveToLocal bitmap")
        // Returns null without touching the disk when storage is unmounted or write permission is
        // missing.
        if (!isStorageWritable()) {
            return null
        }
        // Every file gets the .jpg suffix, and a file with the same name is replaced.
        val shareFile = File("$shareDir$fileName.jpg")
        try {
            // An existing file is deleted and recreated below. Parent folders are created only
            // when it was absent, root first, because mkdir makes just one level.
            if (shareFile.exists()) {
                shareFile.delete()
            } else {
                val rootFile = File(rootDir)
                if (!rootFile.exists()) {
                    rootFile.mkdir()
                }
                val shreDirFile = File(shareDir)
                if (!shreDirFile.exists()) {
                    shreDirFile.mkdir()
                }
            }
        } catch (e: Exception) {
            // Folder failures are only logged, and saving still goes ahead.
            KLog.error(TAG, "create image dir fail", e)
        }

        var os: FileOutputStream? = null
        try {
            if (!shareFile.exists()) {
                shareFile.createNewFile()
            }
            KLog.info(TAG, "saveToLocal bitmap begin")
            os = FileOutputStream(shareFile)
            // Written as PNG; Android ignores the quality value for PNG. On success the stream is
            // closed here, and the finally block closes it again.
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)) {
                os.flush()
                os.close()
            }
        } catch (e: Exception) {
            KLog.error(TAG, "save image fail: $fileName", e)
            // Any exception while creating or writing the file makes the result null.
            return null
        } finally {
            // Closes the stream on every path, failures included; errors while closing are only
            // logged.
            if (os != null) {
                try {
                    os.close()
                } catch (e: Exception) {
                    KLog.info(TAG, "close File error!")
                }

            }
        }

        return shareFile
    }


    /**
     * 存储卡可写权限检测
     * @return boolean
     */
    private fun isStorageWritable(): Boolean {
        val state: String
        try {
            // If reading the state throws, storage is treated as not writable.
            state = Environment.getExternalStorageState()
        } catch (re: Exception) {
            KLog.error(TAG, "getExternalStorageState error.", re)
            return false
        }

        return Environment.MEDIA_MOUNTED == state && hasWritePermission()

    }

    /**
     * 存储卡可写权限检测
     * @return boolean
     */
    private fun hasWritePermission(): Boolean {
        // checkCallingOrSelfPermission also accepts the permission of a calling process during
        // IPC.
        return AppContext.getContext().checkCallingOrSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }


}
