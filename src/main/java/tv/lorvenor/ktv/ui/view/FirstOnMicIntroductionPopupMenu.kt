/*
 * Shows a first-time tip popup next to an anchor view, with an arrow image under the tip. show
 * first gets a horizontal shift from calculateXOffset. It then moves the arrow by the same amount
 * the other way, so the arrow keeps its place over the anchor. Finally it passes that shift to
 * BasePopupMenu.show.
 */
package tv.lorvenor.ktv.ui.view

import android.content.Context
import android.content.res.Resources
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import tv.athena.klog.api.KLog
import tv.athena.util.DimensUtils
import tv.lorvenor.main.R
import tv.lorvenor.widget.popup.BasePopupMenu

/**
 * 首次上麦引导
 *
 * @packageName    tv.lorvenor.ktv.ui.view
 * @description    首次上麦引导，展示popupmenu
 */
class FirstOnMicIntroductionPopupMenu(private val popupContext: Context) : BasePopupMenu(popupContext) {
    private var tipsView: TextView? = null
    private var closeButton: ImageView? = null
    private var arrowView: ImageView? = null

    /**
     * Runs at construction so the views exist before show, which dereferences arrowView with !!.
     */
    init {
        initView()
    }

    fun initView() {
        val view = LayoutInflater.from(popupContext).inflate(R.layout.fragment_first_onmic, null)
        tipsView = view.findViewById(R.id.first_onMic_tips)
        closeButton = view.findViewById(R.id.first_onmic_close)
        arrowView = view.findViewById(R.id.first_onMic_arrow)
        contentView = view
        isFocusable = false
        isOutsideTouchable = true
    }

    fun show(parent: View, gravity: Int) {
        val xOffset = calculateXOffset(parent, gravity)
        val arrowWidth: Int
        // Before layout the arrow's width is still 0, so 10 dp is used instead: at density 3 that
        // is 30 px.
        arrowWidth = if (arrowView!!.width == 0) {
            //如果箭头没有渲染是要拿到箭头的 宽度和高度
            (Resources.getSystem().displayMetrics.density * 10).toInt()
        } else {
            arrowView!!.width
        }
        KLog.info(
                "FirstOnMicIntroductionPopupMenu",
                "xOffset is " + xOffset + ", measuredWidth: " + measuredWidth + ", arrow!!.width: " + arrowView!!.width
        )
        // The left margin centres the arrow, then subtracts the shift: popup 300, arrow 30 and
        // xOffset -40 give 135 + 40 = 175 px.
        if (xOffset != 0) {
            val arrowViewLayoutParams = arrowView?.layoutParams
            val arrowLayoutParams =
                    ConstraintLayout.LayoutParams(arrowViewLayoutParams)
            arrowLayoutParams.startToStart = ConstraintSet.PARENT_ID
            arrowLayoutParams.leftMargin = (measuredWidth - arrowWidth) / 2 - xOffset
            arrowLayoutParams.bottomToBottom = ConstraintSet.PARENT_ID
            arrowView?.layoutParams = arrowLayoutParams
        } else {
            // With no shift the arrow is constrained to both parent edges, which centres it
            // horizontally; the new params take their size from the old ones.
            val arrowViewLayoutParams = arrowView?.layoutParams
            val arrowLayoutParams =
                    ConstraintLayout.LayoutParams(arrowViewLayoutParams)
            arrowLayoutParams.startToStart = ConstraintSet.PARENT_ID
            arrowLayoutParams.endToEnd = ConstraintSet.PARENT_ID
            arrowLayoutParams.bottomToBottom = ConstraintSet.PARENT_ID
            arrowView?.layoutParams = arrowLayoutParams
        }
        super.show(parent, gravity, xOffset, -4)
    }

    /**
     * Only Gravity.TOP yields a shift; for TOP it is the room left right of the popup centred on
     * the anchor, kept only when not positive: screen 1080, anchor x 900 and width 100, popup 400
     * give 1080 - (900 + 50 + 200) = -70.
     */
    fun calculateXOffset(parent: View, gravity: Int): Int {
        val location = IntArray(2)
        parent.getLocationOnScreen(location)
        var xOffset = 0

        //如果文字超出屏幕限制
        if (gravity == Gravity.TOP) {
            val leftOverlength =
                    DimensUtils.getScreenWidth() - (location[0] + parent.width / 2 + measuredWidth / 2)
            if (leftOverlength > 0) {
                xOffset = 0
            } else {
                xOffset = leftOverlength
            }
        }
        return xOffset
    }
}
