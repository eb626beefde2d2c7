/*
 * Draws a ring that keeps growing and fading around the view centre, with an optional solid disc
 * inside it. Colours, sizes and flags are read from XML attributes in init and can be changed
 * later through the setters and public fields. startWave runs a looping animator whose 0 to 1
 * value is stored in progress and triggers a redraw on each frame. onDraw turns progress into the
 * ring's width, alpha and radius. stopWave only hides the ring; releaseAnimator, also run on
 * detach, cancels a running animator.
 */
package tv.lorvenor.ktv.ui.audiencearea

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import tv.lorvenor.main.R

class CircleWaveView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null,
         defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private var waveColor = 0xFFFFFFFF.toInt() // 波的颜色
    private var fillColor = 0xFFFFFFFF.toInt() // 中心圆的颜色
    private val wavePaint = Paint()//创建波画笔
    private val fillPaint = Paint()//创建中心圆画笔
    var maxRadius = 0f//最大扩散圆半径
    var waveWidth = 0f//扩散波的宽度
    private var centerX = 0f
    private var centerY = 0f
    private var progress = 0f//进度，用来表示扩散圆半径
    private var animator: ValueAnimator? = null//新建动画
    var fillCircle = false//是否画底部圆
    var startWave = false//是否画扩散波形
    private var stroke = false
    private var halfStroke = false

    init {
        val array: TypedArray? = context?.obtainStyledAttributes(attrs, R.styleable.CircleWaveView)
        waveColor = array?.getColor(R.styleable.CircleWaveView_waveColor, 0xFFFFFFFF.toInt()) ?: 0xFFFFFFFF.toInt()
        fillColor = array?.getColor(R.styleable.CircleWaveView_fillColor, 0xFFFFFFFF.toInt()) ?: 0xFFFFFFFF.toInt()
        maxRadius = array?.getDimension(R.styleable.CircleWaveView_maxRadius, 0f) ?: 0f
        waveWidth = array?.getDimension(R.styleable.CircleWaveView_waveWidth, 0f) ?: 0f
        fillCircle = array?.getBoolean(R.styleable.CircleWaveView_fillCircle, false) ?: false
        stroke = array?.getBoolean(R.styleable.CircleWaveView_stroke, false) ?: false
        halfStroke = array?.getBoolean(R.styleable.CircleWaveView_isHalfStroke, false) ?: false
        array?.recycle()

        fillPaint.color = fillColor
        fillPaint.isAntiAlias = true
        wavePaint.color = waveColor
        wavePaint.isAntiAlias = true

        // Without this the paint keeps Paint's default fill style, so the wave is drawn as a solid
        // disc whose radius still grows while strokeWidth has no effect.
        if (stroke) {
            wavePaint.style = Paint.Style.STROKE
        }
    }

    fun setWaveColor(color: Int) {
        waveColor = color
        wavePaint.color = color
    }

    fun setFillColor(color: Int) {
        fillColor = color
        fillPaint.color = color
    }

    /**
     * 开始 声波扩散 动画
     */
    fun startWave() {
        startWave = true//设置变量为true
        // The animator is built once and reused, so repeated calls do not add more update
        // listeners.
        if (animator == null) {
            animator = ObjectAnimator.ofFloat(0.0f, 1.0f)//新建一个属性动画，当调用animator.getAnimatedValue()时会获得0~1之间的动画过渡值
            animator?.addUpdateListener {
                val m= it.animatedValue as Float //获取当前属性值,因为上面属性动画设置的值为Float类型，所以这里强转为Float类型
                progress = m//更新进度
                postInvalidate()
            }
            animator?.duration = 1000
            animator?.repeatMode = ValueAnimator.RESTART//设置动画循环模式。
            animator?.repeatCount = ValueAnimator.INFINITE//设置动画重复次数
        }
        // Cancelling first makes a second call restart the wave from 0.
        if (animator?.isRunning == true) {
            animator?.cancel()
        }
        animator?.start() //启动动画。
    }

    /**
     * 结束 声波扩散 动画
     */
    fun stopWave() {
        startWave = false
        postInvalidate()
    }

    /**
     * 动画置空
     */
    fun releaseAnimator() {
        // Only a running animator is cancelled and dropped; a stopped one stays referenced and
        // startWave reuses it.
        if (animator?.isRunning == true){
            animator?.cancel()
            animator = null
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // A missing or zero maxRadius falls back to half the width on the first draw and keeps
        // that value afterwards; for example, a 200 px wide view gets 100.
        if (maxRadius <= 0) {
            maxRadius = (width / 2.0).toFloat()
        }
        centerX = (width / 2.0).toFloat()
        centerY = (height / 2.0).toFloat()

        // Example with maxRadius 50, waveWidth 10 and progress 0.5: the stroke is 5 wide, alpha is
        // 127 and the radius is 45, so the ring spans 42.5 to 47.5. In half-stroke mode the radius
        // is 42.5, so the stroke's inner edge stays at 40, the disc edge, and the ring grows only
        // outward.
        if (startWave) {
            //扩散水波宽度从0渐变到waveWidth
            val wWidth = waveWidth * progress
            //透明度值从255渐变到0
            val i: Int = (255 * (1 - progress)).toInt()
            wavePaint.strokeWidth = wWidth
            wavePaint.alpha = i
            if (!halfStroke) {
                //绘制水波
                canvas?.drawCircle(centerX, centerY, maxRadius - waveWidth + wWidth,
                        wavePaint)
            } else {
                canvas?.drawCircle(centerX, centerY, maxRadius - waveWidth + wWidth / 2,
                        wavePaint)
            }
        }
        if (fillCircle) {
            //绘制中心圆
            canvas?.drawCircle(centerX, centerY, maxRadius - waveWidth, fillPaint)
        }

    }

    /**
     * Cancels the endlessly repeating animator so it stops posting redraws for a view that is no
     * longer attached.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        releaseAnimator()
    }
}
