/*
 * A LinearLayoutManager whose three constructors pass straight through and which reports no
 * support for predictive item animations, so RecyclerView skips the pre-layout pass those
 * animations need.
 */
package tv.athena.widget.recyclerview

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.util.AttributeSet

class NpaLinearLayoutManager : LinearLayoutManager {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, orientation: Int, reverseLayout: Boolean) : super(context, orientation, reverseLayout)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun supportsPredictiveItemAnimations(): Boolean {
        return false
    }
}
