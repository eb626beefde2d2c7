/*
 * Draws a scrolling pitch guide: each Pitch becomes a flat bar, with its x taken from begin and
 * end on the playback time scale and its y from drawPitch. A circle cursor tracks the live pitch.
 * Setting pitchList finds the pitch range, and layoutPitches turns every pitch into pixel
 * coordinates once a size is known. onProgress drives a linear progressAnimator over playback
 * time, and onDraw shifts the canvas by that offset, redrawing while the animator runs.
 * updatePitch adds highlight segments to matching bars and animates the cursor value through
 * cursorAnimator.
 */
package tv.lorvenor.record.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import tv.athena.klog.api.KLog
import tv.athena.util.DimensUtils
import tv.lorvenor.main.R
import tv.lorvenor.record.ui.Pitch.HighLightPitch
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 *    展示实时的音高、进度
 */

class PitchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr), RecordUiMarker, RecordUiCallback {

    companion object {
        private const val TAG = "PitchView"
    }

    /**
     * Paints are built from these values in init, so changing them afterwards does not recolor or
     * resize what is drawn.
     */
    var pitchColor = 0xFFFFFFFF.toInt()
    var pitchHeight = DimensUtils.dip2px(4f)
    var highlightPitchColor = 0xFFFF0000.toInt()
    var circleColor = 0xFF0000FF.toInt()
    var circleRadius = DimensUtils.dip2px(7f)
    var duration = 0
    /**
     * 矩形宽度（每毫秒）
     */
    private var pitchWidth: Float
    /**
     * Current playback position, written by progressAnimator; drawPitches scrolls by it and
     * updatePitch places highlights from it.
     */
    private var progressOffset = 0

    /**
     * 当前进度两边可展示的矩形个数
     */
    private var leftPadding = 0
    private var rightPadding = 0

    var pitchList = ArrayList<Pitch>()
        set(value) {
            // Pads the range by 2 on each side, so edge bars sit inside the view; drawPitches
            // 40..60 give minPitch 38 and maxPitch 62. An empty list keeps the old range.
            field = value
            if (value.isNotEmpty()) {
                val topPitch = value[0]
                minPitch = topPitch.drawPitch
                maxPitch = topPitch.drawPitch
                for (pitch in value) {
                    minPitch = min(minPitch, pitch.drawPitch)
                    maxPitch = max(maxPitch, pitch.drawPitch)
                }
                minPitch -= 2
                maxPitch += 2

                cursorSpeed = 10f
                KLog.info(TAG, "pitchList maxDrawPitch = $maxPitch, minDrawPitch = $minPitch")
                // Lays out here only if the view is already sized; otherwise onSizeChanged does it
                // later.
                if (width > 0 && lastHeight > 0) {
                    layoutPitches(width, lastHeight)
                    invalidate()
                }
            }
        }

    private val pitchPaint: Paint
    private val highlightPaint: Paint
    private val circlePaint: Paint
    private var minPitch = 0
    private var maxPitch = 0

    /**
     *  实时游标
     */
    private var startX = 0f
    /**
     * Hold the cursor value on the 0..100 scale that pitchToY maps to a y coordinate.
     */
    private var previousCursorX = 0
    private var cursorX = 0

    /**
     * 进度动画
     */
    private var progressAnimator: ValueAnimator? = null
    private var cursorAnimator: ValueAnimator? = null

    /**
     *  pitch 缩放比例，从音高到高度
     */
    private var pitchScale = 1f

    /**
     *  游标的 x 坐标
     */
    private var cursorBaseX = 0f
    /**
     *  游标移动速度
     */
    private var cursorSpeed = 0f
    /**
     * Largest height seen so far, which is the height the layout uses.
     */
    private var lastHeight = 0

    init {
        if (attrs != null) {
            // XML attributes override the defaults and must be read before the paints below are
            // built from them.
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PitchView)
            pitchColor = typedArray.getColor(R.styleable.PitchView_pitchColor, 0xFFFFFFFF.toInt())
            pitchHeight = typedArray.getDimension(R.styleable.PitchView_pitchHeight, DimensUtils.dip2px(4f))
            highlightPitchColor = typedArray.getColor(R.styleable.PitchView_highlightPitchColor, 0xFFFF0000.toInt())
            circleColor = typedArray.getColor(R.styleable.PitchView_circleColor, 0xFF0000FF.toInt())
            circleRadius = typedArray.getDimension(R.styleable.PitchView_circleRadius, DimensUtils.dip2px(7f))
            typedArray.recycle()
        }
        // 100 dp per 1000 time units; at density 2 that is 200 px / 1000 = 0.2 px per unit, so
        // 5000 units span 1000 px.
        pitchWidth = DimensUtils.dip2px(100f) / 1000
        pitchPaint = createPitchPaint()
        highlightPaint = createPitchPaint().apply {
            color = highlightPitchColor
        }
        circlePaint = createCirclePaint()
    }

    private fun createCirclePaint(): Paint {
        return Paint().apply {
            isAntiAlias = true
            color = circleColor
        }
    }

    /**
     * Reads the current color and height fields, so it must run after the attributes are applied
     * in init.
     */
    private fun createPitchPaint(): Paint {
        return Paint().apply {
            isAntiAlias = true
            strokeWidth = pitchHeight
            strokeCap = Paint.Cap.ROUND
            color = pitchColor
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        KLog.info(TAG, "onSizeChanged w = $w, h = $h, oldw = $oldw, oldh = $oldh")
        // Lays out again only when the height grows past every earlier height; shrinking keeps the
        // old layout. Setting pitchList lays out again once a size is known.
        if (h > lastHeight) { // 使用较大的高度
            lastHeight = h
            layoutPitches(w, h)
        }
    }

    private fun layoutPitches(w: Int, h: Int) {
        if (pitchList.isEmpty()) {
            return
        }

        // With h = 200, pitchHeight = 8, range 38..62: pitchSize 24, pitchScale = 192 / 24 = 8 px
        // per pitch step. After the setter's padding, pitchSize is at least 4.
        val availableHeight = h - pitchHeight
        val pitchSize = maxPitch - minPitch
        max(pitchSize, 1)
        pitchScale = availableHeight / pitchSize

        // 游标从屏幕的 1/6 处开始移动
        val rectPaddingDenominator = 6
        val rectPaddingNumerator = 1
        // With w = 1080 and pitchWidth 0.2, 5400 time units fit on screen: leftPadding 900,
        // rightPadding 4500, and startX = 180 px.
        val playBackRect = (w / pitchWidth).toInt()
        leftPadding = (playBackRect * (rectPaddingNumerator * 1f / rectPaddingDenominator)).toInt()
        rightPadding = playBackRect - leftPadding

        startX = w * (rectPaddingNumerator * 1f / rectPaddingDenominator)

        // Each bar gets one y for both ends, so bars are horizontal; x is in unscrolled content
        // space.
        for (pitch in pitchList) {
            val drawPitch = pitchToX(pitch.drawPitch)

            pitch.drawStartY = drawPitch
            pitch.drawStopY = drawPitch

            pitch.drawStartX = indexToX(pitch.begin)
            pitch.drawStopX = indexToX(pitch.end)
        }

        // Maps the cursor's 0..100 scale onto the height minus the circle's diameter; h = 200 and
        // radius 14 gives 1.72 px per step.
        heightScale = (h - 2 * circleRadius) / 100
        cursorBaseX = startX
    }

    private var heightScale = 1f

    /**
     * Returns a y coordinate: maxPitch maps to pitchHeight / 2 and minPitch to h - pitchHeight /
     * 2, so higher pitches are drawn higher.
     */
    private fun pitchToX(pitch: Int): Float {
        return pitchScale * (maxPitch - pitch) + pitchHeight / 2
    }

    /**
     * 100 maps to circleRadius and 0 to h - circleRadius, keeping the circle fully inside the
     * view.
     */
    private fun pitchToY(pitch: Int): Float {
        return heightScale * (100 - pitch) + circleRadius
    }

    private fun yToPitch(y: Int): Int {
        return 100 - ((pitchToX(y) - circleRadius) / heightScale).toInt()
    }

    /**
     * Time 0 lands at startX, which is the cursor line before any scrolling.
     */
    private fun indexToX(index: Int): Float {
        return pitchWidth * index + startX
    }

    /**
     * The first report starts the animator. After that it restarts only on drift over 200; an
     * animated 5000 against a reported 5300 restarts from 5300.
     */
    override fun onProgress(progress: Long, length: Long) {
        if (progressAnimator == null) {
            startPlayback(progress, length)
        } else {
            val diff = abs(progressAnimator!!.animatedValue as Int - progress)
            if (diff > 200) {
                KLog.warn(TAG, "onProgress time_error = 200, diff = $diff, animatedValue = ${progressAnimator!!.animatedValue}, progress = $progress, length = $length")
                stopPlayback()
                startPlayback(progress, length)
            }
        }

    }

    fun startPlayback(start: Long, length: Long) {
        // Rejects a negative length or a start past the end.
        if (length < 0 || length < start) {
            return
        }

        KLog.info(TAG, "start progress = $start, length = $length")
        progressOffset = start.toInt()
        progressAnimator?.cancel()
        // Duration equals the value span, so the linear value advances one unit per millisecond
        // and tracks real playback time; the earlier cancel leaves only one animator writing
        // progressOffset.
        progressAnimator = ValueAnimator.ofInt(progressOffset, length.toInt()).apply {
            duration = length - start
            addUpdateListener {
                progressOffset = animatedValue as Int
            }
            interpolator = LinearInterpolator()
            start()
        }

        // Starts the redraw loop that onDraw keeps going while the animator runs.
        invalidate()
    }

    /**
     * Does not invalidate, so highlights vanish on the next draw.
     */
    fun clearHighlights() {
        pitchList.forEach {
            it.highLightList.clear()
        }
    }

    fun stopPlayback() {
        KLog.info(TAG, "stop pitch")
        // Cancelling freezes animatedValue, and the bars stay where they stopped.
        progressAnimator?.cancel()
    }

    override fun updatePitch(pitch: Byte, index: Int) {
        // Clamps the cursor value to 0..100, so 120 becomes 100.
        var p = max(min(pitch.toInt(), 100), 0)

        if (index < pitchList.size && index >= 0) {
            val orignalPitch = pitchList[index]
            // Highlights only when the bar at index has exactly this raw pitch; the highlight
            // covers 200 units from the current position, clipped to the bar, and empty spans are
            // dropped.
            if (orignalPitch != null
                    && orignalPitch.drawPitch == pitch.toInt()) {
                val highLight = HighLightPitch(
                        drawStartX = max(indexToX(progressOffset), orignalPitch.drawStartX),
                        drawStopX = min(indexToX(progressOffset + 200), orignalPitch.drawStopX),
                        drawStartY = orignalPitch.drawStartY,
                        drawStopY = orignalPitch.drawStopY)

                if (highLight.drawStartX < highLight.drawStopX) {
                    orignalPitch.highLightList.add(highLight)
                }

                p = yToPitch(p)
                if (cursorAnimator != null) {
                    cursorAnimator!!.cancel()
                }
                // The matched branch cancels and restarts the cursor at speed 2; the speed-10 call
                // below then returns early while that animation runs.
                animateCursorTo(p, 2)
            }
        }

        animateCursorTo(p, 10)

    }

    /**
     * New targets are dropped while an animation runs. Duration is distance × speed: 30 to 50 at
     * speed 10 takes 200 ms.
     */
    private fun animateCursorTo(y: Int, speed: Long) {

        if (cursorAnimator != null) {
            if (cursorAnimator!!.isRunning) {
                return
            }
        }

        previousCursorX = cursorX
        cursorX = y

        if (cursorX != previousCursorX) {
            cursorAnimator = ValueAnimator.ofInt(previousCursorX, cursorX).apply {
                duration = abs(cursorX - previousCursorX) * speed
                interpolator = LinearInterpolator()
                start()
                // Rewrites cursorX each frame, so a cancelled animation leaves cursorX at its last
                // value, which the next call starts from.
                addUpdateListener {
                    previousCursorX = cursorX
                    cursorX = animatedValue as Int
                }
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawPitches(canvas)
        drawCursor(canvas)

        // Continuous redraws come only from a running progressAnimator.
        if (progressAnimator?.isRunning == true) {
            invalidate()
        }
    }

    /**
     * The cursor's x stays fixed at cursorBaseX; only its y follows the animated value.
     */
    private fun drawCursor(canvas: Canvas) {
        if (cursorAnimator == null || !cursorAnimator!!.isRunning) {
            drawCursorCircle(cursorBaseX, pitchToY(cursorX), canvas)
        } else {
            drawCursorCircle(cursorBaseX, pitchToY(cursorAnimator!!.animatedValue as Int), canvas)
        }
    }

    private fun drawPitches(canvas: Canvas) {
        canvas.save()

        if (pitchList.isNotEmpty()) {
            // Only bars overlapping the window from leftPadding before to rightPadding after the
            // current position are drawn.
            val minRect = progressOffset - leftPadding
            val maxRect = progressOffset + rightPadding

            // translate the canvas
            val transitionX = 0 - progressOffset * pitchWidth
            // Shifts content so the time at progressOffset lands at startX: pitchWidth × offset +
            // startX − offset × pitchWidth = startX.
            canvas.translate(transitionX, 0f)

            pitchList.forEach {
                // 可见 pitch
                if (it.begin < maxRect && it.end > minRect) {
                    drawSegment(it.drawStartX, it.drawStartY, it.drawStopX, it.drawStopY, pitchPaint, canvas)

                    // 高亮
                    it.highLightList.forEach {
                        // startX - transitionX is the cursor line in content coordinates, and
                        // highlights are clipped there. With startX 180, offset 1000 and 0.2 px
                        // per unit, that line is at 380.
                        if (it.drawStartX < startX - transitionX) {
                            drawSegment(it.drawStartX, it.drawStartY, min(it.drawStopX, startX - transitionX), it.drawStopY, highlightPaint, canvas)
                        }
                    }
                }
            }
        }

        canvas.restore()
    }

    private fun drawSegment(startX: Float, startY: Float, stopX: Float, stopY: Float, paint: Paint, canvas: Canvas) {
        // Round caps extend pitchHeight / 2 past each end, so the ends are pulled in by that much
        // to keep the bar's outer edges at its start and stop x.
        if (paint.strokeCap == Paint.Cap.ROUND) {
            canvas.drawLine(startX + pitchHeight / 2, startY, stopX - pitchHeight / 2, stopY, paint)

        } else {
            canvas.drawLine(startX, startY, stopX, stopY, paint)
        }
    }

    private fun drawCursorCircle(startX: Float, startY: Float, canvas: Canvas) {
        canvas.drawCircle(startX, startY, circleRadius, circlePaint)
    }

}
