/*
 * Adapter item that binds a SearchWord to the search_recent_word_item layout, with a handler that
 * offers both a click callback and a remove callback.
 */
package tv.lorvenor.homeui.search.ui.items

import tv.lorvenor.homeui.R
import tv.lorvenor.homeui.search.viewmodel.SearchWord

class RecentWordItem(private val word: SearchWord,
                     private val listener: SearchWordListener) : SearchItemAdapter.BaseAdapterItem() {
    override fun getBindingData(): Any {
        return word
    }

    override fun getListener(): Any {
        return listener
    }

    override fun getLayoutRes(): Int {
        return R.layout.search_recent_word_item
    }

}
