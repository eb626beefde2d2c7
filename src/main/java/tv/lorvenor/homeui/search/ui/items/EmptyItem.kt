/*
 * Adapter item for the search_empty_item layout; it binds a fresh empty object as data and, by
 * default, a click listener that does nothing.
 */
package tv.lorvenor.homeui.search.ui.items

import android.view.View
import tv.lorvenor.homeui.R

class EmptyItem(private val listener: View.OnClickListener = View.OnClickListener {
}) : SearchItemAdapter.BaseAdapterItem() {
    override fun getBindingData(): Any {
        return Any()
    }

    override fun getListener(): Any {
        return listener
    }

    override fun getLayoutRes(): Int {
        return R.layout.search_empty_item
    }

}
