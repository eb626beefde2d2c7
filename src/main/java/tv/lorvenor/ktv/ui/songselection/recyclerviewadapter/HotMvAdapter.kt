/*
 * Shows a list of MvInfo items in a grid. Each item is bound through an MvClickHandler that
 * carries the constructor's source id, view model, style and tag. The list is guarded by a
 * read-write lock: counts, lookups and id ranges read under the read lock, while clearing, adding
 * and replacing write under the write lock. None of the mutators call any notify method, so
 * callers must tell the RecyclerView about changes themselves. Even and odd positions get
 * different view types so the holder can give the two columns mirrored margins.
 */
package tv.lorvenor.ktv.ui.songselection.recyclerviewadapter

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import tv.lorvenor.basesdk.kpi.util.DimenUtils
import tv.lorvenor.ktv.ui.songselection.mvaction.MvClickHandler
import tv.lorvenor.ktv.viewmodel.songselection.SongSelectionViewModel
import tv.lorvenor.main.R
import tv.lorvenor.main.bean.MvInfo
import tv.lorvenor.main.databinding.SongSelectionHotMvItemBinding
import java.util.concurrent.locks.ReentrantReadWriteLock

/**
 * A sourceId of -1 and a null viewModel are the defaults; both are passed unchanged into every
 * MvClickHandler.
 */
class HotMvAdapter(private val sourceId: Long = -1, private val viewModel: SongSelectionViewModel? = null, private val style: Int = 1, private val sourceTag: Long = 0L ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Internal so that the function objects in this package can read it directly. Any access
     * outside this class's lock helpers is not covered by the lock.
     */
    internal val mvList: MutableList<MvInfo> = mutableListOf()

    private val lock = ReentrantReadWriteLock()
    private val writeLock = lock.writeLock()
    private val readLock = lock.readLock()

    companion object {
        // These values are only compared in getItemViewType and HotMvViewHolder. The private
        // setters keep them fixed from outside the companion.
        var evenViewType = 5
            private set
        var oddViewType = 6
            private set
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHotMvViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindViewHolder(holder as HotMvViewHolder, position)
    }

    fun createHotMvViewHolder(parent: ViewGroup, viewType: Int): HotMvViewHolder {
        return SongSelectionHotMvItemBinding.inflate(LayoutInflater.from(parent.context), parent, false).let { HotMvViewHolder(it, viewType) }
    }

    fun bindViewHolder(holder: HotMvViewHolder, position: Int) {
        // The cover drawable is the placeholder handed to the click handler.
        // executePendingBindings applies the binding right away instead of on the next frame, so a
        // recycled view never shows the previous item.
        holder.layoutSongSelectionHotMvItemBinding.setItem(MvClickHandler(sourceId, mvList[position], R.drawable.mv_default_cover, viewModel, style, sourceTag))
        holder.layoutSongSelectionHotMvItemBinding.executePendingBindings()
    }

    override fun getItemCount(): Int {
        return readLocked { mvList.size }
    }

    override fun getItemViewType(position: Int): Int {
        // Position 0 maps to evenViewType (5), position 1 to oddViewType (6), position 2 to 5
        // again, and so on.
        return if (position % 2 == 0) evenViewType
        else oddViewType
    }

    /**
     * Each lock helper releases its lock in finally, so an exception thrown by the block cannot
     * leave the lock held.
     */
    private fun <T> readLocked(block: () -> T): T {
        readLock.lock()
        return try {
            block()
        } finally {
            readLock.unlock()
        }
    }

    private fun <T> writeLocked(block: () -> T): T {
        writeLock.lock()
        return try {
            block()
        } finally {
            writeLock.unlock()
        }
    }

    fun clearList() {
        writeLocked {
            // The items are marked invalid before they leave the list. invalidateAll takes the
            // read lock while this thread holds the write lock, which ReentrantReadWriteLock
            // allows.
            invalidateAll()
            mvList.clear()
        }
    }

    fun addMvs(list: List<MvInfo>) {
        writeLocked { mvList.addAll(list) }
    }

    fun replaceMvs(list: List<MvInfo>) {
        writeLocked {
            invalidateAll()
            mvList.clear()
            mvList.addAll(list)
        }
    }

    /**
     * This is a linear scan. It returns the first item whose mvId matches, so with duplicate ids
     * the earliest one wins, and it returns null when nothing matches.
     */
    fun findMvById(mvId: Long): MvInfo? {
        return readLocked {
            var ret: MvInfo? = null
            for (mvInfo in mvList) {
                if (mvInfo.mvId == mvId) {
                    ret = mvInfo
                    break
                }
            }
            ret
        }
    }

    /**
     * Builds a comma-separated id list for an inclusive index range. With ids [10, 11, 12, 13,
     * 14], first = 1 and last = 3 give "11,12,13". Any reversed, negative or out-of-range bound
     * gives "" rather than throwing. The nested itemCount call takes the read lock again, which is
     * allowed because read locks are reentrant.
     */
    fun getMvIdsInRange(firstVisibleItemIndex: Int, lastVisibleItemIndex: Int): String {
        val sb = StringBuilder("")
        readLocked {
            if (lastVisibleItemIndex >= firstVisibleItemIndex &&
                    itemCount - 1 >= firstVisibleItemIndex && firstVisibleItemIndex >= 0 &&
                    itemCount - 1 >= lastVisibleItemIndex && lastVisibleItemIndex >= 0) {
                for (i in firstVisibleItemIndex..lastVisibleItemIndex) {
                    sb.append(mvList[i].mvId)
                    if (i != lastVisibleItemIndex) sb.append(",")
                }
            }
        }
        return sb.toString()
    }

    fun invalidateAll() {
        readLocked {
            for (mvInfo in mvList) mvInfo.isValid = false
        }
    }

    /**
     * Margins are applied only when the inflated root already has GridLayoutManager layout params.
     * Under any other layout manager the view keeps its own margins. Reassigning layoutParams
     * makes the view pick up the changed margins.
     */
    class HotMvViewHolder(val layoutSongSelectionHotMvItemBinding: SongSelectionHotMvItemBinding, viewType: Int) : RecyclerView.ViewHolder(layoutSongSelectionHotMvItemBinding.root) {
        init {
            // Items in the two grid columns get mirrored margins
            when (viewType) {
                evenViewType -> {
                    if (layoutSongSelectionHotMvItemBinding.root.layoutParams is GridLayoutManager.LayoutParams) {
                        (layoutSongSelectionHotMvItemBinding.root.layoutParams as GridLayoutManager.LayoutParams).let {
                            it.marginStart = DimenUtils.dpToPx(16.0f)
                            it.marginEnd = DimenUtils.dpToPx(5.0f)
                            layoutSongSelectionHotMvItemBinding.root.layoutParams = it
                        }
                    }
                }
                oddViewType -> {
                    if (layoutSongSelectionHotMvItemBinding.root.layoutParams is GridLayoutManager.LayoutParams) {
                        (layoutSongSelectionHotMvItemBinding.root.layoutParams as GridLayoutManager.LayoutParams).let {
                            it.marginStart = DimenUtils.dpToPx(5.0f)
                            it.marginEnd = DimenUtils.dpToPx(16.0f)
                            layoutSongSelectionHotMvItemBinding.root.layoutParams = it
                        }
                    }
                }
            }
        }
    }

}
