/*
 * Fills a circle in a colour from the circle_color_view attribute, red by default.
 */
package tv.lorvenor.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import tv.lorvenor.main.R

class RedCircle : View {

    private var color: Int = 0

    constructor(context: Context) : super(context)
    /**
     * Both attribute constructors delegate to the context-only one and then read the colour, so
     * defStyleAttr is not passed to View.
     */
    constructor(context: Context, attributeSet: AttributeSet) : this(context) {
        initAttributes(context, attributeSet)
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : this(context) {
        initAttributes(context, attributeSet)
    }

    private fun initAttributes(context: Context, attrs: AttributeSet) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.RedCircle)
        color = array.getColor(R.styleable.RedCircle_circle_color_view, Color.RED)
        array.recycle()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val paint = Paint()
        paint.color = color
        // Radius is half the width; example: width 40 and height 60 give centre (20, 30) and
        // radius 20.
        canvas?.drawCircle((width / 2).toFloat(), (height / 2).toFloat(), (width / 2).toFloat(),
            paint)
    }
}
