/*
 * Scroll listener whose only override passes scroll-state changes straight to the base
 * implementation and adds nothing of its own.
 */
package tv.lorvenor.ktv.ui.songselection

import android.support.v7.widget.RecyclerView

class ScrollStateListener : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
    }
}
