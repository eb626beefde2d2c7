/*
 * Draws one bitmap at a point handed in from outside and fades it by that point's progress.
 * setControlPoints lays out a cubic path, and setResoutce decodes the bitmap. Each setCurrentPoint
 * sets the paint alpha and posts a redraw. onDraw draws only when both bitmap and point exist and
 * the point lies above the path's start.
 */
package tv.lorvenor.view.bezier

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class MusicView @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle) {

    var paint = Paint(Paint.ANTI_ALIAS_FLAG)
    var bezierPath = BezierPath()
    private var currentPoint: BezierPoint? = null


    /**
     * Arguments are x, y pairs in the order start, first control, second control, end.
     */
    fun setControlPoints(p0: Float, p1: Float,
                         p2: Float, p3: Float,
                         p4: Float, p5: Float,
                         p6: Float, p7: Float) {
        bezierPath.startPoint.setPosition(p0, p1)
        bezierPath.controlPoint1.setPosition(p2, p3)
        bezierPath.controlPoint2.setPosition(p4, p5)
        bezierPath.endPoint.setPosition(p6, p7)
        bezierPath.setOrder(1)
    }

    private var bitmap: Bitmap? = null

    fun setResoutce(res: Int) {
        res?.let {
            // Ids of zero or less are ignored, keeping any earlier bitmap.
            if (it > 0) {
                val bitmap = BitmapFactory.decodeResource(this.resources, res)
                this@MusicView.bitmap = bitmap
            }
        }
    }

    fun setCurrentPoint(point: BezierPoint?) {
        currentPoint = point
        // Same parabola as the wave icons: a null point counts as progress 0, giving alpha 0, and
        // progress 0.5 gives 255.
        paint.setAlpha(((1 - 4 * (0.5 - (point?.progress ?: 0f)) * (0.5 - (point?.progress ?: 0f))) * 255).toInt())
        postInvalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val bitmap = bitmap
        val point = currentPoint
        if (null != bitmap && null != point) {
            // Points level with or below the start (y not smaller) are not drawn.
            if (point.y < bezierPath.startPoint.y && null != canvas) {
                canvas.drawBitmap(bitmap, point.x, point.y, paint)
            }
        }
    }
}
