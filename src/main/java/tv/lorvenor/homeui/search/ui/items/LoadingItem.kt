/*
 * Adapter item for the search_loading_item layout; it binds empty placeholder objects as both its
 * data and its handler.
 */
package tv.lorvenor.homeui.search.ui.items

import tv.lorvenor.homeui.R

class LoadingItem : SearchItemAdapter.BaseAdapterItem() {
    override fun getBindingData(): Any {
        return Any()
    }

    override fun getListener(): Any {
        return Any()
    }

    override fun getLayoutRes(): Int {
        return R.layout.search_loading_item
    }

}
