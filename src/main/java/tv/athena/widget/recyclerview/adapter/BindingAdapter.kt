/*
 * Base RecyclerView adapter that inflates each row with data binding and turns changes to an
 * ObservableArrayList into adapter notifications. The view type from getItemType is passed to
 * DataBindingUtil.inflate as the layout resource, so subclasses must return a layout id for each
 * item. Binding a row runs the two onItemBound hooks, then attaches item click, long-click and
 * child-view click handlers for that position. The list callback is added when the adapter is
 * attached to a RecyclerView and removed on detach, so list edits reach the view only while the
 * adapter is attached.
 */
package tv.athena.widget.recyclerview.adapter

import android.databinding.DataBindingUtil
import android.databinding.ObservableArrayList
import android.databinding.ObservableList
import android.databinding.ViewDataBinding
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class BindingAdapter<Model> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var onItemClick: ((Model, Int) -> Unit)? = null
    private var onItemLongClick: ((Model, Int) -> Boolean)? = null
    private var childClickListeners: MutableMap<Int, ((View, Model, Int) -> Unit)>? = null
    /**
     * The callback is added to whichever list this holds at attach time and removed from whichever
     * list it holds at detach. Both must be the same list.
     */
    var items = ObservableArrayList<Model>()

    var notifyEnabled = true
        private set

    /**
     * Each handler stores the sender back into items. It then sends the matching notify call only
     * when notifyEnabled is true.
     */
    private val listChangedCallback = object : ObservableList.OnListChangedCallback<ObservableArrayList<Model>>() {
        override fun onChanged(sender: ObservableArrayList<Model>) {
            items = sender
            if (notifyEnabled) {
                notifyDataSetChanged()
            }
        }

        override fun onItemRangeChanged(sender: ObservableArrayList<Model>, positionStart: Int, itemCount: Int) {
            items = sender
            if (notifyEnabled) {
                notifyItemRangeChanged(positionStart, itemCount)
            }
        }

        override fun onItemRangeInserted(sender: ObservableArrayList<Model>, positionStart: Int, itemCount: Int) {
            items = sender
            if (notifyEnabled) {
                notifyItemRangeInserted(positionStart, itemCount)
            }
        }

        override fun onItemRangeMoved(sender: ObservableArrayList<Model>, fromPosition: Int, toPosition: Int, itemCount: Int) {
            items = sender
            if (notifyEnabled) {
                notifyItemMoved(fromPosition, toPosition)
            }
        }

        override fun onItemRangeRemoved(sender: ObservableArrayList<Model>, positionStart: Int, itemCount: Int) {
            items = sender
            if (notifyEnabled) {
                notifyItemRangeRemoved(positionStart, itemCount)
            }
        }
    }

    /**
     * 绑定Model到视图上的入口
     */
    @Deprecated("")
    open fun onItemBound(itemView: View, binding: ViewDataBinding, model: Model) {

    }

    open fun onItemBoundAt(itemView: View, binding: ViewDataBinding, model: Model, position: Int) {

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        //BindingViewHolder是自定义的ViewHolder
        bindViewHolder(holder as BindingViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createBindingViewHolder(parent, viewType)
    }

    /**
     * viewType is used directly as a layout resource id. The holder receives its binding right
     * after construction, which fills BindingViewHolder's lateinit field before any bind.
     */
    open fun createBindingViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder {
        val binding = DataBindingUtil.inflate<ViewDataBinding>(
                LayoutInflater.from(parent.context),
                viewType,
                parent,
                false
        )
        return BindingViewHolder(binding.root).apply { this.binding = binding }
    }

    /**
     * The hooks run before the listeners are attached. The deprecated onItemBound is still called,
     * so a subclass that overrides either hook keeps working.
     */
    open fun bindViewHolder(holder: BindingViewHolder, position: Int) {
        onItemBound(holder.itemView, holder.binding, items[position])
        onItemBoundAt(holder.itemView, holder.binding, items[position], position)
        bindClick(holder, position)
        bindLongClick(holder, position)
        bindChildClicks(holder, position)
    }

    /**
     * Keys are view ids looked up inside the row. The safe call skips any id not found in this row
     * without error.
     */
    private fun bindChildClicks(holder: BindingViewHolder, position: Int) {
        childClickListeners?.forEach { entry ->
            holder.itemView.findViewById<View>(entry.key)?.setOnClickListener {
                entry.value?.invoke(
                        it,
                        items[position],
                        position
                )
            }
        }
    }

    /**
     * The position is captured when the row is bound. The listener returns false if
     * onItemLongClick is null when the press happens.
     */
    private fun bindLongClick(holder: BindingViewHolder, position: Int) {
        if (onItemLongClick != null) {
            holder.itemView.setOnLongClickListener { onItemLongClick?.invoke(items[position], position) ?: false }
        }
    }

    private fun bindClick(holder: BindingViewHolder, position: Int) {
        if (onItemClick != null) {
            holder.itemView.setOnClickListener { onItemClick?.invoke(items[position], position) }
        }
    }

    abstract fun getItemType(model: Model, position: Int): Int

    /**
     * Delegates to getItemType, whose result must also be a valid layout id for
     * createBindingViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return getItemType(items[position], position)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        items.addOnListChangedCallback(listChangedCallback)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        items.removeOnListChangedCallback(listChangedCallback)
    }
}
