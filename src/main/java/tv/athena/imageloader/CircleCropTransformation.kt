/*
 * Crops a bitmap to a circle for Glide by taking a square from the source and masking it with an
 * opaque circle. The result's side is the shorter source side, and the requested output size is
 * not used. Pooled bitmaps are reused when the pool has one of that size.
 */
package tv.athena.imageloader

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

class CircleCropTransformation : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap? {
        return circleCrop(pool, toTransform)
    }

    private fun circleCrop(pool: BitmapPool, bitmap: Bitmap?): Bitmap? {
        if (bitmap == null) return null

        val width = bitmap.width
        val height = bitmap.height

        // The corner radius is half the shorter side, so the rounded rectangle drawn below is a
        // full circle.
        val borderSize = if (width > height) (height / 2).toFloat() else (width / 2).toFloat()
        // Example: for a 300x200 source, (300 - 200) shr 1 = 50, so the source rect is 50..250 by
        // 0..200, the centered square. For a taller source, left is 0 and bottom is the width, so
        // the top square is kept.
        val dirtyLeft = if (width > height) ((width - height shr 1)).toFloat() else 0f
        val dirtyTop = 0f
        val dirtyRight = if (width > height) (width - (width - height shr 1)).toFloat() else width.toFloat()
        val dirtyBottom = if (width > height) height.toFloat() else width.toFloat()

        val size = if (width > height) height else width

        var result = pool.get(size, size, Bitmap.Config.ARGB_8888)
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        }

        val canvas = Canvas(result)
        val paint = Paint()
        val srcRect = Rect(dirtyLeft.toInt(), dirtyTop.toInt(), dirtyRight.toInt(), dirtyBottom.toInt())
        val dstRect = Rect(0, 0, size, size)
        val rectF = RectF(dstRect)

        paint.isAntiAlias = true
        canvas.drawARGB(0x00, 0x00, 0x00, 0x00)
        // Only the opaque alpha of this colour matters, because SRC_IN keeps the bitmap's colours
        // and takes only the circle's coverage.
        paint.color = 0xff424242.toInt()
        canvas.drawRoundRect(rectF, borderSize, borderSize, paint)
        // With SRC_IN the bitmap is drawn only where the circle was painted, and the corners stay
        // transparent.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, srcRect, dstRect, paint)

        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
    }

}
