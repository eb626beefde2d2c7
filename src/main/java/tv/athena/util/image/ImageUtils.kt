package tv.athena.util.image

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Rect
import android.media.ExifInterface
import tv.athena.klog.api.KLog
import java.io.FileOutputStream

object ImageUtils {
    private const val TAG = "ImageUtils"

    /**
     * Size of the image in the file, without decoding its pixels; empty when it is no image.
     */
    @JvmStatic
    fun getImageBounds(path: String): Rect {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        return Rect(0, 0, maxOf(options.outWidth, 0), maxOf(options.outHeight, 0))
    }

    @JvmStatic
    fun isValidImage(path: String): Boolean = !getImageBounds(path).isEmpty

    /**
     * Degrees the image must be turned clockwise to stand upright, from its EXIF orientation.
     */
    @JvmStatic
    fun getImageRotation(path: String): Int = try {
        when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    } catch (e: Exception) {
        0
    }

    /**
     * Decodes the file sampled down by powers of two until its longest side fits the config's
     * size, and turned upright when [rotate] is set; null when it can't be decoded.
     */
    @JvmStatic
    fun decodeSampledBitmapFile(path: String, config: ImageConfig, rotate: Boolean): Bitmap? {
        val bounds = getImageBounds(path)
        val maxSide = config.size.maxSide
        var sample = 1
        while (maxSide > 0 && maxOf(bounds.width(), bounds.height()) / sample > maxSide) {
            sample *= 2
        }
        val options = BitmapFactory.Options()
        options.inSampleSize = sample
        val bitmap = BitmapFactory.decodeFile(path, options) ?: return null
        val degrees = if (rotate) getImageRotation(path) else 0
        if (degrees == 0) {
            return bitmap
        }
        val matrix = Matrix()
        matrix.postRotate(degrees.toFloat())
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * Writes the image at [path] back to the same file in the config's format and [quality]; false
     * when it can't be decoded or written.
     */
    @JvmStatic
    fun compressImage(path: String, rotate: Boolean, config: ImageConfig, quality: Int): Boolean {
        val bitmap = decodeSampledBitmapFile(path, config, rotate) ?: return false
        val format = config.format.compressFormat
                ?: if (path.endsWith(".png", true)) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
        return try {
            FileOutputStream(path).use { bitmap.compress(format, quality, it) }
        } catch (e: Exception) {
            KLog.error(TAG, "compressImage $path", e)
            false
        }
    }

    @JvmStatic
    fun scale(bitmap: Bitmap, factor: Float): Bitmap =
        Bitmap.createScaledBitmap(bitmap, (bitmap.width * factor).toInt().coerceAtLeast(1), (bitmap.height * factor).toInt().coerceAtLeast(1), true)
}
