/*
 * Shows a full-size guide with a dim layer and highlight hole at the bottom. An inflated layout
 * holding the text sits above it, and a hand and arrow are added at run time. show places the text
 * and arrows above or below the target point, applies the highlight and starts the hand's pulsing
 * animation. Touches stop that animation and report a dismiss on each down. A down that lands
 * inside the highlight also reports a click. The owner sets both callbacks before any touch
 * arrives.
 */
package tv.lorvenor.widget.guidview

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import tv.athena.util.DimensUtils
import tv.lorvenor.widget.R

class LorvenorGuidView : FrameLayout {

    var heightLightView: HeightLightView? = null
    var guidPoint: ImageView? = null
    var guidArrow: ImageView? = null
    var guidText: TextView? = null
    var animator: ValueAnimator? = null
    var heightLightInfo: HeightLightInfo? = null
    var touchCallBack: (() -> Unit)? = null
    var dismissCallback: (() -> Unit)? = null

    @JvmOverloads
    constructor(context: Context?, attributes: AttributeSet? = null, defaultStyle: Int = 0) : super(
        context,
        attributes,
        defaultStyle
    )

    /**
     * The highlight view is added before the layout is inflated, so it draws under the text and
     * arrows. Its alpha of 125 lasts only until setViewLight applies the info's own alpha.
     */
    init {
        heightLightView = HeightLightView(context).apply {
            setAlpha(125)
        }
        val params = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        addView(heightLightView, params)
        LayoutInflater.from(context).inflate(R.layout.layout_lorvenor_guid, this, true)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // A null event is treated like a down, so it also dismisses.
        val firstEvent = event == null || event.actionMasked == MotionEvent.ACTION_DOWN
        // Every touch event stops the pulsing hand, not only downs.
        cancelAnimation()
        if (firstEvent) {
            // This runs before touchCallBack below. With GuidOverlay, the view is therefore
            // already removed when the click callback fires.
            dismissCallback?.invoke()
        }
        heightLightInfo?.let {
            // With the highlight shown and handling touch, every event is consumed, but only a
            // down inside the highlight counts as a click.
            if (it.showHeightLight && it.handleTouch) {
                val rect = RectF(it.startX, it.startY, it.startX + it.width, it.startY + it.height)
                // rawX and rawY are screen coordinates, so startX and startY are read as screen
                // coordinates too. For example, a 300 by 80 rectangle at (100, 200) accepts a down
                // at (250, 240) but not at (250, 300).
                if (firstEvent && rect.contains(event?.rawX ?: 0f, event?.rawY ?: 0f)) {
                    touchCallBack?.invoke()
                }
                return true
            }
        }

        return super.onTouchEvent(event)
    }

    fun show(
        text: String,
        arrowInfo: ArrowInfo,
        heightLightInfo: HeightLightInfo
    ) {
        // Stored for onTouchEvent, which reads it on every touch.
        this.heightLightInfo = heightLightInfo
        this.guidText = findViewById(R.id.guidText)
        val linear = findViewById<LinearLayout>(R.id.guidRoot)
        // Without a guidText view in the layout, nothing is placed or drawn.
        if (guidText == null || heightLightView == null) {
            return
        }
        guidText!!.text = text
        val paint = guidText!!.paint
        val rect = Rect()
        paint.getTextBounds(text, 0, text.length, rect)
        // 文本高度 + 引导箭头、手势及间隙所占高度
        val textViewHeight = rect.height() + DimensUtils.dp2px(80f)

        // Not enough room below the point moves the arrows above the target. Example: screen
        // height 1920, point.y 1800, reserved height 300 gives 120 < 300, so with a highlight
        // height of 200 the new y is 1800 - 200 - 300 = 1300. This writes into the caller's
        // ArrowInfo.
        if (DimensUtils.getScreenHeight() - arrowInfo.point.y < textViewHeight) {
            arrowInfo.point.y = (arrowInfo.point.y - heightLightInfo.height - textViewHeight).toInt()
            addArrowsAbove(linear)
        } else {
            addArrowsBelow(linear)
        }
        // The top padding pushes the whole guidRoot column down to the point's y, which may have
        // been raised.
        linear.setPadding(0, arrowInfo.point.y, 0, 0)

        // guidPoint and guidArrow are non-null here because one of the addArrows methods has just
        // created them.
        if (arrowInfo.isPointerVisible()) {
            // 引导手指有一定偏移量
            guidPoint!!.x = arrowInfo.point.x - DimensUtils.dp2px(21f).toFloat()
            startScaleAnimation()
        } else {
            guidPoint!!.visibility = View.GONE
        }
        // The arrow's left edge sits at point.x, while the hand is shifted 21 dp left of it.
        guidArrow!!.x = arrowInfo.point.x.toFloat()

        val measureText = paint.measureText(text)
        val margin = DimensUtils.dp2px(10f)
        // 适配一些特殊场景的边界值
        if (margin + measureText / 2 < arrowInfo.point.x) {
            guidText!!.x = arrowInfo.point.x - margin - measureText / 2
        }

        // When hidden, the whole highlight view is made invisible, so neither the dim nor the hole
        // is drawn.
        if (heightLightInfo.showHeightLight) {
            heightLightView!!.setViewLight(heightLightInfo)
        } else {
            heightLightView!!.visibility = View.INVISIBLE
        }
    }

    /**
     * 添加位于目标上方的引导箭头
     */
    private fun addArrowsAbove(linear: LinearLayout) {
        // Both images are turned 180 degrees and appended after the column's existing children,
        // arrow then hand, with a 5 dp gap above the hand.
        guidPoint = ImageView(context).apply {
            setImageResource(R.drawable.icon_hand)
            rotation = 180f
        }
        val pointLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            topMargin = DimensUtils.dp2px(5f)
        }
        guidArrow = ImageView(context).apply {
            setImageResource(R.drawable.green_arrow_up)
            rotation = 180f
        }
        val arrowLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        linear.addView(guidArrow, arrowLayoutParams)
        linear.addView(guidPoint, pointLayoutParams)
    }

    /**
     * 添加位于目标下方的引导箭头
     */
    private fun addArrowsBelow(linear: LinearLayout) {
        // Each view is inserted at index 0. After both calls the hand comes first, then the arrow
        // with its 5 dp gap, then the existing children.
        guidPoint = ImageView(context).apply {
            setImageResource(R.drawable.icon_hand)
        }
        val pointLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        guidArrow = ImageView(context).apply {
            setImageResource(R.drawable.green_arrow_up)
        }
        val arrowLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            topMargin = DimensUtils.dp2px(5f)
        }
        linear.addView(guidArrow, 0, arrowLayoutParams)
        linear.addView(guidPoint, 0, pointLayoutParams)
    }

    private fun startScaleAnimation() {
        // Scale goes 1.0, 1.2, 0.9 and back to 1.0 in each 1800 ms cycle. It repeats until
        // cancelled and begins 200 ms after start.
        animator = ValueAnimator.ofFloat(1.0f, 1.2f, 0.9f, 1.0f).apply {
            duration = 1800
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener { animation ->
                guidPoint?.scaleX = animation.getAnimatedValue() as Float
                guidPoint?.scaleY = animation.getAnimatedValue() as Float
            }
            startDelay = 200L
            start()
        }
    }

    private fun cancelAnimation() {
        // isStarted is already true during the start delay, so a touch in the first 200 ms also
        // stops it.
        if (animator?.isStarted == true) {
            animator?.cancel()
            animator = null
        }
    }

    /**
     * Stops the endless animator when the view leaves the window, as happens after GuidOverlay
     * removes it.
     */
    override fun onDetachedFromWindow() {
        cancelAnimation()
        super.onDetachedFromWindow()
    }
}
