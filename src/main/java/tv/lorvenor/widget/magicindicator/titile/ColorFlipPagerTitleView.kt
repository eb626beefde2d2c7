/*
 * Switches a pager title's colour in one step instead of blending it, and changePercent is the
 * threshold for the switch in both directions.
 */
package tv.lorvenor.widget.magicindicator.titile

import android.content.Context
import android.util.AttributeSet

/**
 * 根据进入/离开百分比在选中色和普通色之间切换文字颜色的标题View
 */
class ColorFlipPagerTitleView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : SimplePagerTitleView(context, attrs, defStyleAttr) {
    /**
     * 变色的百分比阈值, 默认0.5
     */
    var changePercent = 0.5f

    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
        // An entering title shows the selected colour once enterPercent reaches the threshold.
        // With the default 0.5, a value of 0.49 keeps the normal colour and 0.5 switches.
        if (enterPercent >= changePercent) {
            setTextColor(mSelectedColor)
        } else {
            setTextColor(mNormalColor)
        }
    }

    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
        // This mirrors onEnter: a leaving title goes back to the normal colour once leavePercent
        // reaches the threshold.
        if (leavePercent >= changePercent) {
            setTextColor(mNormalColor)
        } else {
            setTextColor(mSelectedColor)
        }
    }
}
