/*
 * ReplacementSpan that draws a run of text as a tag: a rounded outline stroked in one color, with
 * the text in another color inside it. getSize sets the width from the text measured at the tag
 * text size plus padding on both sides. draw strokes the rectangle and then the text with the
 * paint it receives, saving that paint's stroke width and color and putting them back afterwards.
 * Values given in dp are scaled by the system display density.
 */
package tv.lorvenor.ktv.span

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan
import tv.athena.util.DimensUtils

class RoundedTagSpan() : ReplacementSpan() {

    private var mMeasuredWidth = 0
    private var mStrokeColor = 0
    private var mFillColor = 0
    private var mPadding = 0f
    private var mTextSize = 0f
    private var mHeight = 0f


    /**
     * constructor
     *
     * @param strokeColor Color  边框颜色
     * @param fillColor   Color  文字颜色
     * @param padding     dp  TAG Padding
     * @param textSize    dp  设置TAG 内容字体大小
     * @param height      设置TAG 高度
     */
    constructor(strokeColor: Int, fillColor: Int, padding: Int, textSize: Float, height: Float) : this() {
        mStrokeColor = strokeColor
        mFillColor = fillColor
        // Padding becomes pixels once here, while textSize and height stay in dp and are scaled in
        // getSize and draw.
        mPadding = padding * Resources.getSystem().displayMetrics.density
        mTextSize = textSize
        mHeight = height
    }

    override fun getSize(
        paint: Paint?, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?
    ): Int {
        // This changes the caller's paint text size so that the measurement below uses the tag
        // size.
        paint?.let {
            it.textSize = mTextSize * Resources.getSystem().displayMetrics.density
        }
        // Example: density 2 and textSize 12 give a 24px paint; a 50px text with 3dp padding (6px)
        // measures 50 + 12 = 62, and the extra 1dp below makes the returned width 64.
        mMeasuredWidth = (paint!!.measureText(text, start, end) + 2 * mPadding).toInt()
        return mMeasuredWidth + DimensUtils.dip2px(1f).toInt()
    }

    override fun draw(
        canvas: Canvas?,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint?
    ) {
        // Saved so the stroke width and color can be restored after drawing.
        val lastStrokeWidth = paint?.strokeWidth
        val lastTextColor = paint?.color
        //文字宽度
        val wPaint = Paint()
        wPaint.textSize = mTextSize * Resources.getSystem().displayMetrics.density
        // Recomputed with a fresh Paint, so the outline width matches getSize without its extra
        // 1dp.
        val w = (wPaint.measureText(text, start, end) + 2 * mPadding).toInt()
        //draw rect
        paint?.color = mStrokeColor
        paint?.style = Paint.Style.STROKE
        paint?.strokeWidth = 2.0f
        paint?.isAntiAlias = true
        val margin: Float = 2 * Resources.getSystem().displayMetrics.density
        // The outline's top and bottom follow the ascent and descent of a paint set to the tag
        // height, each pulled in by 2dp; the left edge is offset 2.5px from x.
        wPaint.textSize = mHeight * Resources.getSystem().displayMetrics.density
        val rectToDraw = RectF(
            x + 2.5f, y + wPaint.ascent() + margin,
            x + w, y + wPaint.descent() - margin
        )
        // The corner radius is the padding in pixels.
        canvas?.drawRoundRect(rectToDraw, mPadding, mPadding, paint)

        paint?.color = mFillColor
        paint?.style = Paint.Style.FILL
        paint?.strokeWidth = lastStrokeWidth ?: 0.0f

        //文字高度
        paint?.let {
            it.textSize = mTextSize * Resources.getSystem().displayMetrics.density
        }
        // Raises the text baseline by half the gap between tag height and text size, less 1dp;
        // e.g. height 20, textSize 12 and density 2 give (20 - 12 - 1) * 2 / 2 = 7px.
        val txtH = (mHeight - mTextSize - 1) * Resources.getSystem().displayMetrics.density / 2
        canvas?.drawText(
            text, start, end, x + mPadding,
            y.toFloat() - txtH, paint
        )

        //恢复画笔
        paint?.color = lastTextColor!!
    }
}
