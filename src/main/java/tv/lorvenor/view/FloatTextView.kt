/*
 * Draws a playback time label whose background box follows the progress position. setProgress
 * formats the current and total time as minutes and seconds, maps progress to an x position across
 * the view width and asks for a redraw. onDraw keeps a box of fixed width inside the view around
 * that x, then draws the current time right-aligned and the total time left-aligned on either side
 * of the box centre. Text size, colour, background and box width come from XML attributes.
 */
package tv.lorvenor.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import tv.athena.util.DimensUtils
import tv.lorvenor.main.R

class FloatTextView(context: Context, attributes: AttributeSet) : View(context, attributes) {

    /**
     * Text size in pixels from FTV_textsize, 0 if unset; onDraw also uses it to centre the text
     * vertically.
     */
    private var textsize = 0
    /**
     * 总时间调整
     */
    private var durationText = ""
    /**
     * 当前时间调整
     */
    private var currentTimeText = ""
    /**
     * 当前进度位置调整
     */
    private var progressX = 0

    private var background: Drawable? = null

    private var paint: Paint? = null

    private var backgroundWidth = 0

    init {
        val typeArray = context.obtainStyledAttributes(attributes, R.styleable.FloatTextView)
        textsize = typeArray.getDimensionPixelSize(R.styleable.FloatTextView_FTV_textsize, 0)
        // Only the starting paint colour; onDraw sets both colours on every draw.
        val textColor = typeArray.getColor(R.styleable.FloatTextView_FTV_textcolor, Color.WHITE)
        background = typeArray.getDrawable(R.styleable.FloatTextView_FTV_background)
        backgroundWidth =
            typeArray.getDimensionPixelOffset(R.styleable.FloatTextView_FTV_bg_width, 0)
        typeArray.recycle()
        paint = Paint()
        paint!!.color = textColor
        paint!!.textSize = textsize.toFloat()
        paint!!.isAntiAlias = true
        paint!!.textAlign = Paint.Align.CENTER
    }

    fun setRecordDuring(during: Int) {
        // Sets only the total without "/ " spacing and without a redraw, so it shows on the next
        // draw.
        this.durationText = "/" + formatTime(during)
    }

    fun setProgress(progress: Int, during: Int) {
        currentTimeText = formatTime(progress) + " "
        durationText = "/ " + formatTime(during)
        // Computed in Long so width * progress cannot overflow Int. For example, width 1000 and
        // progress 3,000,000 gives 3e9. A during of 0 places the position at 0.
        progressX = if (during == 0) 0 else (width.toLong() * progress / during).toInt()
        postInvalidate()
    }

    /**
     * 格式化时间
     */
    private fun formatTime(time: Int): String {
        // Example: 125,000 ms gives 125 s, 2 minutes and 5 seconds, formatted "02:05"; minutes are
        // not capped, so 3,600,000 gives "60:00".
        val totalSeconds = time / 1000
        val minutes = totalSeconds / 60
        val seconds = totalSeconds % 60
        val min = if (minutes < 10) "0" else ""
        val sec = if (seconds < 10) "0" else ""
        return min + minutes + ":" + sec + seconds
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val left: Int
        val right: Int
        // Example with width 300 and box width 100: x 20 gives box 0..100, x 280 gives 200..300, x
        // 150 gives 100..200.
        if (progressX < backgroundWidth / 2) {
            left = 0
            right = left + backgroundWidth
        } else if (progressX + backgroundWidth / 2 > width) {
            right = width
            left = right - backgroundWidth
        } else {
            right = progressX + backgroundWidth / 2
            left = right - backgroundWidth
        }
        background?.let { drawable ->
            drawable.setBounds(left, 0, right, height)
            drawable.draw(canvas)
        }
        // Baseline is the vertical centre plus half the text size, raised by 1 dp; textsize / 2 is
        // integer division.
        val textHeight = height / 2f + textsize / 2 - DimensUtils.dpToPx(1f)
        // current time is drawn right-aligned and the duration left-aligned around this x
        val textWidth = (left + right) / 2f - DimensUtils.dpToPx(2f)
        // The current time always uses this fixed colour, whatever FTV_textcolor says.
        paint!!.color = Color.rgb(0, 0xFF, 0xC6)
        paint!!.textAlign = Paint.Align.RIGHT
        canvas.drawText(
            currentTimeText,
            0,
            currentTimeText.length,
            textWidth,
            textHeight,
            paint!!
        )

        paint!!.color = Color.WHITE
        paint!!.textAlign = Paint.Align.LEFT
        canvas.drawText(
            durationText,
            0,
            durationText.length,
            textWidth,
            textHeight,
            paint!!
        )

    }
}
