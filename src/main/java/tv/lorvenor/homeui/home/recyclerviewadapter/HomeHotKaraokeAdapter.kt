/*
 * Feeds a RecyclerView with a list of rooms followed by one trailing "more" entry, using three
 * view types: the first room, the other rooms, and the footer. updateRoomList replaces the list
 * under a write lock. getItemCount reads the list size under the read lock of the same
 * ReentrantReadWriteLock and adds one for the footer. getItemViewType derives each type from that
 * count, onCreateViewHolder maps the type to a HotItemHolder or a MoreItemHolder, and
 * onBindViewHolder fills the holder with the room, a placeholder color and the shared view model.
 */
package tv.lorvenor.homeui.home.recyclerviewadapter

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import java.util.concurrent.locks.ReentrantReadWriteLock
import tv.athena.klog.api.KLog
import tv.lorvenor.basesdk.kpi.util.DimenUtils
import tv.lorvenor.homeui.binding2.ItemHomeHotBinding
import tv.lorvenor.homeui.binding2.ItemMoreHomeHotBinding
import tv.lorvenor.homeui.home.viewmodel.LorvenorHomeViewModel
import tv.lorvenor.homeui.ktvlist.data.BaseRoomInfo

/**
 * Shows the room list followed by one trailing "more" item. The first room uses the header type,
 * which gets an extra start margin.
 */
class HomeHotKaraokeAdapter(private val viewModel: LorvenorHomeViewModel) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val tag = "HomeHotKaraokeRecyclerViewAdapter"
    /**
     * getItemCount takes the read side and updateRoomList takes the write side.
     */
    private val lock = ReentrantReadWriteLock()
    private val writeLock = lock.writeLock()
    private val readLock = lock.readLock()
    /**
     * The three view-type values only need to differ from each other; getItemViewType returns them
     * and onCreateViewHolder matches on them.
     */
    private val headerViewType = 311
    private val normalViewType = 312
    private val footerViewType = 313
    // 房间列表属性
    private val roomList = ArrayList<BaseRoomInfo>()
    // 这里做一个占位图
    private val colors = arrayOf(Color.parseColor("#FFC53D"), Color.parseColor("#00D9AD"), Color.parseColor("#FF70B5"), Color.parseColor("#49C0FF"), Color.parseColor("#B571FF"), Color.parseColor("#5E7EFF"), Color.parseColor("#FF7580"))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Header and normal types share one layout and differ only in the header flag given to
        // HotItemHolder; an unrecognised type falls back to a non-header HotItemHolder.
        val holder: RecyclerView.ViewHolder = if (viewType == headerViewType || viewType == normalViewType) {
            val binding = ItemHomeHotBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            HotItemHolder(binding, viewType == headerViewType)
        } else if (viewType == footerViewType) {
            val binding = ItemMoreHomeHotBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            MoreItemHolder(binding)
        } else {
            val binding = ItemHomeHotBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            HotItemHolder(binding, false)
        }
        return holder
    }

    override fun getItemCount(): Int {
        // The count is always one more than the number of rooms because of the footer, so an empty
        // list still gives 1 item.
        return runWithReadLock { roomList.size + 1 }
    }

    override fun getItemViewType(position: Int): Int {
        // The footer check comes before position 0, so with an empty list the single item is the
        // footer.
        return when (position) {
            // With 3 rooms the count is 4, so position 3 is the footer, 0 is the header, and 1 and
            // 2 are normal.
            itemCount - 1 -> footerViewType
            0 -> headerViewType
            else -> normalViewType
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A HotItemHolder is filled only when its position indexes a room; for any other position
        // it is left as it was.
        when (holder) {
            is HotItemHolder -> if (position in roomList.indices) {
                // The placeholder color cycles through the seven entries of colors, so position 9
                // gets colors[2].
                holder.layoutKaraokeItemHomeHotBinding.cornerImage.setImageDrawable(ColorDrawable(colors[position % 7]))
                holder.layoutKaraokeItemHomeHotBinding.roomInfo = roomList[position]
                holder.layoutKaraokeItemHomeHotBinding.viewModel = viewModel
                // executePendingBindings applies the new variables at once instead of on the next
                // frame, so a recycled row does not briefly show its previous room.
                holder.layoutKaraokeItemHomeHotBinding.executePendingBindings()
            }
            is MoreItemHolder -> {
                holder.layoutKaraokeItemMoreHomeHotBinding.viewModel = viewModel
                holder.layoutKaraokeItemMoreHomeHotBinding.executePendingBindings()
            }
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        KLog.i(tag, "onViewAttachedToWindow holder=$holder")
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        KLog.i(tag, "onViewDetachedFromWindow holder=$holder")
    }

    /**
     * 更新房间列表
     */
    fun updateRoomList(list: List<BaseRoomInfo>) {
        // clear and addAll run under one write lock, so a concurrent getItemCount sees either the
        // old size or the new one and never the empty state in between. Only the backing list
        // changes here; no notify call is made.
        runWithWriteLock {
            roomList.clear()
            roomList.addAll(list)
        }
    }

    /**
     * Runs func while holding the read lock and returns its result; the finally releases the lock
     * even if func throws.
     */
    private fun <T> runWithReadLock(func: () -> T): T {
        readLock.lock()
        return try {
            func()
        } finally {
            readLock.unlock()
        }
    }

    /**
     * Same pattern with the exclusive write lock, which waits until no reader holds the lock.
     */
    private fun <T> runWithWriteLock(func: () -> T): T {
        writeLock.lock()
        return try {
            func()
        } finally {
            writeLock.unlock()
        }
    }

    class MoreItemHolder(val layoutKaraokeItemMoreHomeHotBinding: ItemMoreHomeHotBinding) : RecyclerView.ViewHolder(layoutKaraokeItemMoreHomeHotBinding.root)

    /**
     * isHeader is used only during construction. RecyclerView pools holders by view type, so a
     * holder created as a header keeps its 16dp start margin and is reused only for the header
     * type.
     */
    class HotItemHolder(val layoutKaraokeItemHomeHotBinding: ItemHomeHotBinding, isHeader: Boolean) : RecyclerView.ViewHolder(layoutKaraokeItemHomeHotBinding.root) {
        init {
            if (isHeader) {
                val layoutParams = layoutKaraokeItemHomeHotBinding.root.layoutParams
                // The margin is set only when the inflated root already has margin-capable layout
                // params; assigning layoutParams back makes the view take the change.
                if (layoutParams is ViewGroup.MarginLayoutParams) {
                    layoutParams.marginStart = DimenUtils.dpToPx(16f)
                    layoutKaraokeItemHomeHotBinding.root.layoutParams = layoutParams
                }
            }
        }
    }

    private class RoomListIsEmpty(private val adapter: HomeHotKaraokeAdapter) : () -> Boolean {
        override fun invoke(): Boolean {
            return adapter.roomList.isEmpty()
        }
    }

    private class RoomListClear(private val adapter: HomeHotKaraokeAdapter) : () -> Unit {
        override fun invoke() {
            adapter.roomList.clear()
        }
    }

    private class RoomListAddAll(private val adapter: HomeHotKaraokeAdapter, private val list: List<BaseRoomInfo>) : () -> Boolean {
        override fun invoke(): Boolean {
            return adapter.roomList.addAll(list)
        }
    }
}
