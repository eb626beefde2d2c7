/*
 * Caps how tall a RecyclerView may measure by rewriting the height spec in onMeasure; a cap of
 * zero or less leaves the spec unchanged.
 */
package tv.lorvenor.recyclerview

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View

class MaxHeightRecyclerView(context: Context, attrs: AttributeSet) : RecyclerView(context, attrs) {

    private var maxHeight: Int = 0

    /**
     * Only stores the cap; it applies at the next measure pass, and this method does not request
     * one.
     */
    fun setMaxHeight(height: Int) {
        maxHeight = height
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        var heightSpec = heightSpec
        // A positive cap limits the parent's height spec to at most maxHeight.
        heightSpec = if (maxHeight > 0) {
            val mode = View.MeasureSpec.getMode(heightSpec)
            val size = View.MeasureSpec.getSize(heightSpec)
            // UNSPECIFIED has no size to shrink, so it becomes AT_MOST maxHeight; otherwise the
            // mode is kept and the size shrunk, e.g. EXACTLY 800 with a cap of 500 becomes EXACTLY
            // 500.
            if (mode == View.MeasureSpec.UNSPECIFIED) {
                View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST)
            } else {
                View.MeasureSpec.makeMeasureSpec(Math.min(size, maxHeight), mode)
            }
        } else {
            heightSpec
        }
        super.onMeasure(widthSpec, heightSpec)
    }
}
