/*
 * Feeds a singer list to a RecyclerView, mixing String rows shown as letter headers with
 * MvInfo.Singer rows shown as singer cells. setItems replaces the whole list under a write lock
 * and records how many leading rows form the hot block. getItemCount, getLetterAt and
 * indexOfLetter read under the read lock. getLetterAt maps a position to its letter, and
 * indexOfLetter maps a letter back to its header row.
 */
package tv.lorvenor.ktv.ui.songselection.recyclerviewadapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import java.util.concurrent.locks.ReentrantReadWriteLock
import tv.lorvenor.ktv.ui.songselection.mvaction.SingerSelectionAction
import tv.lorvenor.ktv.viewmodel.songselection.SongSelectionViewModel
import tv.lorvenor.main.bean.MvInfo
import tv.lorvenor.main.databinding.SongSelectionSingerItemBinding
import tv.lorvenor.main.databinding.SongSelectionSingerLetterItemBinding

/**
 * @packageName    tv.lorvenor.ktv.ui.songselection.recyclerviewadapter
 * @description    点击歌手右边的字母滑动到相应的歌手
 */
class HotSingerAdapter @JvmOverloads constructor(
        private val singerId: Long = -1,
        private val viewModel: SongSelectionViewModel? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * 用 Any 区分开 Letter 和 item
     */
    private var items = mutableListOf<Any>()
    /**
     * One read-write lock guards items: readers may overlap, while setItems takes the exclusive
     * write lock.
     */
    private val rwLock = ReentrantReadWriteLock()
    private val writeLock = rwLock.writeLock()
    private val readLock = rwLock.readLock()
    /**
     * getLetterAt reports row 0's letter for every position below this count.
     */
    private var hotListLength: Int = 0

    /**
     * 设置热门歌手的数量，包括一个热门字符
     *
     * @param length
     */
    fun setHotListLength(length: Int) {
        hotListLength = length
    }

    /**
     * 获取热门歌手的数量
     *
     * @return hotListLength
     */
    fun getHotListLength(): Int = hotListLength

    /**
     * A letter type inflates the header layout and anything else inflates the singer layout;
     * attachToParent is false because RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // 创建不同 View holder
        return if (viewType == TYPE_LETTER) {
            val binding =
                    SongSelectionSingerLetterItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            LetterViewHolder(binding)
        } else {
            val binding =
                    SongSelectionSingerItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            ItemViewHolder(binding)
        }
    }

    /**
     * Returns the live list, not a copy, without taking the lock; the AddAll, Clear and IsEmpty
     * helpers work through it.
     */
    fun getItems(): MutableList<Any> {
        return items
    }

    override fun getItemCount(): Int = runWithReadLock {
        return@runWithReadLock items.size
    }

    /**
     * 判断 item 的 View 类型
     */
    override fun getItemViewType(position: Int): Int {
        // Any item that is not a String gets the singer type.
        return when (items[position]) {
            is String -> TYPE_LETTER
            is MvInfo.Singer -> TYPE_ITEM
            else -> TYPE_ITEM
        }
    }

    /**
     * bind 数据到 ViewHolder
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is LetterViewHolder) {
            // Bind falls back to an empty title or an empty Singer instead of throwing on a
            // mismatched item.
            val letter = items[position] as? String ?: ""
            // One fixed header string is displayed as Hot; other letters are shown unchanged.
            val letterText = when (letter) {
                "\ueeee" -> "Hot"
                else -> letter
            }
            holder.binding.setItem(SingerSelectionAction(title = letterText))
            // Applies the new item at once rather than on the next frame, so a recycled row does
            // not show its old data.
            holder.binding.executePendingBindings()
        } else if (holder is ItemViewHolder) {
            val singer = items[position] as? MvInfo.Singer ?: MvInfo.Singer()
            holder.binding.setItem(SingerSelectionAction(title = null, singer = singer, viewModel = viewModel))
            holder.binding.executePendingBindings()
        }
    }

    /**
     * 设置 Item 数据，同时保存热门歌手数量
     */
    fun setItems(items: List<Any>, hotListLength: Int) = runWithWriteLock {
        // Clearing and refilling inside one write lock means a locked reader sees either the old
        // list or the full new one, never a half-filled one; no notify call is made here.
        this.items.clear()
        this.items.addAll(items)
        setHotListLength(hotListLength)
    }

    /**
     * 获取指定位置的 Item 的首字母
     *
     * @param position Int
     * @return String?
     */
    fun getLetterAt(position: Int) = runWithReadLock {
        if (this.items.size <= position) {
            return@runWithReadLock null
        }
        // With hotListLength 5, positions 0 to 4 all yield items[0] while position 7 yields its
        // own row; an empty list never gets here because the size check returns null first.
        val item = if (position >= getHotListLength()) {
            items[position]
        } else {
            items[0] // 热门
        }
        return@runWithReadLock when (item) {
            is String -> item
            is MvInfo.Singer -> item.letterOfFirstChar
            else -> null
        }
    }

    /**
     * 查询指定的字母于 RecyclerView 对应的位置
     */
    fun indexOfLetter(letter: String) = runWithReadLock {
        // Matches only header strings, ignoring case, and returns the first hit: "a" finds a
        // header "A", singer rows never match, and a letter with no header gives -1.
        items.forEachIndexed { index, it ->
            if (it is String && it.equals(letter, true)) {
                return@runWithReadLock index
            }
        }
        return@runWithReadLock -1
    }

    class LetterViewHolder(val binding: SongSelectionSingerLetterItemBinding) :
            RecyclerView.ViewHolder(binding.root)

    class ItemViewHolder(val binding: SongSelectionSingerItemBinding) :
            RecyclerView.ViewHolder(binding.root)

    /**
     * Unlocking in finally releases the lock even when block throws, and block's value is passed
     * through.
     */
    private fun <T> runWithReadLock(block: () -> T): T {
        readLock.lock()
        try {
            return block()
        } finally {
            readLock.unlock()
        }
    }

    private fun <T> runWithWriteLock(block: () -> T): T {
        writeLock.lock()
        try {
            return block()
        } finally {
            writeLock.unlock()
        }
    }

    companion object {
        private var TYPE_LETTER = 0x83
        private var TYPE_ITEM = 0x84
    }
}
