/*
 * Renders an audio waveform from (min, max) pairs, one pixel column per pair, into a bitmap taken
 * from Glide's bitmap pool, then stretches it over the view. Empty data shows a sample drawable
 * instead. The bitmap is built once the view has a height, either when data is set or in onDraw,
 * and goes back to the pool on detach. While bgDrawable is set, no new bitmap is built, so new
 * data is drawn only after detaching clears it.
 */
package tv.lorvenor.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import com.bumptech.glide.Glide
import tv.athena.util.DimensUtils
import tv.lorvenor.main.R

class MusicWaveView(context: Context, attributes: AttributeSet) : View(context, attributes) {

    val minLineHeight = DimensUtils.dpToPxInt(context, 1f)

    var data: List<Pair<Short, Short>>? = null

    var bgDrawable: Drawable? = null

    private var waveBitmap: Bitmap? = null

    fun setSoundMusicData(data: List<Pair<Short, Short>>) {
        if (data.isEmpty()) {
            // The sample drawable is not the wave bitmap, so detaching keeps it, and later data is
            // not drawn over it.
            bgDrawable = this.resources.getDrawable(R.drawable.tuning_sample_wave)
            postInvalidate()
            return
        }
        this.data = data
        generateWaveBitmap()
    }

    private fun generateWaveBitmap() {
        if (bgDrawable != null) {
            return
        }
        val data = this.data ?: return
        if (height == 0) {
            // ignore empty view
            return
        }
        val glide = Glide.get(context)
        val pool = glide.bitmapPool
        // Bitmap width is the number of pairs; onDraw stretches it to the view width.
        val bitmap = pool.get(data.size, height, Bitmap.Config.ARGB_4444)
        val canvas = Canvas(bitmap)
        val paint = Paint()
        paint.color = Color.WHITE
        paint.isAntiAlias = true
        // Short centred band for flat columns; example: height 100 and minLineHeight 3 give 48.5
        // to 51.5.
        val minHeight = height / 2 - minLineHeight / 2f
        val maxHeight = height / 2 + minLineHeight / 2f
        data.forEachIndexed { index, (min, max) ->
            val h = max.toInt() - min.toInt()
            if (h < minLineHeight) {
                canvas.drawLine(index.toFloat(), minHeight, index.toFloat(), maxHeight, paint)
            } else {
                canvas.drawLine(
                        index.toFloat(), min.toFloat(), index.toFloat(),
                        max.toFloat(),
                        paint
                                )
            }
        }
        canvas.setBitmap(null)
        this.waveBitmap = bitmap
        this.bgDrawable = BitmapDrawable(resources, bitmap)
        postInvalidate()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        val drawable = bgDrawable
        // Only the bitmap this view built goes back to the pool.
        if (drawable is BitmapDrawable && drawable.bitmap === waveBitmap) {
            val glide = Glide.get(context)
            val pool = glide.bitmapPool
            // Hands the bitmap back to Glide's pool for reuse; onDraw builds a new one on reattach.
            pool.put(drawable.bitmap)
            waveBitmap = null
            bgDrawable = null
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Builds the bitmap here if the height was 0 when data was set, or after detaching cleared
        // it.
        generateWaveBitmap()

        val drawable = bgDrawable
        if (drawable != null) {
            drawable.setBounds(0, 0, width, height)
            drawable.draw(canvas)
        }
    }

}
