/*
 * Inflates the seat menu layout once, at construction, and shows it next to an anchor view with
 * either the lock or the unlock button visible, depending on the seat state. showAtAnchor picks
 * the visible button and asks calculateArrowOffset how far the popup has to move left to stay on
 * screen. It then moves the arrow to make up for that shift and passes the same offset to
 * BasePopupMenu.showAtAnchor. The button and arrow fields are filled only by initViews, which the
 * init block runs before any show call.
 */
package tv.lorvenor.ktv.ui

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import tv.athena.util.DimensUtils
import tv.lorvenor.main.R
import tv.lorvenor.widget.popup.BasePopupMenu

/**
 * Seat menu popup with lock/unlock buttons and an arrow pointing at the anchor view.
 */
class SeatMenuPopup(val context: Context) : BasePopupMenu(context){

    private var lockButton: Button? = null
    private var unlockButton: Button? = null

    private var menuArrow: ImageView? = null

    init {
        initViews()
    }

    fun initViews()
    {
        val contentView = LayoutInflater.from(context).inflate(R.layout.fragment_invite_seat, null)
        lockButton = contentView.findViewById(R.id.lock_btn)
        unlockButton = contentView.findViewById(R.id.unlock_btn)
        menuArrow = contentView.findViewById<ImageView>(R.id.seat_menu_arrow)
        setContentView(contentView)
    }

    fun showAtAnchor(parent: View, gravity: Int, seatState: Int)
    {
        // Only states 0 and 2 change visibility. Any other value leaves both buttons as the last
        // call, or the inflated layout, left them.
        when (seatState) {
            0 -> { lockButton?.visibility = View.VISIBLE; unlockButton?.visibility = View.INVISIBLE }
            2 -> { lockButton?.visibility = View.INVISIBLE; unlockButton?.visibility = View.VISIBLE }
        }

        // The result is 0 or negative, and a negative value means the popup moves left.
        val arrowOffset = calculateArrowOffset(parent, gravity)

        // With a shift, the arrow is placed by its left margin so it stays over the anchor. For
        // example, a popup 300 wide, an arrow 20 wide and an offset of -30 give (300-20)/2+30 =
        // 170, which is 30px right of centre.
        if (arrowOffset != 0) {
            val layoutParams = ConstraintLayout.LayoutParams(menuArrow?.layoutParams)
            layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            // popupWidth() measures the content first, so the arrow's measured width is set even
            // before its first layout.
            layoutParams.leftMargin = ((popupWidth()-menuArrow!!.measuredWidth)/2) - arrowOffset
            menuArrow?.layoutParams = layoutParams
        } else {
            // With no shift, the arrow is constrained to both the start and the end of the parent,
            // which centres it.
            val layoutParams = ConstraintLayout.LayoutParams(menuArrow?.layoutParams)
            layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            menuArrow?.layoutParams = layoutParams
        }

        // The offset used for the arrow margin is also passed on to the base class.
        super.showAtAnchor(parent, gravity, arrowOffset, 6)
    }

    /**
     * Only Gravity.BOTTOM is checked, and every other gravity returns 0.
     */
    fun calculateArrowOffset(parent: View, gravity: Int) : Int {
        val anchorLocation = IntArray(2)
        parent.getLocationOnScreen(anchorLocation)

        var arrowOffset = 0
        if (gravity == Gravity.BOTTOM) {
            // Despite its name, this value is the popup's right edge when the popup is centred on
            // the anchor. For example, anchor x 900, anchor width 100 and popup width 300 give
            // 900+50+150 = 1100.
            val popCenter = anchorLocation[0] + parent.width/2 + popupWidth()/2

            val screenWidth = DimensUtils.getScreenWidth()
            // popup would reach past the right screen edge: shift it left by the overflow plus a margin
            if (popCenter >= screenWidth) {
                // With a 1080 screen, 1080-1100-10 gives -30. Because the check uses >=, an edge
                // exactly at the screen width still gives -10.
                arrowOffset = screenWidth - popCenter - 10
            }
        }

        return arrowOffset
    }
}
