/*
 * Adapter item that binds a LenovoWord and its click listener to the search_complete_item layout,
 * keeping the base item id of -1.
 */
package tv.lorvenor.homeui.search.ui.items

import tv.lorvenor.homeui.R

class CompleteWordItem(private val word: LenovoWord,
                       private val listener: LenovoWordListener) : SearchItemAdapter.BaseAdapterItem() {
    override fun getBindingData(): Any {
        return word
    }

    override fun getListener(): Any {
        return listener
    }

    override fun getLayoutRes(): Int {
        return R.layout.search_complete_item
    }

}
