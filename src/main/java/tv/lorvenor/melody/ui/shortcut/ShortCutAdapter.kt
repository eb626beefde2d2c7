/*
 * Shows quick-reply entries as a vertical list of text rows and passes the tapped entry to a
 * callback. The adapter owns the list, and replaceItems swaps in a whole new list and then redraws
 * every row.
 */
package tv.lorvenor.melody.ui.shortcut

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import tv.lorvenor.main.R

class ShortCutAdapter : RecyclerView.Adapter<ShortCutAdapter.ShortCutViewHolder>() {
    val items = mutableListOf<ShortCutData>()
    var callback: ((ShortCutData) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShortCutViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.melody_item_shortcut, parent, false)
        val holder = ShortCutViewHolder(view)
        // The listener is set once per holder and reads the position at click time, so a recycled
        // holder reports the entry it currently shows.
        holder.itemView.setOnClickListener {
            // A negative position means the row is no longer bound to data, so the click is
            // dropped instead of indexing with -1.
            if (holder.adapterPosition < 0) {
                return@setOnClickListener
            }
            val data = items[holder.adapterPosition]
            callback?.invoke(data)
        }
        return holder
    }

    override fun onBindViewHolder(holder: ShortCutViewHolder, position: Int) {
        val data = items[position]
        holder.textView.text = data.msg
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun replaceItems(newData: List<ShortCutData>) {
        items.clear()
        items.addAll(newData)
        notifyDataSetChanged()
    }

    class ShortCutViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById<TextView>(R.id.showText)!!
    }
}
