/*
 * Shows its content in a popup centred on an anchor, either below it or, for Gravity.TOP, above
 * it. It does this by measuring the content and offsetting showAsDropDown.
 */
package tv.lorvenor.widget.popup

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * Popup menu shown above (Gravity.TOP) or below an anchor view, centred on it and moved by the
 * given offsets.
 */
open class BasePopupMenu(context: Context) : PopupWindow(context) {

    init {
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    val measuredWidth: Int
        get() = measureContent().measuredWidth

    fun popupWidth(): Int = measuredWidth

    /**
     * contentView must be set first; each call measures it again, unconstrained.
     */
    private fun measureContent(): View {
        val view = contentView
        val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(spec, spec)
        return view
    }

    fun show(anchor: View, gravity: Int, xOffset: Int, yOffset: Int) {
        val view = measureContent()
        // With an anchor 200 wide and content 120 wide, x = 40 + xOffset.
        val x = (anchor.width - view.measuredWidth) / 2 + xOffset
        // For TOP, an anchor 50 high and content 80 high give y = -130 + yOffset, which puts the
        // popup's bottom on the anchor's top.
        val y = if (gravity == Gravity.TOP) -(anchor.height + view.measuredHeight) + yOffset else yOffset
        showAsDropDown(anchor, x, y)
    }

    fun showAtAnchor(anchor: View, gravity: Int, xOffset: Int, yOffset: Int) = show(anchor, gravity, xOffset, yOffset)
}
