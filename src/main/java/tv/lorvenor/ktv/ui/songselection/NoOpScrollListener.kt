/*
 * Scroll listener whose onScrolled override is empty, so attaching it adds no behavior to a list.
 */
package tv.lorvenor.ktv.ui.songselection

import android.support.v7.widget.RecyclerView

class NoOpScrollListener : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        //don't do anything
    }
}
