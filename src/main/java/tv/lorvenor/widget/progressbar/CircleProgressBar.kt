/*
 * Stores a clamped percentage and redraws it as a white stroked arc.
 */
package tv.lorvenor.widget.progressbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * 圆环进度条, 进度 0..100 顺时针从顶部画起
 */
class CircleProgressBar @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        View(context, attrs, defStyleAttr) {

    private var progress = 0

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3 * resources.displayMetrics.density
        color = Color.WHITE
    }

    fun setProgress(progress: Int) {
        // Out-of-range values are clamped: 150 draws a full ring and -5 draws none.
        this.progress = progress.coerceIn(0, 100)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // The arc is inset by half the 3 dp stroke so the stroke stays inside the view. Progress
        // 25 sweeps 90 degrees.
        val inset = paint.strokeWidth / 2
        canvas.drawArc(inset, inset, width - inset, height - inset, -90f, progress * 3.6f, false, paint)
    }
}
