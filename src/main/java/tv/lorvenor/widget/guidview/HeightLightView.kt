/*
 * Dims the whole view with translucent black and cuts a fully clear hole in the shape given by a
 * HeightLightInfo. It can also add a soft glow just outside the hole's edge. Nothing is drawn
 * until setViewLight supplies the info. setAlpha and setBlur change the dim colour and the glow
 * used by later draws.
 */
package tv.lorvenor.widget.guidview

import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * @description 覆盖在Activity上面 实现镂空效果
 */
class HeightLightView @JvmOverloads constructor(
        context: Context?,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var paint: Paint? = null

    private var lightInfo: HeightLightInfo? = null

    private var xfermode: PorterDuffXfermode? = null

    /**
     * Black with the alpha from setAlpha; 204 until that is called.
     */
    private var shadowColor: Int = 0

    /**
     * Zero means no glow; onDraw checks this before it uses blurFilter.
     */
    private var blurRadius: Int = 0

    private var blurFilter: BlurMaskFilter? = null

    init {
        paint = Paint().apply {
            color = Color.WHITE
            style = Paint.Style.FILL
            isAntiAlias = true
        }
        shadowColor = Color.argb(204, 0, 0, 0)
        xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)
    }

    /**
     * 设置阴影的透明度，0-255
     */
    fun setAlpha(alpha: Int) {
        shadowColor = Color.argb(alpha, 0, 0, 0)
    }

    /**
     * 设置阴影模糊效果
     */
    fun setBlur(radius: Int) {
        blurRadius = radius
        // 关闭硬件加速
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        // OUTER blurs only outside the drawn shape, so the glow rings the hole without clouding
        // it.
        blurFilter = BlurMaskFilter(radius.toFloat(), BlurMaskFilter.Blur.OUTER)
    }

    /**
     * 设置高亮效果
     */
    fun setViewLight(heightLightInfo: HeightLightInfo) {
        // The info's alpha replaces any earlier setAlpha value, so it decides the dim level.
        lightInfo = heightLightInfo
        setAlpha(heightLightInfo.alpha)
        // postInvalidate schedules onDraw and may be called off the UI thread.
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (canvas == null) return
        lightInfo?.let {
            // Drawing goes into an offscreen layer over the whole canvas, so the XOR below clears
            // only the dim colour and not what lies under this view.
            val count = canvas.saveLayer(
                    null,
                    null,
                    Canvas.MATRIX_SAVE_FLAG or
                            Canvas.CLIP_SAVE_FLAG or
                            Canvas.HAS_ALPHA_LAYER_SAVE_FLAG or
                            Canvas.FULL_COLOR_LAYER_SAVE_FLAG or
                            Canvas.CLIP_TO_LAYER_SAVE_FLAG
            )
            // 绘制遮罩颜色
            canvas.drawColor(shadowColor)
            // The shape is first painted opaque white so the XOR pass meets full alpha. With
            // source and destination alpha both 1, the XOR alpha is 1 + 1 - 2 = 0, a clear hole.
            // Drawn straight over a dim alpha of 0.8, it would give 1 + 0.8 - 1.6 = 0.2, a faint
            // white patch.
            drawLightShape(canvas, it)
            paint?.xfermode = xfermode
            drawCutout(canvas, it)
            // Reset so the glow pass and any later draw use normal blending.
            paint?.xfermode = null
            // Composites the dimmed layer and its hole onto the real canvas.
            canvas.restoreToCount(count)
            if (blurRadius > 0) {
                // The glow goes onto the real canvas after the layer is restored, so the XOR
                // cannot erase it.
                paint?.maskFilter = blurFilter
                drawLightShape(canvas, it)
                paint?.maskFilter = null
            }
        }
    }

    /**
     * 绘制镂空区域
     */
    private fun drawCutout(canvas: Canvas, info: HeightLightInfo) {
        drawLightShape(canvas, info)
    }

    private fun drawLightShape(canvas: Canvas, info: HeightLightInfo) {
        val lightType = info.lightType
        // Any lightType other than the three constants draws nothing, which leaves the dim layer
        // without a hole.
        when (lightType) {
            HeightLightInfo.Rectangle -> {
                // 矩形
                if (info.corner > 0) {
                    // A positive corner gives equal x and y radii; zero or less falls through to
                    // sharp corners.
                    canvas.drawRoundRect(
                            RectF(info.startX, info.startY, info.startX + info.width, info.startY + info.height),
                            info.corner,
                            info.corner,
                            paint
                    )
                } else {
                    canvas.drawRect(
                            info.startX,
                            info.startY,
                            info.startX + info.width,
                            info.startY + info.height,
                            paint
                    )
                }
            }
            // Height is ignored and width sets the diameter. For example, startX 20, startY 40 and
            // width 100 give centre (70, 90) and radius 50.
            HeightLightInfo.Circle -> {
                //圆形
                canvas.drawCircle(
                        info.startX + (info.width / 2),
                        info.startY + (info.width / 2),
                        info.width / 2,
                        paint
                )
            }
            // The oval fills the box from startX to startX + width and from startY to startY +
            // height.
            HeightLightInfo.Oval -> {
                // 椭圆
                canvas.drawOval(
                        RectF(info.startX, info.startY, info.startX + info.width, info.startY + info.height),
                        paint
                )
            }
        }
    }

}
