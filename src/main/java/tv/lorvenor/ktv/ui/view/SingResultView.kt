/*
 * Draws an applause shower: copies of one bitmap fall from the top, each starting at its own time
 * and drifting sideways, while all of them fade together. initItems runs from onSizeChanged or
 * reset and picks a start time, x position and sideways speed per item from the view size.
 * startDropAnimation drives a ValueAnimator whose value is elapsed milliseconds. Each frame it
 * moves every item, sets the shared paint alpha and invalidates, so onDraw paints the items that
 * have started.
 */
package tv.lorvenor.ktv.ui.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import java.util.ArrayList
import java.util.Random
import tv.athena.klog.api.KLog
import tv.lorvenor.main.R

class SingResultView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    // 掉落掌声个数
    var applauseSize = 10
    // 掉落时间
    var applauseDropTime = 4f
    // 展示时间
    var applauseShowTime = 3f
    // 降落速度
    private var fallSpeed: Float = 0f
    // View宽度
    private var viewWidth: Int = 0
    // View高度
    private var viewHeight: Int = 0
    // 掌声信息
    private val items = ArrayList<ITEM>()
    // 画笔
    var paint: Paint
    // bitmap
    var bitmap: Bitmap

    /**
     * XML attributes override the field defaults only when attrs is present, with the same
     * fallback values.
     */
    init {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SingResultView)
            applauseSize = typedArray.getInt(R.styleable.SingResultView_applauseSize, 10)
            applauseDropTime = typedArray.getFloat(R.styleable.SingResultView_applauseDropTime, 4f)
            applauseShowTime = typedArray.getFloat(R.styleable.SingResultView_applauseShowTime, 3f)
            typedArray.recycle()
        }
        bitmap = BitmapFactory.decodeResource(resources, R.drawable.applause)
        paint = Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
            isDither = false
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        KLog.info(TAG, "onSizeChanged w = $w, h = $h, oldw = $oldw, oldh = $oldh")
        viewWidth = w
        viewHeight = h
        if (w != oldw && h != oldh) {
            items.clear()
            initItems(w, h)
        }
    }

    /**
     * 重置
     */
    fun reset() {
        // Does nothing until the view has a size, since positions depend on width and height.
        if (viewWidth > 0 && viewHeight > 0) {
            items.clear()
            initItems(viewWidth, viewHeight)
        }
    }

    // 初始化需要掉落的度啊东西
    private fun initItems(w: Int, h: Int) {
        KLog.info(TAG, "initItems w = $w, h = $h")
        // Start x stays within the middle 75% of the width: for w 800 it falls between 100 and
        // 699, because nextInt excludes its bound.
        val startXLimit = (w * 0.125f).toInt()
        val endXLimit = (w * 0.875f).toInt()
        val random = Random()
        // 速度
        fallSpeed = h / (applauseDropTime * 1000)

        // item位置和时间
        for (i in 0 until applauseSize) {
            // Start times are spread evenly over the first 2 s: with 10 items, item i starts at i
            // * 200 ms. fallSpeed lets an item cross the height in applauseDropTime: h 1200 and 4
            // s give 0.3 px/ms.
            val showTime = i.toFloat() / applauseSize * 2 * 1000
            val x = random.nextInt(endXLimit - startXLimit) + startXLimit
            // Sideways speed may point either way: for w 800, -700 to 699 px over 4000 ms, at most
            // about 0.175 px/ms.
            val speedX = (random.nextInt(endXLimit * 2) - endXLimit) / (applauseDropTime * 1000)
            val item = ITEM(showTime.toInt(), x, 0, speedX, x.toFloat(), 0F, true)
            KLog.debug(TAG, "initItems $i, $item")
            items.add(item)
        }
    }

    /**
     * 开始掉落动画
     */
    fun startDropAnimation() {
        KLog.info(TAG, "startDropAnimation")
        val va = ValueAnimator().apply {
            // With one value the animator runs from 0 up to it; value equals elapsed ms, as
            // duration is set to the same length.
            setIntValues((applauseShowTime * 1000).toInt())
            addUpdateListener {
                val value = it.animatedValue as Int
                items.forEach { item ->
                    item.draw = (value >= item.showTime)
                    // Position grows linearly from the item's start: at value 1400 an item with
                    // showTime 400 has moved 1000 * speedX sideways and 1000 * fallSpeed down.
                    item.drawX = item.x + item.speedX * (value - item.showTime)
                    // Before showTime the offset is negative and the item is not drawn, so it
                    // stays unseen.
                    item.drawY = item.y + fallSpeed * (value - item.showTime)
                }
                // Alpha follows 1 - progress cubed, fading slowly and then fast: about 223 at half
                // time and 0 at the end. The paint is shared, so every item fades at once.
                val progress = value / (applauseShowTime * 1000)
                paint.alpha = (255 * (1 - progress * progress * progress)).toInt()
                invalidate()
            }
            duration = (applauseShowTime * 1000).toLong()
        }
        va.start()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        items.forEach {
            if (it.draw) {
                canvas?.drawBitmap(bitmap, it.drawX, it.drawY, paint)
            }
        }
    }

    /**
     * showTime, x, y and speedX are fixed at setup; drawX, drawY and draw are rewritten on every
     * animation frame.
     */
    data class ITEM(
            val showTime: Int,
            val x: Int,
            val y: Int,
            val speedX: Float,
            var drawX: Float,
            var drawY: Float,
            var draw: Boolean
    )

    companion object {
        private const val TAG = "SingResultView"
    }
}
