/*
 * Adapter for song search results that creates SongViewHolders carrying the current search key. It
 * also pushes the latest key into every holder on each bind, so a setSearchKey change reaches rows
 * as they rebind.
 */
package tv.lorvenor.homeui.song.item

import android.databinding.ViewDataBinding
import tv.lorvenor.homeui.search.ui.items.SearchItemAdapter
import tv.lorvenor.widget.text.emptyText

class SongAdapter(private var searchKey: String = String.emptyText()) : SearchItemAdapter() {
    fun setSearchKey(searchKey: String) {
        this.searchKey = searchKey
    }

    override fun createViewHolder(binding: ViewDataBinding): ItemViewHolder {
        return SongViewHolder(binding, searchKey)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position:Int) {
        super.onBindViewHolder(holder, position)
        (holder as SongViewHolder).setSearchKey(searchKey)
    }
}
