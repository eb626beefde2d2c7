/*
 * Draws each letter centred in an equal slot of the view's height and maps touches back to slots.
 * A touch reports the slot's letter, index and centre y to the listener when the slot changes or
 * on a fresh touch down. Touch start and touch end are reported separately. setCurLetter
 * highlights a letter from outside the view.
 */
package tv.lorvenor.widget.quicksidebar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import tv.lorvenor.widget.R
import tv.lorvenor.widget.quicksidebar.listener.SideBarListener

/**
 * Vertical index of letters; touching a letter reports it to the listener, the current letter is
 * drawn highlighted.
 */
class QuickSideBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        View(context, attrs, defStyleAttr) {

    private var letters: List<String> = ('A'..'Z').map { it.toString() } + "#"
    private var choose = -1
    private var listener: SideBarListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var textColor = Color.GRAY

    init {
        paint.textSize = 12 * resources.displayMetrics.scaledDensity
        paint.textAlign = Paint.Align.CENTER
        if (attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.QuickSideBarView)
            textColor = ta.getColor(R.styleable.QuickSideBarView_sidebarTextColor, textColor)
            // These attributes override the 12 sp default size and the grey colour; the typed
            // array is recycled after reading.
            paint.textSize = ta.getDimension(R.styleable.QuickSideBarView_sidebarTextSize, paint.textSize)
            ta.recycle()
        }
    }

    fun setLetters(letters: List<String>) {
        this.letters = letters
        invalidate()
    }

    fun setCurLetter(letter: String) {
        choose = letters.indexOf(letter)
        invalidate()
    }

    fun setOnQuickSideBarTouchListener(listener: SideBarListener?) {
        this.listener = listener
    }

    private fun itemHeight() = if (letters.isEmpty()) 0f else height.toFloat() / letters.size

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val itemHeight = itemHeight()
        letters.forEachIndexed { i, letter ->
            paint.color = if (i == choose) Color.RED else textColor
            // The baseline of slot i is the slot's bottom minus half the gap left by the text
            // size. With slot height 20 and text size 12, letter 0 sits at 16.
            canvas.drawText(letter, width / 2f, itemHeight * (i + 1) - (itemHeight - paint.textSize) / 2, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val itemHeight = itemHeight()
        if (itemHeight <= 0f) return false
        // A height of 540 over 27 letters gives 20 px slots, so y 45 is index 2. A y slightly
        // above the top truncates to 0.
        val index = (event.y / itemHeight).toInt()
        when (event.action) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> listener?.onTouchChanged(false)
            else -> {
                // Moving within the same slot reports nothing new, but a fresh DOWN reports the
                // slot again. The centre of slot 2 is 50.
                if (index in letters.indices && (index != choose || event.action == MotionEvent.ACTION_DOWN)) {
                    choose = index
                    listener?.onTipChanged(letters[index], index, itemHeight * index + itemHeight / 2)
                    invalidate()
                }
                listener?.onTouchChanged(true)
            }
        }
        return true
    }
}
