/*
 * Shows suggestions for the song-selection search in a RecyclerView and colours the typed text in
 * each row. The items list expects the typed input as a String at index 0, followed by
 * MvInfo.Singer and MvInfo suggestions. replaceItems swaps the whole list under a write lock, and
 * getItemCount reads its size under the matching read lock. onBindViewHolder turns each entry into
 * a SearchSuggestion with an icon and the view model. setHighlightedText then colours either the
 * whole reminder text or each case-insensitive match of the trimmed input inside a singer or song
 * name.
 */
package tv.lorvenor.ktv.ui.songselection.recyclerviewadapter

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock
import tv.athena.klog.api.KLog
import tv.athena.util.AppContext
import tv.lorvenor.ktv.ui.songselection.mvaction.SearchSuggestion
import tv.lorvenor.ktv.viewmodel.songselection.SongSelectionViewModel
import tv.lorvenor.main.R
import tv.lorvenor.main.bean.MvInfo
import tv.lorvenor.main.databinding.SongSelectionSearchAssociationItemBinding

/**
 * 随心唱搜索联想列表页适配器
 */
class SongSelectionSearchAssociationAdapter(private val adapterId: Long = -1,
                                            private val viewModel: SongSelectionViewModel? = null
) : RecyclerView.Adapter<SongSelectionSearchAssociationAdapter.AssociationViewHolder>() {
    /**
     * Holds the search input as a String and the suggestions as MvInfo.Singer or MvInfo entries.
     * onBindViewHolder reads items[0] as the input for every suggestion row, so the input String
     * is expected first.
     */
    private val items: MutableList<Any> = mutableListOf()
    /**
     * Guards items: replaceItems takes the write side and getItemCount the read side, so a count
     * is not taken while the list is between its clear and its refill.
     */
    private val readWriteLock = ReentrantReadWriteLock()
    private val writeLock = readWriteLock.writeLock()
    private val readLock = readWriteLock.readLock()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AssociationViewHolder {
        return AssociationViewHolder(SongSelectionSearchAssociationItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun getItemCount(): Int {
        return runWithReadLock { items.size }
    }

    /**
     * 设置每个联想列表项的内容
     */
    override fun onBindViewHolder(holder: AssociationViewHolder, position: Int) {
        // A new SearchSuggestion is built on every bind; searchType holds a drawable resource id
        // picked by the entry's runtime type, and an entry of any other type is bound with only
        // the view model set.
        val suggestion = SearchSuggestion()
        suggestion.viewModel = viewModel

        // 搜索输入内容项
        if (items[position] is String) {
            suggestion.searchText = items[position] as? String
            suggestion.searchType = R.drawable.icon_song_selection_search_association_search
            // The input row passes remind=true and no keyword, so the whole formatted reminder
            // string is coloured instead of a match inside a name.
            setHighlightedText(suggestion.searchText, null, holder.binding.titleView, true)
        } else if (items[position] is MvInfo.Singer) {
            // 获取搜索输入框内容，若 items[0] 为 String，则为用户输入内容
            suggestion.searchText = items[0] as? String
            suggestion.singer = items[position] as? MvInfo.Singer
            suggestion.searchType = R.drawable.icon_song_selection_search_association_singer
            // If items[0] is not a String, searchText is null and setHighlightedText returns
            // without touching the title view.
            setHighlightedText(suggestion.searchText, suggestion.singer?.name, holder.binding.titleView, false)
        } else if (items[position] is MvInfo) {
            // 获取搜索输入框内容，若 items[0] 为 String，则为用户输入内容
            suggestion.searchText = items[0] as? String
            suggestion.song = items[position] as? MvInfo
            suggestion.searchType = R.drawable.icon_song_selection_search_association_song
            setHighlightedText(suggestion.searchText, suggestion.song?.songName, holder.binding.titleView, false)
        }
        holder.binding.setItem(suggestion)
        holder.binding.executePendingBindings()
    }

    /**
     * 设置联想项标题文本，输入内容相关文本进行高亮处理
     * @param remindText 搜索输入内容
     * @param keyWord 联想项文本，其中与输入内容匹配的部分高亮
     * @param textView 显示文本的控件
     * @param remind 是否显示为搜索提醒文本
     */
    private fun setHighlightedText(remindText: String?, keyWord: String?, textView: TextView, remind: Boolean) {
        // Null or empty input returns before either branch, so the TextView is not written at all.
        if (remindText != null && remindText.isNotEmpty()) {
            if (remind) {
                // 设置提醒文字高亮
                val remindHighLightText = SpannableString(AppContext.getContext().resources.getString(R.string.search_associate_notice_remind, remindText))
                // The span runs from 0 to the formatted string's full length, so every character
                // of the reminder, not just the input, gets the highlight colour.
                remindHighLightText.setSpan(ForegroundColorSpan(highlightColor), 0, remindHighLightText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                textView.text = remindHighLightText
            } else if (keyWord != null) {
                // 设置关键词高亮
                val keywordHighLightText = SpannableString(keyWord)
                // 处理以下正则表达式中的保留字符
                // \ | ( ) [ ] { } ^ $ * + ? .
                val formatRemindText = remindText.trim()
                        .replace("\\", "\\\\")
                        .replace("^", "\\^")
                        .replace("$", "\\$")
                        .replace("*", "\\*")
                        .replace("+", "\\+")
                        .replace("?", "\\?")
                        .replace("{", "\\{")
                        .replace("}", "\\}")
                        .replace(",", "\\,")
                        .replace("?", "\\?")
                        .replace(".", "\\.")
                        .replace("(", "\\(")
                        .replace(")", "\\)")
                        .replace(":", "\\:")
                        .replace("|", "\\|")
                        .replace("[", "\\[")
                        .replace("]", "\\]")
                // Backslashes are doubled before any other escape is added, so the backslashes
                // inserted by the later replacements are not doubled again; for example " a.b "
                // trims to "a.b", becomes the pattern a\.b and matches only a literal dot.
                try {
                    // IGNORE_CASE lets the input "love" match "Love" in "Love Story", giving the
                    // range 0..3.
                    val regex = formatRemindText.toRegex(RegexOption.IGNORE_CASE)
                    val matches = regex.findAll(keyWord)
                    matches.forEach {
                        // 确保高亮范围不越界
                        if ((it.range.last + 1) <= keyWord.length) {
                            // MatchResult.range.last is inclusive while setSpan's end is
                            // exclusive, so the range 0..3 becomes a span from 0 to 4.
                            keywordHighLightText.setSpan(ForegroundColorSpan(highlightColor), it.range.start, it.range.last + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                        }
                    }
                } catch (e: Exception) {
                    // If building or running the pattern throws, the error is logged, any spans
                    // already set are kept and the name is still shown below.
                    KLog.e("SongSelectionSearchAssociationAdapter", "Regex error, cause: ${e.cause}, message: ${e.message}")
                }
                textView.text = keywordHighLightText
            }
        }
    }

    /**
     * 搜索内容联想列表适配器的 ViewHolder
     */
    class AssociationViewHolder(layoutSongSelectionSearchAssociationItemBinding: SongSelectionSearchAssociationItemBinding) : RecyclerView.ViewHolder(layoutSongSelectionSearchAssociationItemBinding.root) {
        val binding = layoutSongSelectionSearchAssociationItemBinding
    }

    /**
     * 更新列表内容
     */
    fun replaceItems(list: List<Any>) {
        // Only swaps the data; it does not call any notify method, and the Boolean returned by
        // ReplaceItems is dropped.
        runWithWriteLock(ReplaceItems(list))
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
    private inner class ReplaceItems(val list: List<Any>) : () -> Boolean {
        // Clearing before addAll makes this a full replacement; an empty list leaves items empty
        // and addAll returns false.
        override fun invoke(): Boolean {
            items.clear()
            return items.addAll(list)
        }
    }

    /**
     * 为空的判定函数
     */
    private inner class IsItemsEmpty : () -> Boolean {
        override fun invoke(): Boolean = items.isEmpty()
    }

    /**
     * 清空数据项目
     */
    private inner class ClearItems : () -> Unit {
        override fun invoke() = items.clear()
    }

    /**
     * 追加数据项
     * @param list 添加的集合内容
     */
    private inner class AddAllItems(val list: List<Any>) : () -> Boolean {
        override fun invoke(): Boolean = items.addAll(list)
    }

    /**
     * highlightColor is parsed once and shared by every adapter instance, serving both the
     * reminder span and the keyword spans.
     */
    companion object {
        // 高亮显示色值
        private val highlightColor = Color.parseColor("#ff4a00")
    }
}
