/*
 * Backs the home screen's hot melody row with a song type list held behind a read-write lock. The
 * list is shown as a header cell, ordinary cells and a trailing "more" cell. setList rebuilds the
 * list under the write lock. Counting, binding and building the visible-type string read the list
 * under the read lock.
 */
package tv.lorvenor.homeui.home.recyclerviewadapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import tv.athena.annotations.RuntimeMethodAnnotation
import tv.athena.auth.api.event.LoginEvent
import tv.athena.klog.api.KLog
import tv.lorvenor.basesdk.kpi.util.DimenUtils
import tv.lorvenor.homeui.binding2.MelodyItemHomeHotBinding
import tv.lorvenor.homeui.binding2.MelodyItemMoreHomeHotBinding
import tv.lorvenor.homeui.home.viewmodel.LorvenorHomeViewModel
import tv.lorvenor.homeui.melody.bean.MelodyListResult
import java.util.concurrent.locks.ReentrantReadWriteLock

class HomeHotMelodyRecyclerViewAdapter(private val lorvenorHomeViewModel: LorvenorHomeViewModel) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val tag = "HomeHotMelodyRecyclerViewAdapter"

    private val readWriteLock = ReentrantReadWriteLock()
    private val writeLock = readWriteLock.writeLock()
    private val readLock = readWriteLock.readLock()

    /**
     * These are distinct view type ids. Header and item cells share one layout and differ only in
     * the header's start margin.
     */
    private val HEADER_VIEW_TYPE = 321
    private val ITEM_VIEW_TYPE = 322
    private val MORE_VIEW_TYPE = 323

    /**
     * After setList, index 0 holds the fast-match entry, and entry i backs adapter position i for
     * every position except the last.
     */
    private val songTypeList = mutableListOf<MelodyListResult.MrSongType>()


    private var pendingAction: (() -> Unit)? = null


    /**
     * Gives ClearListAction and IsEmptyListAction access to the private list.
     */
    companion object {
        @JvmStatic
        fun getSongTypeList(ins: HomeHotMelodyRecyclerViewAdapter): MutableList<MelodyListResult.MrSongType> {
            return ins.songTypeList
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            HEADER_VIEW_TYPE, ITEM_VIEW_TYPE -> {
                val binding = MelodyItemHomeHotBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                val isHeader = viewType == HEADER_VIEW_TYPE
                MelodyViewHolder(binding, isHeader)
            }
            MORE_VIEW_TYPE -> {
                val binding = MelodyItemMoreHomeHotBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                MoreViewHolder(binding)
            }
            else -> {
                val binding = MelodyItemHomeHotBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                MelodyViewHolder(binding, false)
            }
        }
    }

    /**
     * Each helper releases its lock in finally, so an exception thrown by the block does not leave
     * the lock held.
     */
    private fun <T> runLocked(action: () -> T): T = readLock.let { it.lock();try {action()} finally { it.unlock() } }
    private fun <T> runWriteLocked(action: () -> T): T = writeLock.let { it.lock();try {action()} finally { it.unlock() } }

    /**
     * The extra slot is the "more" cell, so an empty list still gives a count of 1.
     */
    override fun getItemCount() = runLocked { songTypeList.size + 1 }

    /**
     * Position 0 is tested first, so with a count of 1 the only cell is a header. For example,
     * four entries give a count of 5: position 0 is the header, 1 to 3 are items and 4 is "more".
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            HEADER_VIEW_TYPE
        } else if (position == itemCount - 1) {
            MORE_VIEW_TYPE
        } else {
            ITEM_VIEW_TYPE
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is MelodyViewHolder -> {
                // getOrNull leaves a header unbound when the list is empty, instead of throwing.
                val song = runLocked { songTypeList.getOrNull(position) }
                if (song != null) {
                    holder.layoutMelodyItemHomeHotBinding.song = song
                    holder.layoutMelodyItemHomeHotBinding.viewModel = lorvenorHomeViewModel
                    holder.layoutMelodyItemHomeHotBinding.executePendingBindings()
                }
            }

            is MoreViewHolder -> {
                holder.layoutMelodyItemMoreHomeHotBinding.viewModel = lorvenorHomeViewModel
                holder.layoutMelodyItemMoreHomeHotBinding.executePendingBindings()
            }
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        KLog.info(tag, "onViewAttachedToWindow holder=$holder")
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        KLog.info(tag, "onViewDetachedFromWindow holder=$holder")
    }


    /**
     * The list is replaced in one write-locked step, so readers never see it half cleared. A
     * synthetic entry is built from 0 and playerCount and flagged fastMatch, and the given list
     * follows it in order. No change notification is sent here.
     */
    fun setList(list: MutableList<MelodyListResult.MrSongType>, playerCount: Int) {
        runWriteLocked {
            songTypeList.clear()
            songTypeList.add(MelodyListResult.MrSongType(0, playerCount).apply {
                fastMatch = true
            })
            songTypeList.addAll(list)
        }
    }


    /**
     * Joins the type values of the visible positions with commas. For example, with a count of 5
     * and a visible range of 2 to 4, the end is pulled back to 3 and the result holds the types of
     * entries 2 and 3. A reversed or out-of-range span gives an empty string.
     */
    fun getPositionTypeString(firstVisibleItemIndex: Int, lastVisibleItemIndex: Int): String {
        val sb = StringBuilder("")
        runLocked {
            var fixedLastVisibleItemIndex = lastVisibleItemIndex
            // the last item is the "more" entry, which has no song type
            if (fixedLastVisibleItemIndex == itemCount - 1) {
                fixedLastVisibleItemIndex = itemCount - 2
            }
            // Both ends must lie between 0 and count - 2, which is the last list index, and the
            // first must not exceed the last, so songTypeList[i] stays in bounds.
            if (fixedLastVisibleItemIndex >= firstVisibleItemIndex
                    && (itemCount - 2) >= firstVisibleItemIndex
                    && firstVisibleItemIndex >= 0
                    && (itemCount - 2) >= fixedLastVisibleItemIndex
                    && fixedLastVisibleItemIndex >= 0) {
                for (i in firstVisibleItemIndex..fixedLastVisibleItemIndex) {
                    sb.append(songTypeList[i].type)
                    if (i != fixedLastVisibleItemIndex) {
                        sb.append(",")

                    }
                }
            }
        }
        return sb.toString()
    }


    /**
     * Runs the stored action at most once and clears it, so a later login event does nothing.
     */
    @RuntimeMethodAnnotation
    fun onLoginSuccess(event: LoginEvent) {
        pendingAction?.invoke()
        pendingAction = null
    }


    class MelodyViewHolder(val layoutMelodyItemHomeHotBinding: MelodyItemHomeHotBinding, isHeader: Boolean)
        : RecyclerView.ViewHolder(layoutMelodyItemHomeHotBinding.root) {
        init {
            // Only the header gets a 16 dp start margin, and only when its layout params are
            // margin params. The params are reassigned so the view applies the new margin.
            if (isHeader) {
                layoutMelodyItemHomeHotBinding.root.layoutParams?.let { it as? ViewGroup.MarginLayoutParams }?.let {
                    it.marginStart = DimenUtils.dpToPx(16.toFloat())
                    layoutMelodyItemHomeHotBinding.root.layoutParams = it
                }
            }
        }
    }


    class MoreViewHolder(val layoutMelodyItemMoreHomeHotBinding: MelodyItemMoreHomeHotBinding)
        : RecyclerView.ViewHolder(layoutMelodyItemMoreHomeHotBinding.root) {

    }

}
