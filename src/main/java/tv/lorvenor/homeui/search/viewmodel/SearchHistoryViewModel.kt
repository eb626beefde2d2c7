/*
 * Keeps the on-screen search history in step with the stored records. Each public method runs its
 * database call as a background task. The main dispatcher then writes a fresh list into
 * historyWordsLiveData. getHistoryWords loads up to 20 records. updateRecentWords moves the newest
 * word to the front, caps the list at 20 and deletes the overflow rows. A single listener, given
 * to every RecentWordItem, publishes clicks through searchWordLiveData and removes words from both
 * the database and the list.
 */
package tv.lorvenor.homeui.search.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import tv.athena.util.AppContext
import tv.athena.util.taskexecutor.TaskDispatchers
import tv.athena.util.taskexecutor.TaskExecutor
import tv.athena.util.toast.ToastUtils
import tv.lorvenor.homeui.R
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.homeui.search.ui.items.RecentWordItem
import tv.lorvenor.homeui.search.ui.items.SearchItemAdapter
import tv.lorvenor.homeui.search.ui.items.SearchWordListener
import tv.lorvenor.main.bean.SearchHistory
import tv.lorvenor.main.db.AppDatabaseBuilder

/**
 * 搜索历史的view model。
 */
class SearchHistoryViewModel : ViewModel() {
    /**
     * Set on the main thread when a recent word is clicked; observers get the clicked SearchWord
     * as the new value.
     */
    val searchWordLiveData: MutableLiveData<SearchWord> = MutableLiveData()
    val historyWordsLiveData = MutableLiveData<List<SearchItemAdapter.AdapterItem>>()

    //历史搜索被点击
    private val mRecentWordClick by lazy {
        // One instance is shared by every RecentWordItem built here, so clicks and removals from
        // any row come back to this view model.
        object : SearchWordListener {
            override fun onWordClick(word: SearchWord) {
                searchWordLiveData.value = word
            }

            override fun onWordRemove(word: SearchWord) {
                TaskExecutor.launch {
                    AppDatabaseBuilder.getInstance(AppContext.getContext())
                            .recordDao.delete(SearchHistory(word.keyword, word.id))
                }.callbackOn(TaskDispatchers.MAIN)
                        .onResult {
                            //update live data
                            val oldValue = historyWordsLiveData.value
                            // Items are matched by equality of their bound data against word, so
                            // every equal entry is dropped; a null list stays null.
                            val newData = oldValue?.filter { it.getBindingData() != word }?.toMutableList()
                            historyWordsLiveData.value = newData
                        }.start()
                // The event is reported at once, without waiting for the delete to finish.
                HiidoReporter.apply {
                    //上报
                    reportEvent("7005", "0024", mapOf("key1" to word.keyword))
                }
            }
        }
    }

    /**
     * Starts with an empty list so observers see a non-null value before the first query returns.
     */
    init {
        //初始化显示
        historyWordsLiveData.value = ArrayList()
    }

    //获取历史搜索词
    fun getHistoryWords() {
        TaskExecutor.launch {
            // The limit of 20 matches the cap that updateRecentWords keeps in memory.
            AppDatabaseBuilder.getInstance(AppContext.getContext()).recordDao.query(20)
        }.callbackOn(TaskDispatchers.MAIN)
                .onResult {
                    // A null query result is shown the same way as no history.
                    if (it == null) {
                        historyWordsLiveData.value = ArrayList()
                    } else {
                        historyWordsLiveData.value = it.map { record ->
                            RecentWordItem(SearchWord(record.keyword, record.type, record.id), mRecentWordClick)
                        }.toMutableList()
                    }
                }.start()
    }

    //清除所有历史搜索词记录
    fun clearHistoryWords() {
        TaskExecutor.launch {
            AppDatabaseBuilder.getInstance(AppContext.getContext()).recordDao.refreshAll()
        }.callbackOn(TaskDispatchers.MAIN).onResult {
            // The toast and the emptied list come only after refreshAll has returned.
            ToastUtils.show(R.string.server_clear_toast)
            historyWordsLiveData.value = ArrayList()
        }.start()
    }

    //清理
    private fun clearOverNumAsyn(tobeDel: List<SearchHistory>) {
        // There is no main-thread callback, because the caller has already trimmed the visible
        // list.
        TaskExecutor.launch {
            AppDatabaseBuilder.getInstance(AppContext.getContext()).recordDao.deleteAll(tobeDel.toMutableList())
        }.start()
    }


    //新增一个历史搜索词
    fun updateRecentWords(keyword: String, type: String, id: Long) {
        TaskExecutor.launch {
            //update db
            AppDatabaseBuilder.getInstance(AppContext.getContext()).recordDao.insert(SearchHistory(keyword, id, type))
        }.callbackOn(TaskDispatchers.MAIN).onResult {
            //update live data
            val oldValue = historyWordsLiveData.value
            // Drops any earlier entry with the same keyword so the word moves to the front instead
            // of appearing twice; items whose bound data is not a SearchWord are dropped too.
            val rs = oldValue?.filter {
                val data = it.getBindingData()
                data is SearchWord && data.keyword != keyword
            }?.toMutableList() ?: ArrayList()
            rs.add(0, RecentWordItem(SearchWord(keyword, type, id), mRecentWordClick))
            // Example: 20 items are shown and the keyword is new, giving 21; the first 20 are
            // shown and the 21st, the oldest, is turned back into a SearchHistory and deleted.
            if (rs.size > 20) {
                historyWordsLiveData.value = rs.subList(0, 20)
                val tobeDel = rs.subList(20, rs.size).map {
                    (it.getBindingData() as SearchWord).toHistoryWord()
                }
                clearOverNumAsyn(tobeDel)
            } else {
                historyWordsLiveData.value = rs
            }
        }.start()
    }
}
