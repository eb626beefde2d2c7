/*
 * Backs a RecyclerView of chosen MVs, with the items list as its data. Each row gets a fresh
 * MvClickHandler built from sourceId, the view model and maxHistory, and data binding renders it.
 * A read-write lock guards reads of items and the replace in setItems. setItems first marks every
 * old entry invalid, then swaps in the new list. markQueuedStates and getVisibleMvIds read under
 * the read lock to refresh queued flags and to build a comma-separated id string for a visible
 * range.
 */
package tv.lorvenor.ktv.ui.songselection.recyclerviewadapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import java.util.concurrent.locks.ReentrantReadWriteLock
import tv.lorvenor.ktv.ui.songselection.mvaction.MvClickHandler
import tv.lorvenor.ktv.viewmodel.songselection.SongSelectionViewModel
import tv.lorvenor.main.R
import tv.lorvenor.main.bean.MvInfo
import tv.lorvenor.main.databinding.LayoutSongSelectionMvChosenHistoryItemBinding

class ChosenMvAdapter(
    private val sourceId: Long = -1L,
    val viewModel: SongSelectionViewModel? = null,
    private val maxHistory: Int = 4
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class ChosenMvViewHolder(val binding: LayoutSongSelectionMvChosenHistoryItemBinding) :
        RecyclerView.ViewHolder(binding.root)

    /**
     * Internal so the lambda classes in this package can reach it; they access it directly.
     */
    internal val items = mutableListOf<MvInfo>()

    private val rwLock = ReentrantReadWriteLock()

    private val writeLock = rwLock.writeLock()

    private val readLock = rwLock.readLock()

    /**
     * Runs f under the read lock and releases it even if f throws; T is non-null, so f must return
     * a value.
     */
    private fun <T : Any> readLocked(f: () -> T): T {
        readLock.lock()
        try {
            return f()
        } finally {
            readLock.unlock()
        }
    }

    private fun <T : Any> writeLocked(f: () -> T): T {
        writeLock.lock()
        try {
            return f()
        } finally {
            writeLock.unlock()
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        inflateViewHolder(parent, viewType)


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because inflateViewHolder creates the only holder type this adapter
        // makes.
        bindItem(holder as ChosenMvViewHolder, position)
    }


    fun inflateViewHolder(parent: ViewGroup, viewType: Int): ChosenMvViewHolder {
        val binding = LayoutSongSelectionMvChosenHistoryItemBinding
            .inflate(LayoutInflater.from(parent.context), parent, false)
        return ChosenMvViewHolder(binding)
    }

    fun bindItem(holder: ChosenMvViewHolder, position: Int) {
        // A new handler is built on every bind, so a recycled row never keeps the previous item's
        // handler.
        val itemViewModel = MvClickHandler(
            sourceId,
            items[position],
            R.drawable.mv_default_cover,
            viewModel,
            maxHistory
        )
        holder.binding.apply {
            this.setViewModel(itemViewModel)
            this.executePendingBindings()
        }
    }

    override fun getItemCount(): Int =
        readLocked {
            items.size
        }


    fun setItems(list: List<MvInfo>) {
        // Old entries are flagged invalid before the swap, so code still holding an old MvInfo
        // sees isValid false.
        invalidateAll()
        writeLocked {
            items.clear()
            items.addAll(list)
        }
    }

    fun markQueuedStates() {
        readLocked {
            items.forEach {
                // A null view model counts as not queued, since null == true is false.
                it.isItemQueued.set(viewModel?.isMvAlreadyInQueue(it.mvId) == true)
            }
        }
    }

    fun getVisibleMvIds(
        firstVisibleItemIndex: Int,
        lastVisibleItemIndex: Int
    ): String {
        val visibleMvIds = StringBuilder("")
        readLocked {
            // itemCount re-takes the read lock, which the reentrant lock allows. Example: with 5
            // items, 1..3 gives "id1,id2,id3"; 4..2 or 3..6 fails here and yields an empty string.
            if (lastVisibleItemIndex < firstVisibleItemIndex || itemCount - 1 < firstVisibleItemIndex
                || firstVisibleItemIndex < 0 || itemCount - 1 < lastVisibleItemIndex ||
                lastVisibleItemIndex < 0
            ) {
                return@readLocked
            }
            for (i in firstVisibleItemIndex..lastVisibleItemIndex) {
                visibleMvIds.append(items[i].mvId)
                if (i != lastVisibleItemIndex) visibleMvIds.append(",")
            }
        }
        return visibleMvIds.toString()
    }

    fun invalidateAll() {
        readLocked {
            // The read lock suffices because only a flag on each element changes, not the list
            // itself.
            items.forEach { it.isValid = false }
        }
    }

}
