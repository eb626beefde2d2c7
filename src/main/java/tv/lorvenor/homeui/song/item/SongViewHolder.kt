/*
 * Row holder that binds a CustomKey object alongside the item data; the key can change later
 * without rebinding the variable.
 */
package tv.lorvenor.homeui.song.item

import android.databinding.ViewDataBinding
import tv.lorvenor.homeui.BR
import tv.lorvenor.homeui.search.ui.items.SearchItemAdapter

class SongViewHolder(binding: ViewDataBinding, private val key: String) : SearchItemAdapter.ItemViewHolder(binding) {
    private val itemBinding = binding
    private var itemKey: CustomKey = CustomKey()
    fun setSearchKey(key: String) {
        itemKey.value = key
    }

    override fun bind(item: SearchItemAdapter.AdapterItem, position: Int) {
        // Set before super.bind so the layout has customKey when the item data is bound.
        itemBinding.setVariable(BR.customKey, itemKey)
        super.bind(item, position)
        // After binding, the key reverts to the constructor value until setSearchKey changes it.
        itemKey.value = key
    }
}
