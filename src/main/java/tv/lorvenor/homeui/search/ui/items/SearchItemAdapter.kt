/*
 * RecyclerView adapter that renders mixed AdapterItems through data binding. Each item's layout
 * resource doubles as its view type, so that layout is inflated directly, and the holder sets the
 * item, handler and position variables before running pending bindings. None of the list-editing
 * methods notify the RecyclerView, so refreshing the view is left to the caller.
 */
package tv.lorvenor.homeui.search.ui.items

import android.databinding.DataBindingUtil
import android.databinding.ViewDataBinding
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import tv.lorvenor.homeui.BR
import tv.lorvenor.homeui.song.item.SongItem

open class SearchItemAdapter : RecyclerView.Adapter<SearchItemAdapter.ItemViewHolder>() {

    private var items: MutableList<AdapterItem> = arrayListOf()

    /**
     * 超出范围的位置使用默认的 Item Id
     */
    override fun getItemId(position: Int): Long {
        // With an empty list, maxPosition is -1, so the range is empty and every position falls
        // back to the default id.
        val maxPosition = itemCount - 1
        return when {
            position in 0..maxPosition -> items[position].getItemId()
            else -> super.getItemId(position)
        }
    }

    /**
     * 数据相关操作
     */

    fun setItems(items: MutableList<AdapterItem>) {
        // Song entries in the outgoing list are marked invalid before the swap; the new list is
        // stored by reference, so the caller's later edits show here.
        invalidateHomeModels()
        this.items = items
    }

    fun addItem(item: AdapterItem) {
        items.add(item)
    }

    fun clearItems() {
        items.clear()
    }

    fun getItemIds(positions: List<Int>): List<Long> {
        val ids = mutableListOf<Long>()
        for (position in positions) {
            val itemId = getItemId(position)
            // Items without their own id report -1 through BaseAdapterItem and are dropped;
            // out-of-range positions fall back to RecyclerView's NO_ID, which is also -1.
            if (itemId != -1L) {
                ids.add(itemId)
            }
        }
        return ids
    }

    /**
     * 类Adapter操作
     */


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        // viewType is the layout resource returned by getItemViewType, so it is inflated as-is.
        val binding: ViewDataBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.context), viewType, parent, false)
        return createViewHolder(binding)
    }

    open fun createViewHolder(binding: ViewDataBinding): ItemViewHolder {
        return ItemViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bind(getItem(position),position)
    }

    open class ItemViewHolder(private val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root) {

        open fun bind(item: AdapterItem,position:Int) {
            binding.setVariable(BR.item, item.getBindingData())
            binding.setVariable(BR.handler, item.getListener())
            binding.setVariable(BR.position,position)

            binding.executePendingBindings()

        }

    }

    interface AdapterItem {

        fun getBindingData(): Any

        fun getListener(): Any

        fun getLayoutRes(): Int

        fun getItemId(): Long
    }

    abstract class BaseAdapterItem : AdapterItem {
        override fun getItemId() = -1L
    }

    override fun getItemCount(): Int {
        return items.size
    }

    private fun getItem(position: Int): AdapterItem {
        return items[position]
    }

    override fun getItemViewType(position: Int): Int {
        return getItem(position).getLayoutRes()
    }

    /**
     * 将歌曲项的 homeModel 标记为无效
     */
    fun invalidateHomeModels() {
        items.forEach {
                if (it is SongItem) {
                    val song = it.song
                    song.homeModel.isValid = false
                }
            }
    }
}
