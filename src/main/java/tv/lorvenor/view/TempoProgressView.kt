/*
 * Draws a horizontal slider centered on zero whose signed value runs from -max to max in steps of
 * 30 and is labelled in seconds. A touch near the thumb starts a drag. Each move maps x to a value
 * through updateProgress, which snaps, clamps, notifies the listener and redraws. Lifting or
 * cancelling ends the drag. Drawing stacks the background layer, the fill between center and
 * thumb, the label and the thumb.
 */
package tv.lorvenor.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import tv.athena.util.DimensUtils
import tv.lorvenor.main.R

class TempoProgressView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    fun updateProgress(progress: Int) {
        // Integer division snaps toward zero before clamping: 95 gives 90, and -95 gives -90.
        this.progress = progress / STEP * STEP
        if (this.progress > max) {
            this.progress = max
        } else if (this.progress < -max) {
            this.progress = -max
        }
        mListener?.onProgressChanged(this.progress)
        invalidate()
    }

    var mListener: ProgressListener? = null

    /**
     * Set only on ACTION_DOWN, so a drag that starts off the thumb moves nothing.
     */
    var mIsDraging: Boolean = false

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // 判断是否在滑块上
                mIsDraging = isTouchOnThumb(event)
            }
            MotionEvent.ACTION_MOVE -> {
                setDragProgress(event)
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                endDrag()
            }
        }
        // Every event is consumed, so the view keeps getting the moves and the final up.
        return true
    }

    private fun isTouchOnThumb(event: MotionEvent): Boolean {
        val x = event.x
        // Integer value-to-x mapping: width 400, max 100 and progress 50 give 50 * 200 / 100 + 200
        // = 300. Only horizontal distance is checked.
        val thumbX = progress * (width / 2) / max + width / 2
        return Math.abs(x - thumbX) < DimensUtils.dp2px(20F)
    }

    private fun setDragProgress(event: MotionEvent) {
        if (!mIsDraging) {
            return
        }
        val x = event.x
        // Offset from center scaled to -max..max and rounded to the nearest step: width 400, max
        // 100 and x 330 give 130 * 100 / 200 = 65, then round(2.17) * 30 = 60.
        val pX = x - width / 2
        // 转换进度
        var progress = Math.round(pX * max / (width/2) / TempoProgressView.STEP) * TempoProgressView.STEP
        // 通知移动
        updateProgress(progress)
    }

    private fun endDrag() {
        mIsDraging = false
        mListener?.onProgressEnd()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A maxHeight of zero or less, including the -1 default, makes the bar fill the whole
        // height; otherwise the bar is centered vertically.
        val height = if (maxHeight <= 0) getHeight() else maxHeight.toInt()
        progressDrawable.findDrawableByLayerId(android.R.id.background)?.apply {
            setBounds(0, (getHeight() - height) / 2, getWidth(), (getHeight() + height) / 2)
            draw(canvas)
        }

        val thumbX = width / 2 + progress * width / 2 / max
        // The fill always spans from center to thumb, so negative values fill leftward.
        val start = Math.min(thumbX, width / 2)
        val end = Math.max(thumbX, width / 2)

        progressDrawable.findDrawableByLayerId(android.R.id.progress)?.apply {
            setLevel(10000)
            setBounds(start, (getHeight() - height) / 2, end, (getHeight() + height) / 2)
            draw(canvas)
        }
        ((if (progress > 0) "+" else "") +
                (if (progress == 0) "0" else String.format("%.2f", progress / 1000f)) + "s").apply {
            // Label centered over the fill, 4 dp above the bar: 60 reads +0.06s, -90 reads -0.09s,
            // and 0 reads 0s.
            canvas.drawText(this, (start + end) / 2f, (getHeight() - height) / 2f - DimensUtils.dip2px(getContext(), 4f), textPaint)
        }
        thumb.apply {
            setBounds(thumbX - intrinsicWidth / 2, (getHeight() - intrinsicHeight) / 2, thumbX + intrinsicWidth / 2, (getHeight() + intrinsicHeight) / 2)
            draw(canvas)
        }
    }


    val progressDrawable: LayerDrawable

    val thumb: Drawable

    val textSize: Float

    val maxHeight: Float

    val textColor: Int

    var progress: Int

    val max: Int

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TempoProgressView)
        // Must be a LayerDrawable; layers without the background or progress id are just skipped
        // in onDraw.
        progressDrawable = typedArray.getDrawable(R.styleable.TempoProgressView_progressDrawable) as LayerDrawable
        thumb = typedArray.getDrawable(R.styleable.TempoProgressView_thumb)
        textSize = typedArray.getDimension(R.styleable.TempoProgressView_textSize, DimensUtils.sp2px(context, 18f))
        maxHeight = typedArray.getDimension(R.styleable.TempoProgressView_maxHeight, -1f)
        textColor = typedArray.getColor(R.styleable.TempoProgressView_textColor, Color.WHITE)
        progress = typedArray.getInt(R.styleable.TempoProgressView_tempoProgress, 0)
        // max is a divisor in every value-to-x mapping, so it must be nonzero.
        max = typedArray.getInt(R.styleable.TempoProgressView_max, 100)
        typedArray.recycle()
    }

    private val textPaint: Paint

    /**
     * Runs after the first init, so textSize and textColor have already been read.
     */
    init {
        textPaint = Paint()
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.isAntiAlias = true
        textPaint.textSize = textSize
        textPaint.color = textColor
    }

    interface ProgressListener {
        fun onProgressChanged(progress: Int)

        fun onProgressEnd()
    }

    companion object TempoProgressViewCompanion {
        private const val STEP = 30
    }
}
