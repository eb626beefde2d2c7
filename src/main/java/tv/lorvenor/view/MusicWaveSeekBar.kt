/*
 * A seek bar drawn as a levelled progress drawable plus a thumb, reporting to a
 * SeekBar.OnSeekBarChangeListener with null in place of a SeekBar. Touch down starts tracking,
 * each move maps x to progress and reports it, and up or cancel sets the final progress and stops
 * tracking. setProgressSilently takes outside updates, skips them while the user drags, and
 * redraws only when the thumb would move more than 0.5 dp from where onDraw last put it.
 */
package tv.lorvenor.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import kotlin.math.abs
import tv.athena.util.DimensUtils
import tv.lorvenor.main.R

class MusicWaveSeekBar(context: Context, attributes: AttributeSet) : View(context, attributes) {



    /**
     * -1 when the attribute is absent, which getBarHeight treats as full view height.
     */
    val maxHeight: Float
    var max: Int
    var progress: Int

    val progressDrawable: Drawable
    val thumb: Drawable

    var mSeekBarListener: SeekBar.OnSeekBarChangeListener? = null

    /**
     * Thumb x from the last onDraw, -1 before the first draw.
     */
    var mLastPosition = -1

    private var isTracking = false
    val MIN_REFRESH_OFFSET = DimensUtils.dpToPx(0.5f)


    init {
        val typedArray = context.obtainStyledAttributes(attributes, R.styleable.MusicWaveSeekBar)
        progressDrawable = typedArray.getDrawable(R.styleable.MusicWaveSeekBar_WSB_progressDrawable)
        thumb = typedArray.getDrawable(R.styleable.MusicWaveSeekBar_WSB_thumb)
        maxHeight = typedArray.getDimension(R.styleable.MusicWaveSeekBar_WSB_maxHeight, -1f)
        progress = typedArray.getInt(R.styleable.MusicWaveSeekBar_WSB_progress, 0)
        max = typedArray.getInt(R.styleable.MusicWaveSeekBar_WSB_max, 100)
        typedArray.recycle()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                onStartTracking()
            }
            MotionEvent.ACTION_MOVE -> {
                onProgressTouch(event)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                onStopTracking(event)
            }
        }
        return true
    }

    private fun onStartTracking() {
        isTracking = true
        mSeekBarListener?.onStartTrackingTouch(null)
    }

    private fun onProgressTouch(event: MotionEvent) {
        // Example: width 400, max 100, x 200 gives progress 50.
        progress = (event.x * max / width).toInt()
        postInvalidate()
        mSeekBarListener?.onProgressChanged(null, progress, true)
    }

    private fun onStopTracking(event: MotionEvent) {
        isTracking = false
        // Up and cancel set progress but send no onProgressChanged.
        progress = (event.x * max / width).toInt()

        mSeekBarListener?.onStopTrackingTouch(null)
        postInvalidate()
    }

    fun setProgressSilently(progress: Int) {
        // ignored while the user is dragging
        if (isTracking) {
            return
        }

        this.progress = progress
        // Long keeps progress * width from overflowing Int; example: progress 30,000, width 1,000,
        // max 60,000 gives x 500.
        val pos = ((progress).toLong() * width / max).toInt()
        if (abs(mLastPosition - pos) > MIN_REFRESH_OFFSET) {
            postInvalidate()
            mSeekBarListener?.onProgressChanged(null, progress, false)
        }
    }

    fun getBarHeight(): Int {
        return if (maxHeight <= 0) height else maxHeight.toInt()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val barHeight = getBarHeight()
        val pos = ((progress).toLong() * width / max).toInt()
        // Drawable levels run 0 to 10,000; progress 25 of 100 gives 2,500, a quarter.
        progressDrawable.level = (progress * 10000L / max).toInt()
        // The bar fills the bottom barHeight pixels of the view.
        progressDrawable.setBounds(0, height - barHeight, width, height)
        progressDrawable.draw(canvas)
        mLastPosition = pos
        // The thumb is centred on the progress x and spans the full height.
        thumb.setBounds(pos - thumb.intrinsicWidth / 2,
                        0,
                        pos + thumb.intrinsicWidth / 2,
                        height)
        thumb.draw(canvas)
    }
}
