/*
 * Sets horizontal offsets only for views whose layout-manager view type is 1, doubling the left
 * inset on one position parity and the right inset on the other. A static mode shared by every
 * instance decides which parity gets which, and the list adapter switches it when a row appears at
 * the top.
 */
package tv.lorvenor.homeui.ktvlist

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

class KtvItemDecoration : RecyclerView.ItemDecoration() {

    companion object {
        // 1: no follow row at the top, 2: follow row present
        private var layoutMode = 1

        /**
         * Static, so it changes the offsets of every decoration instance from the next layout pass
         * on.
         */
        fun setLayoutMode(mode: Int) {
            layoutMode = mode
        }
    }

    private var leftSpacing: Int = 0
    private var rightSpacing: Int = 0
    private var topSpacing: Int = 0
    private var bottomSpacing: Int = 0

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent?.getChildAdapterPosition(view) ?: 0
        val itemType = parent?.layoutManager?.getItemViewType(view)

        if (itemType == 1) {
            // Parity of the adapter position. For example, in mode 1 position 4 gives col 0, so
            // left is twice leftSpacing and right is rightSpacing, while in mode 2 the same
            // position gets the doubled right inset instead.
            val col = position % 2
            if (layoutMode == 1 && col == 0
                ||
                layoutMode == 2 && col == 1) {

                outRect?.left = leftSpacing * 2
                outRect?.top = topSpacing
                outRect?.right = rightSpacing
                outRect?.bottom = bottomSpacing

            } else if (layoutMode == 1 && col == 1
                ||
                layoutMode == 2 && col == 0) {

                outRect?.left = leftSpacing
                outRect?.top = topSpacing
                outRect?.right = rightSpacing * 2
                outRect?.bottom = bottomSpacing
            }
        }
    }
}
