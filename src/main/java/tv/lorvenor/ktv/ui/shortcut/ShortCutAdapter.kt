/*
 * Shows quick-reply entries as text rows and reports which one is tapped. setData replaces the
 * backing list and refreshes the whole view. onCreateViewHolder sets one click handler per holder,
 * and on each tap it looks up the current item by adapter position and passes it to
 * itemClickListener.
 */
package tv.lorvenor.ktv.ui.shortcut

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import tv.lorvenor.main.R

class ShortCutAdapter : RecyclerView.Adapter<ShortCutAdapter.ItemViewHolder>() {

    /**
     * Called with the tapped entry; while null, taps do nothing.
     */
    var itemClickListener: ((ShortCutData) -> Unit)? = null

    /**
     * Read by position when binding and clicking; change it through setData so the view is
     * notified.
     */
    val items = mutableListOf<ShortCutData>()

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {

        val data = items[position]

        holder.textView.text = data.msg
    }

    /**
     * 创建主体item
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_shortcut, parent, false)
        val holder = ItemViewHolder(itemView)
        holder.itemView.setOnClickListener {
            // A holder that is being removed or is not laid out reports a negative position, and
            // indexing the list with it would throw.
            if (holder.adapterPosition < 0)
                return@setOnClickListener
            val model = items[holder.adapterPosition]

            itemClickListener?.invoke(model)
        }
        return holder
    }

    /**
     * 设置数据。
     */
    fun setData(newData: List<ShortCutData>) {
        // Clearing first makes this a full replacement rather than an append; an empty list leaves
        // the view blank.
        items.clear()
        items.addAll(newData)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }


    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById<TextView>(R.id.showText)!!
    }


}
