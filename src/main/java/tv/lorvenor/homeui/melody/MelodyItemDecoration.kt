/*
 * Sets spacing around the home song list, 5 dp as the unit. The header at position 0 gets only
 * bottom space. Later positions alternate mirrored side gaps.
 */
package tv.lorvenor.homeui.melody

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import tv.athena.util.DimensUtils

class MelodyItemDecoration(private var context: Context) : RecyclerView.ItemDecoration() {
    private val spacing = DimensUtils.dpToPx(5.0f, context).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // With the header at 0, position 1 gets left 10 dp and right 5 dp, and position 2 gets
        // left 5 dp and right 10 dp.
        if (position == 0) {
            outRect.bottom = spacing
        } else if (position % 2 == 0) {
            outRect.left = spacing
            outRect.right = spacing * 2
            outRect.bottom = spacing
            outRect.top = spacing
        } else {
            outRect.left = spacing * 2
            outRect.right = spacing
            outRect.bottom = spacing
            outRect.top = spacing
        }
    }
}
