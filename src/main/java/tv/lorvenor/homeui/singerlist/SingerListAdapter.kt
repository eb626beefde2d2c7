/*
 * Shows a flat list that mixes header strings and Singer objects in a RecyclerView, choosing a
 * header row or a singer row per item by its runtime type. setData swaps in the whole list and
 * refreshes every row, and each holder's bind fills its views from the item at that position. A
 * click on a singer row looks up the singer at the holder's current position, passes it to
 * onItemClickListener and reports an analytics event with the singer id and position.
 */
package tv.lorvenor.homeui.singerlist

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import tv.athena.core.service.locator.ServiceLocator
import tv.lorvenor.basesdk.kpi.IImageService
import tv.lorvenor.homeui.R
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.homeui.singer.viewmodel.Singer
import tv.lorvenor.widget.text.emptyText

class SingerListAdapter : RecyclerView.Adapter<SingerListAdapter.BaseViewHolder<Any>>() {


    /**
     * Stays null until setData is called; getItemCount then returns 0, so the bind and view-type
     * methods, which use items!!, are not reached before data arrives.
     */
    var items: List<Any>? = null
        private set

    var onItemClickListener: OnSingerClickListener? = null


    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<Any> {
        // getItemViewType returns 2 for every non-String item; any other view type falls through
        // to the header branch.
        val holder: BaseViewHolder<Any> = if (viewType == 2) {
            val context = parent.context
            val inflater = LayoutInflater.from(context)
            val view = inflater.inflate(R.layout.layout_singer_item, parent, false)
            SingerViewHolder(view).apply {
                itemView.setOnClickListener {
                    // adapterPosition is negative while the holder is not bound to a position, so
                    // the check keeps a click at that moment from indexing the list.
                    if (adapterPosition >= 0 && items != null) {
                        val singer = items!![adapterPosition] as Singer
                        onItemClickListener?.onSingerClick(singer)
                        // Sends the singer id and the clicked position as strings; for example, a
                        // click on the fourth row sends "3" as key4.
                        HiidoReporter.reportEvent(
                                "7005", "0020", mapOf(
                                Pair("key1", String.emptyText()),
                                Pair("key2", singer.singerId.toString()),
                                Pair("key3", "1"),
                                Pair("key4", adapterPosition.toString())
                        ))
                    }
                }
            } as BaseViewHolder<Any>
        } else {
            val context = parent.context
            val inflater = LayoutInflater.from(context)
            // The header layout's root view must be a TextView, or this cast throws.
            val view = inflater.inflate(R.layout.layout_singer_category_item, parent, false) as TextView
            CategoryViewHolder(view) as BaseViewHolder<Any>
        }
        return holder
    }

    /**
     * Stores the given list reference rather than a copy and redraws every row, since no finer
     * change notification is sent.
     */
    fun setData(data: List<Any>) {
        items = data
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: BaseViewHolder<Any>, position: Int) {
        holder.bind(items!![position])
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        // Example: for [HOT marker, singerA, "B", singerB], positions 0 and 2 give 1 (header) and
        // positions 1 and 3 give 2 (singer).
        return if (items!![position] is String) 1 else 2
    }


    interface OnSingerClickListener {
        fun onSingerClick(singer: Singer)
    }

    /**
     * Holders are created as BaseViewHolder<Any> through unchecked casts, so bind is called with
     * Any; if an item's runtime type does not match the holder's T, the override's implicit cast
     * throws ClassCastException.
     */
    abstract class BaseViewHolder<in T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

        abstract fun bind(item: T)
    }

    class SingerViewHolder(itemView: View) : BaseViewHolder<Singer>(itemView) {

        private var singer: Singer? = null

        private val avatarView = itemView.findViewById<ImageView>(R.id.singerAvator)

        private val nameView = itemView.findViewById<TextView>(R.id.singerName)


        override fun bind(item: Singer) {
            singer = item
            val iface = ServiceLocator.getService(IImageService::class.java)
            // The image service is looked up on every bind; when it is absent the avatar is left
            // untouched but the name is still set, and a null thumbnail URL is passed as an empty
            // string.
            iface?.loadUrl(item.avatarThumbnail ?: "", avatarView, R.drawable.default_song_cover)
            nameView.text = item.name
        }
    }

    class CategoryViewHolder(itemView: TextView) : BaseViewHolder<String>(itemView) {

        /**
         * The HOT marker item is shown as "Hot"; any other header string, such as a letter, is
         * shown as it is.
         */
        override fun bind(item: String) {
            (itemView as TextView).text = if (item == SingerListViewModel.Category.HOT) "Hot" else item
        }
    }

    companion object
}
