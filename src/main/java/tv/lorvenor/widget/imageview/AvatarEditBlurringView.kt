package tv.lorvenor.widget.imageview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

/**
 * The crop frame of the avatar editor, laid over the image (the blurred view): it dims the image
 * outside a centred circle and gives the square of the image under that circle.
 */
class AvatarEditBlurringView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var blurredView: View? = null
    private val dimPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x99000000.toInt() }
    private val frame = Path().apply { fillType = Path.FillType.EVEN_ODD }

    fun setBlurredView(view: View) {
        blurredView = view
        invalidate()
    }

    /** The side of the square under the circle: four fifths of the shorter side. */
    private val cropSide: Int
        get() = Math.min(width, height) * 4 / 5

    /** The centre square of the blurred view as drawn now, or null before it is laid out. */
    val centerCroppedBitmap: Bitmap?
        get() {
            val view = blurredView ?: return null
            val side = cropSide
            if (side <= 0 || view.width <= 0 || view.height <= 0) return null
            val bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.translate(-(view.width - side) / 2f, -(view.height - side) / 2f)
            view.draw(canvas)
            return bitmap
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        frame.reset()
        frame.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
        frame.addCircle(width / 2f, height / 2f, cropSide / 2f, Path.Direction.CW)
        canvas.drawPath(frame, dimPaint)
    }
}
