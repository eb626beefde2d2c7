/*
 * Shows the saved search history, newest first, under a leading "clear all" row, and keeps that
 * history stored as a JSON string array in SharedPrefsCache. loadHistory parses the stored array
 * into historyList, and getItemCount reports one extra row when the list is not empty. Adapter
 * position 0 is the clear row, and position p shows historyList[p - 1]. addHistoryItem,
 * deleteHistoryItem and clearHistory change the list, refresh the view and write the list back.
 * Adding and deleting save on CommonPool, while emptying the list writes "[]" at once and sets the
 * view model's searchHistoryClearBoolean flag.
 */
package tv.lorvenor.ktv.ui.songselection.recyclerviewadapter

import android.support.annotation.MainThread
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.experimental.CommonPool
import tv.athena.klog.api.KLog
import tv.athena.util.prefs.SharedPrefsCache
import tv.athena.util.taskexecutor.TaskExecutor
import tv.lorvenor.ktv.ui.songselection.SongSelectionSearchFragment
import tv.lorvenor.ktv.ui.songselection.mvaction.SearchHistoryItem
import tv.lorvenor.ktv.viewmodel.songselection.SongSelectionViewModel
import tv.lorvenor.main.databinding.SongSelectionSearchHistoryItemBinding
import tv.lorvenor.main.databinding.SongSelectionSearchHistoryItemClearBinding

/**
 * 随心唱搜索历史列表页适配器
 */
class SongSelectionSearchHistoryAdapter(private val adapterId: Long = -1,
                                        private val viewModel: SongSelectionViewModel? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Guards historyList for getItemCount and replaceHistory, the same read/write split the
     * association adapter uses.
     */
    private val readWriteLock = ReentrantReadWriteLock()
    private val writeLock = readWriteLock.writeLock()
    private val readLock = readWriteLock.readLock()
    /**
     * Ordered newest first, holds at most maxHistorySize entries after addHistoryItem, and is only
     * changed in place.
     */
    private var historyList: MutableList<String> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == clearViewType) {
            ClearHistoryViewHolder(SongSelectionSearchHistoryItemClearBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        } else {
            HistoryItemViewHolder(SongSelectionSearchHistoryItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ClearHistoryViewHolder) {
            // The clear row gets a SearchHistoryItem with a null keyword and a reference to this
            // adapter, and no data position.
            val searchHistoryItem = SearchHistoryItem(null, this)
            holder.binding.setItem(searchHistoryItem)
            holder.binding.executePendingBindings()
        } else if (holder is HistoryItemViewHolder) {
            // Row 0 is the clear row, so row positions are shifted down by one: row 3 shows
            // historyList[2].
            val dataPosition = position - 1
            val keyWord: String
            // A row outside the list is left unbound, without a new item or
            // executePendingBindings.
            if (dataPosition in 0 until historyList.size) {
                keyWord = historyList[dataPosition]
                // dataPosition is stored on the item so it can later be passed to
                // deleteHistoryItem, which expects this list index.
                val searchHistoryItem = SearchHistoryItem(keyWord, this, dataPosition, viewModel)
                holder.binding.setItem(searchHistoryItem)
                holder.binding.executePendingBindings()
            }
        }
    }

    /**
     * Only position 0 gets clearViewType; onCreateViewHolder picks the clear layout by that value.
     */
    override fun getItemViewType(position: Int): Int = if (position == 0) clearViewType else historyViewType

    override fun getItemCount(): Int {
        // Three saved entries give 4 rows; an empty list gives 0 rows, so the clear row is hidden
        // too.
        return runWithReadLock { if (historyList.size > 0) historyList.size + 1 else 0 }
    }

    /**
     * 搜索历史项的 ViewHolder
     */
    class HistoryItemViewHolder(layoutSongSelectionSearchHistoryItemBinding: SongSelectionSearchHistoryItemBinding) : RecyclerView.ViewHolder(layoutSongSelectionSearchHistoryItemBinding.root) {
        val binding = layoutSongSelectionSearchHistoryItemBinding
    }

    /**
     * 清除所有历史的 ViewHolder
     */
    class ClearHistoryViewHolder(layoutSongSelectionSearchHistoryItemClearBinding: SongSelectionSearchHistoryItemClearBinding) : RecyclerView.ViewHolder(layoutSongSelectionSearchHistoryItemClearBinding.root) {
        val binding = layoutSongSelectionSearchHistoryItemClearBinding
    }

    /**
     * 更新历史搜索列表内容
     */
    fun replaceHistory(list: List<String>) {
        runWithWriteLock(ReplaceHistory(list))
    }

    /**
     * 在读锁定下安全操作数据集
     */
    private fun <T> runWithReadLock(block: () -> T) = readLock.withLock(block)

    /**
     * 在写锁定下安全操作数据集
     */
    private fun <T> runWithWriteLock(block: () -> T) = writeLock.withLock(block)

    /**
     * 替换数据项
     */
    private inner class ReplaceHistory(val list: List<String>) : () -> Boolean {
        override fun invoke(): Boolean {
            historyList.clear()
            return historyList.addAll(list)
        }
    }

    /**
     * 为空的判定函数
     */
    private inner class IsHistoryEmpty : () -> Boolean {
        override fun invoke(): Boolean = historyList.isEmpty()
    }

    /**
     * 清空数据项目
     */
    private inner class ClearHistoryList : () -> Unit {
        override fun invoke() = historyList.clear()
    }

    /**
     * 追加历史项
     * @param list 添加的集合内容
     */
    private inner class AddAllHistory(val list: List<String>) : () -> Boolean {
        override fun invoke(): Boolean = historyList.addAll(list)
    }

    /**
     * 载入缓存中的历史搜索历史
     */
    @MainThread
    fun loadHistory() {
        try {
            val gson = Gson()
            // A missing stored value falls back to "[]", which parses to an empty list.
            val searchHistoryListString = SharedPrefsCache.instance?.getString(SongSelectionSearchFragment.getSearchHistoryKey()) ?: "[]"
            val typeToken = object : TypeToken<List<String>>() {}.type
            // The TypeToken keeps the element type List<String> for Gson at runtime; a parse
            // failure is caught below and leaves historyList unchanged.
            val list: List<String> = gson.fromJson(searchHistoryListString, typeToken)
            replaceHistory(list)
        } catch (e: Throwable) {
            KLog.e(TAG, "gson error, message=${e.message}, cause=${e.cause}")
        }
        // Runs outside the try, so the view is refreshed whether or not loading succeeded.
        notifyDataSetChanged()
    }

    /**
     * 添加新的搜索项历史
     */
    @MainThread
    fun addHistoryItem(keyWord: String) {
        // Matching is exact and case-sensitive; a repeated keyword keeps its current place and
        // triggers no refresh or save.
        for (item in historyList) {
            // 搜索的历史中若存在新添加的历史项，直接返回
            if (item == keyWord) return
        }
        // 若达到上限，删去最后一项
        if (historyList.size == maxHistorySize) {
            // At 20 entries the oldest (index 19) is dropped before the insert below, so the size
            // stays at 20.
            historyList.removeAt(maxHistorySize - 1)
        }
        // Inserting at index 0 keeps newest first, which shows up as adapter row 1 under the clear
        // row.
        historyList.add(0, keyWord)
        notifyDataSetChanged()
        // The list is saved as a JSON string array, the format loadHistory reads back, in a task
        // run on CommonPool.
        TaskExecutor.createTask {
            try {
                val gson = Gson()
                // Serialises the current list to the same JSON array that loadHistory reads back.
                val string = gson.toJson(historyList)
                SharedPrefsCache.instance?.put(SongSelectionSearchFragment.getSearchHistoryKey(), string)
            } catch (e: Throwable) {
                KLog.e(TAG, "addHistoryItem gson error, message=${e.message}, cause=${e.cause}")
            }
        }.runOn(CommonPool).execute()
    }

    /**
     * 删除指定的搜索项历史
     * @param dataPosition 数据源对应的下标
     */
    @MainThread
    fun deleteHistoryItem(dataPosition: Int) {
        // 保护数据有效性范围
        if (dataPosition !in 0 until historyList.size) {
            // Out-of-range indexes are logged and ignored, with no removal or refresh.
            KLog.e(TAG, "deleteHistoryItem index out of boundary, dataPosition=$dataPosition, listLength=${historyList.size}")
            return
        }
        // For example deleting index 1 of ["a","b","c"] leaves ["a","c"], written back on
        // CommonPool below.
        historyList.removeAt(dataPosition)
        // When the last entry goes, "[]" is written to SharedPrefsCache on the calling thread
        // instead of in a background task.
        if (historyList.isEmpty()) {
            // 若历史不存在，进行搜索历史的页面状态的刷新
            notifyDataSetChanged()
            // sp 中清空历史记录
            SharedPrefsCache.instance?.put(SongSelectionSearchFragment.getSearchHistoryKey(), "[]")
            // LiveData 刷新历史页面
            viewModel?.searchHistoryClearBoolean?.value = true
        } else {
            notifyDataSetChanged()
            TaskExecutor.createTask {
                try {
                    val gson = Gson()
                    val string = gson.toJson(historyList)
                    SharedPrefsCache.instance?.put(SongSelectionSearchFragment.getSearchHistoryKey(), string)
                } catch (e: Throwable) {
                    KLog.e(TAG, "deleteHistoryItem gson error, message=${e.message}, cause=${e.cause}")
                }
            }.runOn(CommonPool).execute()
        }
    }

    /**
     * 清空所有历史搜索项
     */
    @MainThread
    fun clearHistory() {
        // 清空历史，刷新界面并清空 sp 中的存储
        historyList.clear()
        notifyDataSetChanged()
        // Stores the same empty JSON array that deleteHistoryItem writes when it removes the last
        // entry, so loadHistory then yields an empty list.
        SharedPrefsCache.instance?.put(SongSelectionSearchFragment.getSearchHistoryKey(), "[]")
        // LiveData 刷新历史页面
        viewModel?.searchHistoryClearBoolean?.value = true
    }

    companion object {
        // 最大历史记录数量
        private var maxHistorySize = 20
        /**
         * The two view types only need to differ from each other, because getItemViewType and
         * onCreateViewHolder compare against them.
         */
        private var clearViewType = 311
        private var historyViewType = 312
        /**
         * Log tag for this adapter's errors; readable from outside, but settable only inside the
         * class.
         */
        var TAG = "SongSelectionSearchHistoryAdapter"
            private set
    }
}
