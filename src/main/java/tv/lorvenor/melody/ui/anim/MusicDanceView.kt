/*
 * Draws note bitmaps that fly in straight lines outward from a central box toward the view's
 * edges, fading as they go. onSizeChanged computes the box and seeds four items. On each onDraw
 * frame, every item is drawn at its interpolated position and its progress advances. An item that
 * passes its own random threshold queues one replacement, an item that reaches the end is removed,
 * and then another invalidate is posted so frames keep coming. getDanceItem picks a side different
 * from the previous one, with random start and end points for that side.
 */
package tv.lorvenor.melody.ui.anim

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.util.Log
import android.view.View
import java.util.Random
import kotlin.math.pow
import kotlin.math.sqrt
import tv.athena.util.DimensUtils
import tv.lorvenor.main.R

/**
 * @Description: Music Dance View
 */
class MusicDanceView @JvmOverloads constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    /**
     * Decoded once at construction; each new item picks one of the three at random.
     */
    val bitmaps = arrayOf<Bitmap>(
            BitmapFactory.decodeResource(resources, R.drawable.sing_dance_music1),
            BitmapFactory.decodeResource(resources, R.drawable.sing_dance_music2),
            BitmapFactory.decodeResource(resources, R.drawable.sing_dance_music3)
    )

    val danceItems = mutableListOf<DanceItem>()
    /**
     * Size of the box, centred in the view, that new items start from.
     */
    var startW = DimensUtils.dpToPx(80f)
    var startH = DimensUtils.dpToPx(80f)
    var leftStart = 0f
    var rightStart = 0f
    var topStart = 0f
    var bottomStart = 0f
    val paint = Paint()

    /**
     * Replacements owed from the current frame; they are added after the draw loop so danceItems
     * is not modified while it is being iterated.
     */
    var newCount = 0f

    /**
     * Collected during the loop and removed afterwards for the same reason.
     */
    val removeItems = mutableListOf<DanceItem>()

    fun stop() {
        startAnim = false
    }

    var startAnim = true
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (!startAnim) {
            return
        }
        danceItems.forEach {
            val p = it.currentPoint
            // Alpha falls as (1 - progress / 250) * 255, for example 127 at progress 125, and is 0
            // beyond 250, so each item is invisible for the second half of its path.
            if (it.progress > 250) {
                paint.alpha = ((1 - 1f) * 255).toInt()
            } else {
                paint.alpha = ((1 - it.progress * 2 / 500f) * 255).toInt()
            }
            canvas?.drawBitmap(it.bitmap, p.x, p.y, paint)
            // At 1.5 per frame an item needs 334 frames to reach 500, where it is queued for
            // removal.
            it.progress += 1.5f
            // arrived makes each item spawn exactly one successor, which keeps the number of items
            // roughly constant.
            if (it.progress >= it.addDirect && !it.arrived) {
                it.arrived = true
                newCount++
            }
            if (it.progress >= 500) {
                removeItems.add(it)
            }
        }

        if (removeItems.isNotEmpty()) {
            danceItems.removeAll(removeItems)
            removeItems.clear()
        }
        if (newCount > 0) {
            while (newCount > 0) {
                danceItems.add(getDanceItem())
                newCount--
            }
        }

        // When startAnim is false, onDraw returns before this call, so after stop no further frame
        // is requested from here.
        postInvalidate()
    }

    /**
     * 上一次轨迹方向
     */
    private var lastDirection = 0

    private fun getDanceItem(): DanceItem {
        // 随机轨道
        var direction = Random().nextInt(4)
        // Draws again until the side differs from the previous one, so two consecutive items never
        // share a direction.
        while (direction == lastDirection) {
            direction = Random().nextInt(4)
        }
        lastDirection = direction
        val bitmap = bitmaps[Random().nextInt(bitmaps.size)]
        val start = PointF()
        val end = PointF()
        when (direction) {
            0 -> {// left 往左飞
                // Start y lies on the left edge of the box: with topStart 160 and bottomStart 240,
                // nextInt(240) gives 0..239, modulo 81 gives 0..80, and adding 160 gives 160..240.
                start.set(leftStart, (Random().nextInt(bottomStart.toInt()) % (bottomStart - topStart + 1) + topStart))
                end.set(
                        0f,
                        if (start.y > height / 2) (Random().nextInt(height) % (height / 2 + 1) + height / 2f) else Random().nextInt(height / 2).toFloat()
                )
            }
            1 -> {// top
                // Same scheme on the x axis along the top edge of the box, with the end on y = 0.
                start.set((Random().nextInt(rightStart.toInt()) % (rightStart - leftStart + 1) + leftStart), topStart)
                end.set(
                        if (start.x > width / 2) (Random().nextInt(width) % (width / 2 + 1) + width / 2f) else Random().nextInt(width / 2).toFloat(),
                        0f
                )
            }
            2 -> {// right 往右飞
                // Mirror of case 0: the start is on the right edge of the box and the end is at x
                // = width.
                start.set(rightStart, (Random().nextInt(bottomStart.toInt()) % (bottomStart - topStart + 1) + topStart))
                end.set(
                        width.toFloat(),
                        if (start.y > height / 2) (Random().nextInt(height) % (height / 2 + 1) + height / 2f) else Random().nextInt(height / 2).toFloat()
                )
            }
            3 -> {// bottom 往下飞
                // Mirror of case 1: the start is on the bottom edge of the box and the end is at y
                // = height.
                start.set((Random().nextInt(rightStart.toInt()) % (rightStart - leftStart + 1) + leftStart), bottomStart)
                end.set(
                        if (start.x > width / 2) (Random().nextInt(width) % (width / 2 + 1) + width / 2f) else Random().nextInt(width / 2).toFloat(),
                        height.toFloat()
                )
            }
        }

        return DanceItem(start, end, bitmap)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // With a 400 by 400 view and a 160 px box, the box spans 120..280 on both axes.
        leftStart = (width / 2 - startW / 2).toFloat()
        rightStart = (width / 2 + startW / 2).toFloat()
        topStart = (height / 2 - startH / 2).toFloat()
        bottomStart = (height / 2 + startH / 2).toFloat()
        // Runs on every size change, so each call adds four more items to those already flying.
        for (i in 0 until 4) {
            danceItems.add(getDanceItem())
        }
    }

    override fun onDetachedFromWindow() {
        stop()
        super.onDetachedFromWindow()
    }

    /**
     * Moves from start to end as progress goes from 0 to 500, and asks for one successor when
     * progress reaches addDirect.
     */
    class DanceItem(val start: PointF, val end: PointF, val bitmap: Bitmap) {
        var progress = 0f // 当前完成进度
        var distance: Float = sqrt((start.x - end.x).toDouble().pow(2) + (start.y - end.y).toDouble().pow(2)).toFloat() // 直线距离
        /**
         * nextInt(300) gives 0..299; modulo 201 maps that to 0..200, and adding 100 gives a
         * threshold of 100..300.
         */
        var addDirect = Random().nextInt(300) % (300 - 100 + 1) + 100// 达到该进度后，新增一个
        var arrived = false
        val currentPoint: PointF
            get() {
                // Linear interpolation: at progress 250 the point is halfway between start and
                // end, and a new PointF is built on each read.
                val y = start.y + (progress / 500f) * (end.y - start.y)// 当前纵坐标
                val x = start.x + (progress / 500f) * (end.x - start.x)// 当前横坐标
                return PointF(x, y)
            }

        init {
            Log.d("DanceItem", "start = $start,  end = $end,  addDirect = $addDirect, distance = $distance")
        }

        /**
         * Equality uses start, end and bitmap only, and removeAll in onDraw matches items through
         * it.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DanceItem) return false

            if (start != other.start) return false
            if (end != other.end) return false
            if (bitmap != other.bitmap) return false

            return true
        }

        override fun hashCode(): Int {
            var result = start.hashCode()
            result = 31 * result + end.hashCode()
            result = 31 * result + bitmap.hashCode()
            return result
        }

        override fun toString(): String {
            return "DanceItem(start=$start, end=$end, bitmap=$bitmap)"
        }


    }
}
