/*
 * Rows are appended through addData and bound by calling each holder's updateItem. Holders report
 * clicks back through onHolderClicked, which forwards them to the click or long-click listener set
 * on the adapter.
 */
package tv.lorvenor.roomchat.recyclerviewbase

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Adapter whose view type is the row's layout id: each type is registered with the holder class
 * built for it, through the holder's (View, BaseRecyclerAdapter) constructor.
 */
class BaseRecyclerAdapter(private val context: Context?) : RecyclerView.Adapter<BaseViewHolder<BaseAdapterData>>() {

    /**
     * Maps layout id to holder class; registering the same view type again replaces the earlier
     * class.
     */
    private val holders = SparseArray<Class<out BaseViewHolder<*>>>()
    private val mData = ArrayList<BaseAdapterData>()
    private var clickListener: ((Int, BaseAdapterData, Long) -> Unit)? = null
    private var longClickListener: ((Int, BaseAdapterData, Long) -> Unit)? = null

    fun registerHolder(holderClass: Class<out BaseViewHolder<*>>, viewType: Int) {
        holders.put(viewType, holderClass)
    }

    fun addData(data: BaseAdapterData) {
        mData.add(data)
        notifyItemInserted(mData.size - 1)
    }

    /**
     * Returns the backing list itself, not a copy.
     */
    fun getmData(): List<BaseAdapterData> = mData

    fun setOnHolderClickListener(listener: (Int, BaseAdapterData, Long) -> Unit) {
        clickListener = listener
    }

    fun setOnHolderLongClickListener(listener: (Int, BaseAdapterData, Long) -> Unit) {
        longClickListener = listener
    }

    /**
     * Picks the long-click or click listener according to longClick; if that listener is not set,
     * the click is dropped.
     */
    fun onHolderClicked(position: Int, data: BaseAdapterData, uid: Long, longClick: Boolean) {
        (if (longClick) longClickListener else clickListener)?.invoke(position, data, uid)
    }

    override fun getItemViewType(position: Int): Int = mData[position].itemViewType

    override fun getItemCount(): Int = mData.size

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<BaseAdapterData> {
        // The view type is inflated as a layout id. The adapter's context is used when one was
        // given, otherwise the parent's.
        val view = LayoutInflater.from(context ?: parent.context).inflate(viewType, parent, false)
        // Unregistered view types fall back to PlaceholderViewHolder.
        val holderClass = holders.get(viewType) ?: PlaceholderViewHolder::class.java
        // Reflection needs a public (View, BaseRecyclerAdapter) constructor on the holder class;
        // without one, getConstructor throws NoSuchMethodException.
        return holderClass.getConstructor(View::class.java, BaseRecyclerAdapter::class.java)
                .newInstance(view, this) as BaseViewHolder<BaseAdapterData>
    }

    override fun onBindViewHolder(holder: BaseViewHolder<BaseAdapterData>, position: Int) {
        holder.updateItem(mData[position], position)
    }
}
