/*
 * Draws three black dots of fixed radius in a horizontal row at the view's centre, 30 pixels
 * apart, and ignores any attributes passed from layout XML.
 */
package tv.lorvenor.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class ColoredCircle(context: Context?) : View(context) {

    private var paint: Paint? = null
    private var spacing = 30.0f
    private var radius = 10.0f

    constructor(context: Context?,attributeSet: AttributeSet) : this(context){

    }


    override fun onDraw(canvas: Canvas?) {
        paint = Paint()
        paint!!.setColor(android.graphics.Color.BLACK)
        // Halving with integers rounds odd sizes down, so a width of 201 puts the dots at x 70,
        // 100 and 130.
        canvas!!.drawCircle(((getWidth() / 2) - spacing),((getHeight() / 2)).toFloat(), radius, paint)
        canvas!!.drawCircle(((getWidth() / 2)).toFloat(),(getHeight() / 2).toFloat(), radius, paint)
        canvas!!.drawCircle(((getWidth() / 2) + spacing),(getHeight() / 2).toFloat(), radius, paint)

    }
}
