/*
 * A single-line, centred, end-ellipsized TextView used as a pager title. The select and deselect
 * callbacks swap between two stored colours and can also toggle bold. The enter and leave
 * callbacks do nothing here, so subclasses can animate between those states. The content getters
 * report where the text itself sits, so an indicator can line up with it. Both colours default to
 * 0, so set them before the first callback.
 */
package tv.lorvenor.widget.magicindicator.titile

import android.content.Context
import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import tv.athena.util.AppContext
import tv.lorvenor.widget.R

open class SimplePagerTitleView @JvmOverloads constructor(
        context: Context?,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : TextView(context, attrs, defStyleAttr), ContentPositionProvider {

    var mSelectedColor: Int = 0
    var mNormalColor: Int = 0
    // 是否选中后文字加粗
    var selectedTextBold: Boolean = false

    /**
     * The side padding is read through AppContext rather than the constructor's context, and the
     * top and bottom padding stay 0.
     */
    init {
        gravity = Gravity.CENTER
        // 左右两侧留出内边距
        val padding = AppContext.getContext().resources.getDimensionPixelSize(R.dimen.magicindicator_simple_title_padding)
        setPadding(padding, 0, padding, 0)
        setSingleLine()
        ellipsize = TextUtils.TruncateAt.END
    }

    override fun onSelected(index: Int, totalCount: Int) {
        setTextColor(mSelectedColor)
        if (selectedTextBold) {
            // Passing the current typeface keeps its family and only adds the bold style.
            setTypeface(typeface, Typeface.BOLD)
        }
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        setTextColor(mNormalColor)
        if (selectedTextBold) {
            // With a null family, the view falls back to the default typeface in normal style.
            setTypeface(null, Typeface.NORMAL)
        }
    }

    /**
     * This and normalColor are plain aliases of the m-fields. Setting one does not repaint; the
     * new colour appears at the next callback that applies it.
     */
    var selectedColor: Int
        get() = mSelectedColor
        set(value) {
            mSelectedColor = value
        }

    var normalColor: Int
        get() = mNormalColor
        set(value) {
            mNormalColor = value
        }

    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {}

    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {}

    /**
     * The measured text width is centred on the view's horizontal midpoint, in parent coordinates.
     * For example, with left 100, width 200 and a text width of 60, this gives 170, and
     * contentRight gives 230.
     */
    override val contentLeft: Int
        get() {
            val rect = Rect()
            val text = getText()
            paint.getTextBounds(text.toString(), 0, text.length, rect)
            val contentWidth = rect.width()
            return (left + width / 2 - contentWidth / 2)
        }

    /**
     * The height comes from the font metrics rather than the glyph bounds, and no top offset is
     * added. For example, with a height of 48 and a metrics height of 20, this gives 14, and
     * contentBottom gives 34.
     */
    override val contentTop: Int
        get() {
            val metrics = paint.getFontMetrics()
            val contentHeight = metrics.bottom - metrics.top
            return (height / 2 - contentHeight / 2).toInt()
        }

    override val contentRight: Int
        get() {
            val rect = Rect()
            val text = getText()
            paint.getTextBounds(text.toString(), 0, text.length, rect)
            val contentWidth = rect.width()
            return (left + width / 2 + contentWidth / 2)
        }

    override val contentBottom: Int
        get() {
            val metrics = paint.getFontMetrics()
            val contentHeight = metrics.bottom - metrics.top
            return (height / 2 + contentHeight / 2).toInt()
        }
}
