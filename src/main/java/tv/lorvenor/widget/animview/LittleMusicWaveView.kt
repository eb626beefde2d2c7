/*
 * Draws three rounded bars along the bottom edge that rise and fall like a small music level
 * meter. XML attributes set the color, corner radius, bar width, gap and left offset. startAnim
 * and stopAnim only toggle showAnim and request a redraw. While showAnim is true, each onDraw
 * steps every bar by waveUnit and posts another invalidate, so frames keep chaining until
 * stopAnim. While it is false, each onDraw resets the bars to their starting heights.
 */
package tv.lorvenor.widget.animview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import tv.lorvenor.widget.R

class LittleMusicWaveView @JvmOverloads constructor(context: Context?, attributeSet: AttributeSet?, defStyleAttr: Int = 0) : View(context, attributeSet, defStyleAttr) {

    /**
     * currentX is fixed per bar, currentH is the drawn height measured up from the bottom, and
     * direction 0 means growing while 1 means shrinking.
     */
    data class WaveItem(val currentX:Float, var currentH:Float, var direction:Int)

    var color = Color.BLUE
    var corner = 5
    var waveW = 10
    /**
     * Height change in pixels applied to each bar on every drawn frame.
     */
    var waveUnit = 0.5f
    var waveSpace = 5
    var startx = 0
    val waveItems = mutableListOf<WaveItem>()
    val paint = Paint()
    var showAnim = false

    init {
        val typedArray = context?.obtainStyledAttributes(attributeSet, R.styleable.LittleMusicWaveView)
        color = typedArray?.getColor(R.styleable.LittleMusicWaveView_little_music_wave_color, color) ?: color
        corner = typedArray?.getDimensionPixelSize(R.styleable.LittleMusicWaveView_little_music_wave_corner, corner) ?: corner
        waveW = typedArray?.getDimensionPixelSize(R.styleable.LittleMusicWaveView_little_music_wave_width, waveW) ?: waveW
        waveSpace = typedArray?.getDimensionPixelSize(R.styleable.LittleMusicWaveView_little_music_wave_space, waveSpace) ?: waveSpace
        startx = typedArray?.getDimensionPixelSize(R.styleable.LittleMusicWaveView_little_music_wave_left, startx) ?: startx
        typedArray?.recycle()

        paint.color = color
    }

    fun startAnim() {
        if (!showAnim) {
            showAnim = true
            postInvalidate()
        }
    }

    fun stopAnim() {
        if (showAnim) {
            showAnim = false
            postInvalidate()
        }
    }

    private fun initWaveItems() {
        waveItems.clear()
        // Heights are whole quarters of the view height, using integer division: with height 80,
        // men is 20 and the bars start at 40, 60 and 80 px, and only the tallest starts moving
        // down.
        val men = height / 4
        waveItems.add(WaveItem(startx.toFloat(), men * 2f, 0))
        waveItems.add(WaveItem((startx + waveW).toFloat() + waveSpace, 3f * men, 0))
        waveItems.add(WaveItem(startx + (waveW + waveSpace) * 2f, 4f * men, 1))
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (!showAnim) {
            initWaveItems()
        }
        waveItems.forEach { waveItem ->
            canvas?.drawRoundRect(RectF(waveItem.currentX, height.toFloat() - waveItem.currentH, waveItem.currentX + waveW, height.toFloat()), corner.toFloat(), corner.toFloat(), paint)

            // A growing bar is clamped to the full height once it passes it and then turns to
            // shrink; a shrinking bar stops at an eighth of the height and turns back.
            if (waveItem.direction == 0) {
                waveItem.currentH += waveUnit
                if (waveItem.currentH > height) {
                    waveItem.currentH = height.toFloat()
                    waveItem.direction = 1
                }
            } else {
                waveItem.currentH -= waveUnit
                // height / 8 is integer division here, so for height 100 the check compares
                // against 12 while the clamp below sets 12.5.
                if (waveItem.currentH < height / 8) {
                    waveItem.currentH = height / 8f
                    waveItem.direction = 0
                }
            }
        }
        // Posting from inside onDraw makes every frame request the next one, which is what keeps
        // the bars moving.
        if (showAnim) {
            postInvalidate()
        }
    }

    /**
     * Bar heights depend on the view height, so they are rebuilt whenever the size changes.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        initWaveItems()
    }

}
