package tv.athena.util.image

import android.graphics.Bitmap

/**
 * How an image is decoded and written: the file format and the longest side it is sampled down to.
 */
class ImageConfig(val format: Format, val size: Size) {

    /**
     * DEFAULT keeps the format of the file name: PNG for ".png", else JPEG.
     */
    enum class Format(val compressFormat: Bitmap.CompressFormat?) {
        DEFAULT(null), JPEG(Bitmap.CompressFormat.JPEG), WEBP(Bitmap.CompressFormat.WEBP)
    }

    /**
     * ORIGINAL keeps every pixel.
     */
    enum class Size(val maxSide: Int) {
        ORIGINAL(0), LARGE(1920)
    }

    object Presets {
        @JvmStatic
        fun defaultConfig(): ImageConfig = ImageConfig(Format.DEFAULT, Size.LARGE)
    }
}
