/*
 * Glide transformation that keeps the source size and draws it through a bitmap shader as a
 * rounded rectangle, so the corners outside the radius become transparent. It reuses a pooled
 * bitmap of the same size when the pool has one.
 */
package tv.athena.imageloader

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * The radius is in pixels of the source bitmap, and a radius of 4 is used when none is given.
 */
class RoundedCornersTransformation(private var radius: Float = 4f) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap? {
        return roundCorners(pool, toTransform)
    }

    private fun roundCorners(pool: BitmapPool, bitmap: Bitmap?): Bitmap? {
        if (bitmap == null) return null

        var result = pool.get(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        if (result == null) {
            result = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        }

        val canvas = Canvas(result)
        val paint = Paint()
        // The shader fills the drawn shape with the source pixels at the same coordinates. CLAMP
        // only matters outside the bitmap's bounds, and the rectangle never reaches there.
        paint.shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.isAntiAlias = true
        // The rectangle covers the whole bitmap, so only the corners are cut away. A radius at
        // least half the shorter side gives fully rounded ends.
        val rectF = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
        canvas.drawRoundRect(rectF, radius, radius, paint)

        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
    }

}
