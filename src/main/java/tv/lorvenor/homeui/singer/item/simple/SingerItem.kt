/*
 * Presents one Singer as a search list item, supplying the simple singer layout, the Singer as the
 * binding data, the click listener, and the singer's id as the item id.
 */
package tv.lorvenor.homeui.singer.item.simple

import tv.lorvenor.homeui.R
import tv.lorvenor.homeui.search.ui.items.SearchItemAdapter
import tv.lorvenor.homeui.singer.item.SingerClickListener
import tv.lorvenor.homeui.singer.viewmodel.Singer

class SingerItem(
    private val singer: Singer,
    private val listener: SingerClickListener
) : SearchItemAdapter.AdapterItem {
    override fun getLayoutRes(): Int {
        return R.layout.simple_singer_item
    }

    override fun getBindingData(): Any {
        return singer
    }

    override fun getListener(): Any {
        return listener
    }

    /**
     * Two items built from the same singer report the same id.
     */
    override fun getItemId(): Long {
        return singer.singerId.toLong()
    }
}
