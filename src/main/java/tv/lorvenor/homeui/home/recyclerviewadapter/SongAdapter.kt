/*
 * Feeds a RecyclerView with one row per accompaniment entry, all using the single SongHolder type.
 * onCreateViewHolder delegates to inflateHolder, and onBindViewHolder delegates to bindSongHolder.
 * bindSongHolder wraps the entry at that position in a fresh SongItemModel, together with a
 * default cover drawable and the shared view model. getItemCount reads the list size through
 * runWithReadLock, and the attach and detach callbacks route to logging helpers that also call the
 * base adapter's implementation.
 */
package tv.lorvenor.homeui.home.recyclerviewadapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import java.util.concurrent.locks.ReentrantReadWriteLock
import tv.athena.klog.api.KLog
import tv.lorvenor.homeui.R
import tv.lorvenor.homeui.binding2.SongItemHomeHotBinding
import tv.lorvenor.homeui.home.viewmodel.LorvenorHomeViewModel
import tv.lorvenor.homeui.home.viewmodel.SongItemModel
import tv.lorvenor.main.bean.HomeAccompanimentInfo

class SongAdapter(private var viewModel: LorvenorHomeViewModel) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var tag = "SongAdapter"
    //线程读写同步锁
    private var readLock = ReentrantReadWriteLock().readLock()

    /**
     * The list starts empty, so getItemCount returns 0 and no rows are created until entries are
     * present.
     */
    private var accompanimentList: MutableList<HomeAccompanimentInfo> = ArrayList()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because inflateHolder, the only holder factory here, returns a SongHolder
        // for every viewType.
        bindSongHolder(holder = holder as SongHolder, position = position)
    }

    override fun onCreateViewHolder(viewgroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return inflateHolder(viewgroup, viewType)
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        // The cast relies on the same fact as onBindViewHolder: every holder this adapter creates
        // is a SongHolder.
        logAttached(holder = holder as SongHolder)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        logDetached(holder = holder as SongHolder)
    }

    /**
     * viewType is ignored because there is one row layout; false leaves attaching the view to
     * RecyclerView.
     */
    fun inflateHolder(parent: ViewGroup, viewType: Int): SongHolder {
        val binding = SongItemHomeHotBinding.inflate(
                LayoutInflater.from(parent.context), parent, false)
        return SongHolder(binding)
    }

    override fun getItemCount(): Int {
        // The size is read under the read lock; an empty list gives 0.
        return runWithReadLock { accompanimentList.size }
    }

    fun bindSongHolder(holder: SongHolder, position: Int) {
        // A new SongItemModel is built on every bind, so a recycled holder never keeps the model
        // of its previous entry. position must index the list, or the lookup throws
        // IndexOutOfBoundsException.
        var songViewModel = SongItemModel(accompanimentList[position], R.drawable.default_song_cover, viewModel)
        holder.layoutSongItemHomeHotBinding.viewModel = songViewModel
        holder.layoutSongItemHomeHotBinding.executePendingBindings()
    }

    fun logAttached(holder: SongHolder) {
        // Calling super here keeps the base adapter's attach handling, because the override hands
        // all of its work to this method.
        super.onViewAttachedToWindow(holder)
        KLog.i(tag, "onViewAttachedToWindow holder=${holder}")
    }

    fun logDetached(holder: SongHolder) {
        // As in logAttached, super keeps the base detach handling before the holder is logged.
        super.onViewDetachedFromWindow(holder)
        KLog.i(tag, "onViewDetachedFromWindow holder=${holder}")
    }

    /**
     * Runs func under the read lock, returns its result, and releases the lock in finally even if
     * func throws.
     */
    private fun <T> runWithReadLock(func: () -> T): T {
        readLock.lock()
        return try {
            func()
        } finally {
            readLock.unlock()
        }
    }

    private class AddAllAction(private val adapter: SongAdapter, private val list: List<HomeAccompanimentInfo>) : () -> Boolean {
        override fun invoke(): Boolean {
            return adapter.accompanimentList.addAll(list)
        }
    }

    private class ClearAction(private val adapter: SongAdapter) : () -> Unit {
        override fun invoke() {
            adapter.accompanimentList.clear()
        }
    }

    // 按伴奏 id 查找对应的伴奏信息，找不到时返回 null
    private class FindByAcpIdAction(private val adapter: SongAdapter, private val acpId: Long) : () -> HomeAccompanimentInfo? {
        override fun invoke(): HomeAccompanimentInfo? {
            for (info in adapter.accompanimentList) {
                if (info.acpId == acpId) {
                    return info
                }
            }
            return null
        }
    }

    // 把可见范围内的伴奏 id 以逗号拼接到 sb 中
    private class BuildAcpIdsAction(private val adapter: SongAdapter, private val lastVisibleItemIndex: Int, private val firstVisibleItemIndex: Int, private val sb: StringBuilder) : () -> Unit {
        override fun invoke() {
            if (lastVisibleItemIndex >= firstVisibleItemIndex
                    && firstVisibleItemIndex in 0..(adapter.itemCount - 1)
                    && lastVisibleItemIndex in 0..(adapter.itemCount - 1)) {
                for (index in firstVisibleItemIndex..lastVisibleItemIndex) {
                    sb.append(adapter.accompanimentList[index].acpId).also {
                        if (index != lastVisibleItemIndex) {
                            sb.append(",")
                        }
                    }
                }
            }
        }
    }

    private class InvalidateAction(private val adapter: SongAdapter) : () -> Unit {
        override fun invoke() {
            adapter.accompanimentList.forEach {
                it.isValid = false
            }
        }
    }

    private class IsEmptyAction(private val adapter: SongAdapter) : () -> Boolean {
        override fun invoke(): Boolean {
            return adapter.accompanimentList.isEmpty()
        }
    }

    /**
     * songiteam界面的holder
     */
    class SongHolder(val layoutSongItemHomeHotBinding: SongItemHomeHotBinding) : RecyclerView.ViewHolder(layoutSongItemHomeHotBinding.root)
}
