/*
 * Adapts an ObservableArrayList to a RecyclerView, inflating each row through data binding with
 * its view type used as the layout resource id. Subclasses choose that layout per item in
 * resolveItemViewType and fill the row in bindItem, after which the adapter wires optional row
 * click, long click and per-view click listeners. While the adapter is attached to a RecyclerView,
 * a list callback forwards each change in the observed list to the matching notify call, unless
 * notifyEnabled is false. Click handlers look up the item by the holder's current adapter
 * position, not by the position it was bound at.
 */
package tv.lorvenor.recyclerview.adapter

import android.databinding.DataBindingUtil
import android.databinding.ObservableArrayList
import android.databinding.ObservableList
import android.databinding.ViewDataBinding
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class BindingAdapter<Model> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val listChangedCallback: ListChangedCallback = ListChangedCallback()
    /**
     * Replacing this list through setItems neither notifies nor moves the list callback, which
     * stays on the list that was registered at attach.
     */
    private var items: ObservableArrayList<Model> = ObservableArrayList()
    /**
     * The list the callback was registered on, kept apart from items so that detaching removes the
     * callback from that list even if items was replaced in between.
     */
    private var observedItems: ObservableArrayList<Model>? = null
    /**
     * When false, list changes still update items but send no notify call, leaving the caller to
     * refresh the RecyclerView.
     */
    private var notifyEnabled: Boolean = true

    private var onItemClickListener: ((item: Model, position: Int) -> Unit)? = null
    private var onItemLongClickListener: ((item: Model, position: Int) -> Boolean?)? = null

    private var viewClickListeners: MutableMap<Int, ((view: View, item: Model, position: Int) -> Unit)?>? = null

    /**
     * notifyDataSetChanged rebinds the visible rows so they pick up the listener; setting null
     * leaves old view listeners in place, but they read this field on each click and then do
     * nothing.
     */
    fun setOnItemClickListener(listener: ((item: Model, position: Int) -> Unit)?) {
        this.onItemClickListener = listener
        this.notifyDataSetChanged()
    }

    /**
     * Keyed by view id, so a second call for the same id replaces the first; a null listener keeps
     * its entry, and matching views still get a listener that does nothing.
     */
    fun setViewClickListener(viewId: Int, listener: ((view: View, item: Model, position: Int) -> Unit)?): Unit {
        if (viewClickListeners == null) viewClickListeners = mutableMapOf()
        viewClickListeners?.put(viewId, listener)
        this.notifyDataSetChanged()
    }


    fun getItems(): ObservableArrayList<Model> {
        return this.items
    }

    fun setItems(value: ObservableArrayList<Model>) {
        this.items = value
    }

    fun setNotifyEnabled(value: Boolean) {
        this.notifyEnabled = value
    }

    fun getNotifyEnabled(): Boolean {
        return this.notifyEnabled
    }

    /**
     * The returned value is passed to onCreateViewHolder and used there as the layout resource id
     * to inflate.
     */
    abstract fun resolveItemViewType(item: Model, position: Int): Int

    abstract fun bindItem(view: View, binding: ViewDataBinding, item: Model?, position: Int)

    open fun createBindingViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder {
        // attachToParent is false because RecyclerView adds the row view to itself.
        val binding: ViewDataBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.context), viewType, parent, false)
        return BindingViewHolder(binding).apply {
            this.binding = binding
        }
    }

    open fun bindViewHolder(holder: BindingViewHolder, position: Int) {
        val itemView = holder.itemView
        val binding = holder.binding
        // Binding runs before the listeners are attached. Each listener reads the holder's current
        // adapter position and the item at it when clicked.
        this.bindItem(itemView, binding, items[position], position)
        attachClickListener(holder, position)
        attachLongClickListener(holder, position)
        attachViewClickListeners(holder, position)
    }

    /**
     * Looks up each registered id in the row at every bind; rows that lack that view are skipped.
     */
    private fun attachViewClickListeners(holder: BindingViewHolder, position: Int) {
        this.viewClickListeners?.entries?.forEach { entry ->
            holder.itemView.findViewById<View>(entry.key)?.setOnClickListener {
                val current = holder.adapterPosition
                if (current != RecyclerView.NO_POSITION) entry.value?.invoke(it, this.items[current], current)
            }
        }
    }

    // The listener is read again on each click, so a later replacement takes effect
    private fun attachLongClickListener(holder: BindingViewHolder, position: Int) {
        if (this.onItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener {
                val current = holder.adapterPosition
                // A holder that is no longer in the adapter, or a listener returning null, yields
                // false, so the long click is not consumed.
                if (current == RecyclerView.NO_POSITION) false
                else onItemLongClickListener?.invoke(items[current], current) ?: false
            }
        }
    }

    private fun attachClickListener(holder: BindingViewHolder, position: Int) {
        if (this.onItemClickListener != null) {
            holder.itemView.setOnClickListener {
                val current = holder.adapterPosition
                if (current != RecyclerView.NO_POSITION) onItemClickListener?.invoke(items[current], current)
            }
        }
    }

    /**
     * The cast holds because every holder comes from createBindingViewHolder, whose return type is
     * BindingViewHolder.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int): Unit = this.bindViewHolder(holder as BindingViewHolder, position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = this.createBindingViewHolder(parent, viewType)

    override fun getItemViewType(position: Int): Int = this.resolveItemViewType(this.items[position], position)

    override fun getItemCount(): Int = this.items.size

    /**
     * The callback is registered only while attached, on whatever list items holds at this moment.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.observedItems = this.items
        this.items.addOnListChangedCallback(this.listChangedCallback)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.observedItems?.removeOnListChangedCallback(this.listChangedCallback)
        this.observedItems = null
    }

    /**
     * Each callback first takes sender as the new items, then mirrors the change; for example, an
     * insert of 2 items at position 3 becomes notifyItemRangeInserted(3, 2), covering rows 3 and
     * 4.
     */
    private open inner class ListChangedCallback : ObservableList.OnListChangedCallback<ObservableArrayList<Model>>() {
        override fun onChanged(sender: ObservableArrayList<Model>) {
            this@BindingAdapter.setItems(sender)
            if (this@BindingAdapter.getNotifyEnabled()) this@BindingAdapter.notifyDataSetChanged()
        }

        override fun onItemRangeRemoved(sender: ObservableArrayList<Model>, positionStart: Int, itemCount: Int) {
            this@BindingAdapter.setItems(sender)
            if (this@BindingAdapter.getNotifyEnabled()) this@BindingAdapter.notifyItemRangeRemoved(positionStart, itemCount)
        }

        override fun onItemRangeMoved(sender: ObservableArrayList<Model>, fromPosition: Int, toPosition: Int, itemCount: Int) {
            this@BindingAdapter.setItems(sender)
            if (this@BindingAdapter.getNotifyEnabled()) this@BindingAdapter.notifyItemMoved(fromPosition, toPosition)
        }

        override fun onItemRangeInserted(sender: ObservableArrayList<Model>, positionStart: Int, itemCount: Int) {
            this@BindingAdapter.setItems(sender)
            if (this@BindingAdapter.getNotifyEnabled()) this@BindingAdapter.notifyItemRangeInserted(positionStart, itemCount)
        }

        override fun onItemRangeChanged(sender: ObservableArrayList<Model>, positionStart: Int, itemCount: Int) {
            this@BindingAdapter.setItems(sender)
            if (this@BindingAdapter.getNotifyEnabled()) this@BindingAdapter.notifyItemRangeChanged(positionStart, itemCount)
        }
    }
}
