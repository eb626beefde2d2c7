/*
 * Positions one text bubble so that its centre sits at the touched letter's y, and makes this view
 * visible on each call.
 */
package tv.lorvenor.widget.quicksidebar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import tv.lorvenor.widget.quicksidebar.tipsview.QuickSideBarTipsItemView

/**
 * Bubble beside the side bar that shows the letter being touched, at the letter's height.
 */
class QuickSideBarTipsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr) {

    private val tipsItemView = QuickSideBarTipsItemView(context, attrs)

    init {
        addView(tipsItemView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun draw(text: String, position: Int, y: Float) {
        visibility = View.VISIBLE
        tipsItemView.text = text
        // With y 300 and a bubble 60 px high, translationY is 270. Before layout the height is 0,
        // so the bubble's top lands at y.
        tipsItemView.translationY = y - tipsItemView.height / 2f
    }
}
