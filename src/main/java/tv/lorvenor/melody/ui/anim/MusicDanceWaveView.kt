/*
 * Draws a row of rounded bars that grow up or down from the vertical centre, with heights
 * following one cosine period that scrolls sideways forever and a clear gap left in the middle. A
 * size change precomputes the heights and restarts an endless animator that lowers a pixel offset.
 * Each redraw rotates the heights by that offset and lays the bars out from left to right, jumping
 * over the gap by mirroring x.
 */
package tv.lorvenor.melody.ui.anim

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import tv.athena.util.DimensUtils
import kotlin.math.cos

class MusicDanceWaveView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Scroll distance in pixels, which the animator moves from width minus middleSpace down to
     * zero.
     */
    var offset: Float = 0.0f
    /**
     * 波峰值
     */
    var waveA: Float = 0f
    var mCycleFactorW: Float = 0.toFloat()

    var paint = Paint()

    var startColor = Color.parseColor("#00ffde")
    var middleColor = Color.parseColor("#a83def")
    var endColor = Color.parseColor("#ff0088")

    /**
     * 矩形信息
     */
    var rectW: Float = DimensUtils.dpToPx(6f).toFloat()
    var space: Float = DimensUtils.dpToPx(3f).toFloat()
    var radias: Float = DimensUtils.dpToPx(3f).toFloat()
    /**
     * 中间过渡区间
     */
    var middleSpace = DimensUtils.dpToPx(80f).toFloat()

    var mYPositions = ArrayList<Float>()
    var mResetOneYPositions = ArrayList<Float>()

    var animator = ValueAnimator()

    fun startWaveAnimation() {
        if (animator.isRunning) {
            animator.cancel()
        }
        // Cancelling first and clearing old listeners lets repeat calls, such as one on each size
        // change, restart without stacking update listeners.
        animator.setFloatValues(width - middleSpace, 0.0f)
        animator.interpolator = LinearInterpolator()
        animator.removeAllUpdateListeners()
        animator.addUpdateListener {
            offset = animator.animatedValue as Float
            postInvalidate()
        }
        animator.duration = 2000
        animator.repeatMode = ValueAnimator.RESTART
        animator.repeatCount = ValueAnimator.INFINITE
        animator.start()
    }

    fun stopWaveAnimation() {
        if (animator.isRunning) {
            animator.cancel()
        }
    }

    override fun onDraw(canvas: Canvas?) {
        //画波形
        scrollPositions()
        /**
         * 矩形绘制的x位置
         */
        var xOffset = space
        mResetOneYPositions.forEach {
            // With waveA at half the height, each value lies between 0 and height, so the bar
            // spans from that value to the centre: above it when smaller, below it when larger.
            val top = if ((it + (height / 2 - waveA)) > height / 2.0f)
                height / 2.0f
            else
                (it + (height / 2 - waveA))
            val bottom = if ((it + (height / 2 - waveA)) > height / 2.0f)
                (it + (height / 2 - waveA))
            else
                height / 2.0f
            val rectF = RectF(xOffset, top, xOffset + rectW, bottom)
            paint.shader = LinearGradient(
                rectF.left,
                rectF.top,
                rectF.right,
                rectF.bottom,
                intArrayOf(startColor, middleColor, endColor),
                null,
                Shader.TileMode.CLAMP
            )
            canvas?.drawRoundRect(rectF, radias, radias, paint)

            xOffset += rectW + space
            /**
             * 如果超出区间 则将绘制的X坐标转换到对称位置
             */
            if (((xOffset + space + rectW) > (width / 2 - middleSpace / 2) && (xOffset <
                        width / 2))
                ||
                (xOffset > (width / 2 - middleSpace / 2)) && (xOffset < (width / 2 + middleSpace
                        / 2))
            ) {
                // Example with width 400, middleSpace 80, rectW 6 and space 3: the gap runs from
                // 160 to 240, and at xOffset 156 the next bar would pass 160, so xOffset becomes
                // 400 - 156 + 3 = 247.
                xOffset = width - xOffset + space
            }
            //超出右边缘就退出
            if ((xOffset + rectW) > width) {
                return
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Set before computeYPositions, which uses it as both the amplitude and the baseline.
        waveA = height / 2.0f
        //画面缩放到动画区域确定周期
        computeYPositions()
        //开始动画
        startWaveAnimation()
    }

    override fun onDetachedFromWindow() {
        stopWaveAnimation()
        super.onDetachedFromWindow()

    }


    //计算动态波形点集
    private fun computeYPositions() {
        mYPositions.clear()
        mCycleFactorW = (width - middleSpace)

        var x = space
        while (x < mCycleFactorW) {
            // One value per bar slot until a full period is covered, ranging from 0 to twice
            // waveA.
            val sin = waveA * cos(2 * Math.PI * x / (mCycleFactorW))
            mYPositions.add(sin.toFloat() + waveA)
            x += (rectW + space)
        }

    }

    /**
     * 滚动动态波形的座标点
     */
    private fun scrollPositions() {
        // The scroll is counted in whole slots, so with a step of 9 and an offset of 320 the list
        // is rotated by 35.
        val leftScroll = (offset / (rectW + space)).toInt()
        mResetOneYPositions.clear()
        mResetOneYPositions.addAll(mYPositions.subList(leftScroll, mYPositions.size))
        mResetOneYPositions.addAll(mYPositions.subList(0, leftScroll))
    }
}
