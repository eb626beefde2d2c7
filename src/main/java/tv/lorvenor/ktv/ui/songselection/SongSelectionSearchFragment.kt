/*
 * Drives the song search screen around one shared view model: typing in the search box is
 * debounced into association lookups, and submitting a keyword runs a typed search whose pages
 * come back through LiveData observers. Those observers fill three lists (results, associations,
 * history) and switch which of them is visible. The keyword, searchType and singerId fields hold
 * the current query; each entry path (editor action, search button via refresh, association picks,
 * refresh) sets them before performSearch reads them. Result pages and scroll-idle events drive
 * statistics reports, and a remembered visible range keeps rows that were already reported from
 * being sent again. A child singer MV fragment is found by tag, added or shown on demand, and
 * hidden by back handling or by the view model's MV loading signal.
 */
package tv.lorvenor.ktv.ui.songselection

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.yy.hiidostatis.api.HiidoSDK
import tv.athena.auth.api.AccountManager
import tv.athena.klog.api.KLog
import tv.lorvenor.basesdk.kpi.util.DimenUtils
import tv.lorvenor.ktv.KtvRoomHolder
import tv.lorvenor.ktv.ui.BaseKtvRoomFragment
import tv.lorvenor.ktv.ui.songselection.recyclerviewadapter.SongSelectionAdapter
import tv.lorvenor.ktv.ui.songselection.recyclerviewadapter.SongSelectionSearchAssociationAdapter
import tv.lorvenor.ktv.ui.songselection.recyclerviewadapter.SongSelectionSearchHistoryAdapter
import tv.lorvenor.ktv.viewmodel.songselection.SongSelectionViewModel
import tv.lorvenor.main.R
import tv.lorvenor.main.databinding.SongSelectionSearchBinding
import tv.lorvenor.utils.KtvStatsProperty

class SongSelectionSearchFragment : BaseKtvRoomFragment() {
    /**
     * Assigned in onCreateView; the adapters and layout managers below are assigned in initViews
     * from onViewCreated, and every other member assumes both have run.
     */
    lateinit var fragmentSongSelectionSearchBinding: SongSelectionSearchBinding
    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var associationLinearLayoutManager: LinearLayoutManager
    lateinit var historyLinearLayoutManager: LinearLayoutManager
    lateinit var searchAdapter: SongSelectionAdapter
    lateinit var associationSearchAdapter: SongSelectionSearchAssociationAdapter
    lateinit var historySearchAdapter: SongSelectionSearchHistoryAdapter
    /**
     * Filled lazily by getViewModel; it is scoped to the activity, so other fragments of the same
     * activity get the same instance.
     */
    private var viewModel: SongSelectionViewModel? = null
    var inputMethodManager: InputMethodManager? = null
    private var singerMvFragment: SongSelectionSearchSingerMvFragment? = null

    // 数据上报
    private var resultPosition = 0
    /**
     * The last reported search-result values, kept so onResume can send the same report again.
     */
    private var matchSinger = false
    private var matchMv = false

    // 搜索数据
    var keyword = ""
    /**
     * Every entry path resets this to "Any" with singerId -1, except a singer pick from the
     * association list, which sets "Singer" and that singer's id.
     */
    var searchType = "Any" // "Any" "Singer" "Mv"
    var singerId = -1L

    /**
     * Main-thread handler for delayed work; removeCallbacksAndMessages(null) on it drops every
     * pending post, including the delayed showKeyboard runnable as well as the association lookup.
     */
    private val uiHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Reads keyword when it runs rather than when it is posted, so after the 400 ms debounce it
     * looks up the latest trimmed text.
     */
    private val searchAssociationRunnable by lazy {
        Runnable {
            getViewModel()?.searchAssociation(keyword)
        }
    }
    /**
     * Visible range covered by the previous exposure report; -1 means none yet, which makes the
     * next report cover the whole visible range.
     */
    private var lastFirstVisible = -1
    private var lastLastVisible = -1
    /**
     * Sent as key3 in the page-view and search-result reports.
     */
    private var fromSource = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to 1 only when there is no arguments bundle; a bundle without "from" gives
        // Bundle.getInt's default of 0.
        fromSource = arguments?.getInt("from") ?: 1
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        initBinding(inflater, container)
        return fragmentSongSelectionSearchBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        observeViewModel()
    }

    override fun onResume() {
        super.onResume()
        // 统计埋点
        val property = KtvStatsProperty.buildProperty()
        // Page-view report sent on every resume, separate from the one sent when the fragment is
        // shown again after being hidden.
        property.putString("key3", fromSource.toString())
        HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7017", "0109", property)

        // A hidden history list is taken to mean results are on screen; if there are any, the last
        // search-result report is sent again with the stored position and match flags.
        if (fragmentSongSelectionSearchBinding.historyRecyclerView.visibility != View.VISIBLE) {
            if (searchAdapter.itemCount > 0) {
                reportSearchResult(resultPosition, matchSinger, matchMv)
            }
        }
    }

    /**
     * Showing the fragment again starts a fresh search session, while hiding it empties the result
     * list so old results do not appear on the next show.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // The text watcher sees this empty text and cancels everything pending on uiHandler,
            // so showKeyboard has to be called after it or its delayed post would be dropped.
            fragmentSongSelectionSearchBinding.searchEditText.setText("")
            showKeyboard()
            fromSource = arguments?.getInt("from") ?: 1
            // 统计埋点
            val property = KtvStatsProperty.buildProperty()
            property.putString("key3", fromSource.toString())
            HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7017", "0109", property)
        } else {
            searchAdapter.invalidateMvItems()
            searchAdapter.clearItems()
            searchAdapter.notifyDataSetChanged()
        }
    }

    /**
     * InitBinding
     */
    private fun initBinding(inflater: LayoutInflater, container: ViewGroup?) {
        fragmentSongSelectionSearchBinding = SongSelectionSearchBinding.inflate(inflater, container, false)
    }

    /**
     * InitViews
     */
    private fun initViews() {
        // The binding only gets the view model when the fragment is attached to an activity.
        getViewModel()?.let {
            fragmentSongSelectionSearchBinding.setViewModel(it)
        }
        // Stays 0 when there is no room or the lookup throws; the exception is only logged, and
        // the adapters are built with whatever value results.
        var roomId = 0L
        try {
            KtvRoomHolder.getRoom()?.roomUid?.let { rid ->
                roomId = rid
            }
        } catch (e: java.lang.Exception) {
            KLog.e(SongSelectionFragment.TAG, "get rid error %s", e, e.message)
        }

        linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        searchAdapter = SongSelectionAdapter(roomId, getViewModel(), 3)
        fragmentSongSelectionSearchBinding.searchResultRecyclerView.setAdapter(searchAdapter)
        fragmentSongSelectionSearchBinding.searchResultRecyclerView.setLayoutManager(linearLayoutManager)

        // Pull-to-refresh and the search button's autoRefresh both end up here; with an empty
        // keyword the refresh ends at once as unsuccessful and nothing is searched.
        fragmentSongSelectionSearchBinding.smartRefreshLayout.setOnRefreshListener(OnRefreshListener { refreshLayout ->
            if (keyword.isNotEmpty()) {
                performSearch()
            } else {
                refreshLayout.finishRefresh(0, false)
            }
        })
        // Load-more is switched off, so new data only arrives as first pages from a refresh or
        // performSearch.
        fragmentSongSelectionSearchBinding.smartRefreshLayout.setOnLoadMoreListener(NoOpRefreshListener)
        fragmentSongSelectionSearchBinding.smartRefreshLayout.setEnableLoadMore(false)

        // Reports exposure each time scrolling comes to rest, so only the positions where the list
        // settles are counted.
        fragmentSongSelectionSearchBinding.searchResultRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportScrollExposure()
                }
            }
        })

        associationLinearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        associationSearchAdapter = SongSelectionSearchAssociationAdapter(roomId, getViewModel())
        fragmentSongSelectionSearchBinding.associationRecyclerView.setAdapter(associationSearchAdapter)
        fragmentSongSelectionSearchBinding.associationRecyclerView.setLayoutManager(associationLinearLayoutManager)
        // Association suggestions are capped at 300 dp tall, however many items arrive.
        fragmentSongSelectionSearchBinding.associationRecyclerView.setMaxHeight(DimenUtils.dpToPx(300f))
        fragmentSongSelectionSearchBinding.associationRecyclerView.addOnScrollListener(NoOpScrollListener())

        // load search history
        historyLinearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        historySearchAdapter = SongSelectionSearchHistoryAdapter(roomId, getViewModel())
        fragmentSongSelectionSearchBinding.historyRecyclerView.setAdapter(historySearchAdapter)
        fragmentSongSelectionSearchBinding.historyRecyclerView.setLayoutManager(historyLinearLayoutManager)
        // History is loaded before the visibility check so a non-empty history shows as soon as
        // the screen opens.
        historySearchAdapter.loadHistory()
        updateHistoryVisibility()
        fragmentSongSelectionSearchBinding.historyRecyclerView.addOnScrollListener(ScrollStateListener())

        fragmentSongSelectionSearchBinding.searchEditText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                v?.let {
                    // Blank input leaves the editor action unhandled. A non-blank keyword is
                    // trimmed and always searched as "Any" with no singer.
                    if (it.text?.isNotBlank() == true) {
                        keyword = v.text.toString().trim()
                        searchType = "Any"
                        singerId = -1
                        performSearch()
                        fragmentSongSelectionSearchBinding.associationRecyclerView.visibility = View.GONE
                        return true
                    }
                }
                // Returning false leaves the editor action to the default handling when there is
                // no text to search.
                return false
            }
        })

        fragmentSongSelectionSearchBinding.searchEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Keyword follows the text on every change, trimmed, so the search button and refresh
            // search for whatever is typed even without a submit.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s?.isNotEmpty() == true) {
                    fragmentSongSelectionSearchBinding.searchClearImage.visibility = View.VISIBLE
                    fragmentSongSelectionSearchBinding.associationRecyclerView.visibility = View.GONE
                    keyword = s.toString().trim()
                    // Debounce: each keystroke cancels the previous pending lookup, so typing "a"
                    // then "ab" within 400 ms sends a single association lookup for "ab".
                    uiHandler.removeCallbacksAndMessages(null)
                    uiHandler.postDelayed(searchAssociationRunnable, 400L)
                } else if (s?.length == 0) {
                    fragmentSongSelectionSearchBinding.searchClearImage.visibility = View.GONE
                    fragmentSongSelectionSearchBinding.associationRecyclerView.visibility = View.GONE
                    uiHandler.removeCallbacksAndMessages(null)
                    updateHistoryVisibility()
                }
            }
        })

        // The safe cast yields null when the service is unavailable, and every later use goes
        // through ?. so the keyboard calls are then skipped.
        inputMethodManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        showKeyboard()

        // Clearing the text also fires the watcher's empty branch; the history check here repeats
        // that step.
        fragmentSongSelectionSearchBinding.searchClearImage.setOnClickListener {
            fragmentSongSelectionSearchBinding.searchEditText.text.clear()
            updateHistoryVisibility()
        }

        // Goes through autoRefresh so the refresh spinner shows; the refresh listener then calls
        // performSearch with the keyword the watcher stored.
        fragmentSongSelectionSearchBinding.searchButton.setOnClickListener {
            searchType = "Any"
            singerId = -1
            fragmentSongSelectionSearchBinding.smartRefreshLayout.autoRefresh()
        }

        fragmentSongSelectionSearchBinding.searchBarBackImage.setOnClickListener {
            hideKeyboard()
            getViewModel()?.getSearchLoadingLive()?.value = true
        }
    }

    /**
     * Observers are bound to this fragment's lifecycle; search pages, association pages, singer
     * and keyword picks all arrive through the shared view model.
     */
    private fun observeViewModel() {
        getViewModel()?.getSearchDataPage()?.observe(this, Observer {
            // Successful non-first pages fall through untouched, which matches load-more being
            // disabled.
            if (it != null && it.success) {
                // 加载第一页的时候需要滑动到顶部
                if (it.firstPage) {
                    KLog.i(TAG, "get first page of search, item size = %d", it.data?.size ?: 0)
                    fragmentSongSelectionSearchBinding.smartRefreshLayout.finishRefresh()
                    // Non-empty data replaces the list and jumps to the top; empty data clears it
                    // so stale results do not remain.
                    if (it.data?.isNotEmpty() == true) {
                        searchAdapter.replaceAll(it.data!!)
                        searchAdapter.notifyDataSetChanged()
                        linearLayoutManager.scrollToPositionWithOffset(0, 0)
                    } else {
                        searchAdapter.clearItems()
                        searchAdapter.notifyDataSetChanged()
                    }
                    fragmentSongSelectionSearchBinding.smartRefreshLayout.finishRefresh(0, true)
                    // 上报曝光和搜索结果
                    fragmentSongSelectionSearchBinding.searchResultRecyclerView.post {
                        lastFirstVisible = -1
                        lastLastVisible = -1
                        reportScrollExposure(false)
                        // Position is 1 when the list has items and 0 when it is empty, e.g. three
                        // results with a singer match report position 1 and matchSinger true.
                        reportSearchResult(if (searchAdapter.itemCount > 0) 1 else 0, it.matchSinger, it.matchMv)
                    }
                }
            } else if (it != null) {
                // A failed first page empties the list and reports position 0 with no match; a
                // failed later page only ends load-more as unsuccessful.
                if (it.firstPage) {
                    searchAdapter.clearItems()
                    searchAdapter.notifyDataSetChanged()
                    fragmentSongSelectionSearchBinding.smartRefreshLayout.finishRefresh(0, false)
                    reportSearchResult(0, false, false)
                } else {
                    fragmentSongSelectionSearchBinding.smartRefreshLayout.finishLoadMore(0, false)
                }
            }
        })
        // Only successful first pages are handled; failures and later pages leave the suggestion
        // list as it is.
        getViewModel()?.getSearchAssociationDataPage()?.observe(this, Observer {
            if (it?.success == true && it?.firstPage == true) {
                KLog.i(TAG, "get first page of search association, item size = %d", it.data?.size ?: 0)
                if (it.data?.isNotEmpty() == true) {
                    associationSearchAdapter.replaceItems(it.data!!)
                    associationSearchAdapter.notifyDataSetChanged()
                    associationLinearLayoutManager.scrollToPositionWithOffset(0, 0)
                }

                // The list is shown only while the search box has focus, or nothing does, and
                // still holds text; a reply that arrives after the user left the box or cleared it
                // hides the list.
                val currentFocus = activity?.currentFocus
                if (currentFocus == null || currentFocus == fragmentSongSelectionSearchBinding.searchEditText) {
                    if (fragmentSongSelectionSearchBinding.searchEditText.text.isNotEmpty()) {
                        fragmentSongSelectionSearchBinding.associationRecyclerView.visibility = View.VISIBLE
                        return@Observer
                    }
                }
                fragmentSongSelectionSearchBinding.associationRecyclerView.visibility = View.GONE
            }
        })

        // Opens the singer MV screen only when the map has a non-empty name and an id of 0 or
        // more; a missing id becomes -1 and is skipped.
        getViewModel()?.getSingerInfoForSearchSingerMvList()?.observe(this, Observer {
            if (it != null) {
                val singerName = it[SINGER_NAME_KEY] ?: ""
                val singerId = it[SINGER_ID_KEY]?.toLong() ?: -1L
                if (singerName.isNotEmpty() && singerId >= 0) {
                    showSingerMvFragment(singerName, singerId)
                }
            }
        })

        // The three association-pick observers share one pattern: hide suggestions, set the search
        // type, put the picked text into the box and search.
        getViewModel()?.getSearchAssociationSearchAllInfo()?.observe(this, Observer {
            if (it != null && it[KEY_WORD_KEY] != null) {
                hideAssociation()
                searchType = "Any"
                singerId = -1
                keyword = it[KEY_WORD_KEY] ?: ""
                // setText fires the text watcher, which posts a new association lookup;
                // performSearch below cancels it through removeCallbacksAndMessages, so the search
                // must come after setText.
                fragmentSongSelectionSearchBinding.searchEditText.setText(keyword)
                fragmentSongSelectionSearchBinding.searchEditText.setSelection(fragmentSongSelectionSearchBinding.searchEditText.text.length)
                performSearch()
            }
        })

        getViewModel()?.getSearchAssociationSearchSingerInfo()?.observe(this, Observer {
            if (it != null && it[SINGER_NAME_KEY] != null && it[SINGER_ID_KEY] != null) {
                hideAssociation()
                searchType = "Singer"
                // Only here does the search carry a singer id; the other entry paths reset it to
                // -1.
                singerId = it[SINGER_ID_KEY]?.toLong() ?: -1
                keyword = it[SINGER_NAME_KEY] ?: ""
                fragmentSongSelectionSearchBinding.searchEditText.setText(keyword)
                fragmentSongSelectionSearchBinding.searchEditText.setSelection(fragmentSongSelectionSearchBinding.searchEditText.text.length)
                performSearch()
            }
        })

        getViewModel()?.getSearchAssociationSearchMvInfo()?.observe(this, Observer {
            if (it != null && it[KEY_WORD_KEY] != null) {
                hideAssociation()
                searchType = "Mv"
                singerId = -1
                keyword = it[KEY_WORD_KEY] ?: ""
                fragmentSongSelectionSearchBinding.searchEditText.setText(keyword)
                fragmentSongSelectionSearchBinding.searchEditText.setSelection(fragmentSongSelectionSearchBinding.searchEditText.text.length)
                performSearch()
            }
        })

        // Hides the singer MV fragment whenever the view model signals MV loading with true.
        getViewModel()?.getSearchMvLoadingLive()?.observe(this, Observer {
            if (it == true) {
                hideSingerMvFragment()
            }
        })
    }

    /**
     * Runs the current keyword, searchType and singerId through the view model, then tidies the
     * UI: keyboard, pending posts, suggestions and history are all put away.
     */
    fun performSearch() {
        // The loading state is set to true only when the empty state is false and the error state
        // is true; otherwise the state flags are left as they are.
        if (getViewModel()?.getSearchEmptyState()?.get() == false) {
            if (getViewModel()?.getSearchErrorState()?.get() == true) {
                getViewModel()?.getSearchLoadingState()?.set(true)
            }
        }
        getViewModel()?.searchByType(keyword, searchType, singerId)
        hideKeyboard()
        // Cancels the debounced association lookup and any pending showKeyboard post, so neither
        // can reappear over the results.
        uiHandler.removeCallbacksAndMessages(null)
        hideAssociation()
        fragmentSongSelectionSearchBinding.historyRecyclerView.visibility = View.GONE
        // The keyword goes into history after the search is started; the history list is already
        // hidden by then.
        historySearchAdapter.addHistoryItem(keyword)
    }

    /**
     * ========================= 数据统计上报部分 =========================
     */
    fun reportScrollExposure(visible: Boolean = true) {
        // Reports only rows that became visible since the last report, comparing the current
        // window with lastFirstVisible..lastLastVisible and then storing the current window.
        val firstVisible = linearLayoutManager.findFirstVisibleItemPosition()
        val lastVisible = linearLayoutManager.findLastVisibleItemPosition()

        // An empty list gives negative positions; the method then returns without changing the
        // remembered range.
        if (lastVisible < firstVisible || firstVisible < 0) return

        val end: Int
        val start: Int

        // A remembered range exists only when both bounds were set by an earlier report.
        if (lastLastVisible >= lastFirstVisible && lastFirstVisible >= 0) {
            if (lastVisible >= lastLastVisible && firstVisible >= lastFirstVisible && lastLastVisible in firstVisible..lastVisible) {
                // Scrolled down with overlap: remembered 0..5 and now 3..8 reports 6..8; an
                // unchanged window 3..8 gives 9..8, which is reported as nothing.
                start = lastLastVisible + 1
                end = lastVisible
            } else if (lastVisible <= lastLastVisible && firstVisible <= lastFirstVisible && lastVisible in lastFirstVisible..lastLastVisible) {
                // Scrolled up with overlap: remembered 6..12 and now 2..9 reports 2..5.
                start = firstVisible
                end = lastFirstVisible - 1
            } else {
                // No overlap, e.g. remembered 0..5 and now 10..15, reports the whole window
                // 10..15.
                start = firstVisible
                end = lastVisible
            }
        } else {
            start = firstVisible
            end = lastVisible
        }

        // Stored before the empty check, so a pass that finds no new rows still records the
        // current window.
        lastLastVisible = lastVisible
        lastFirstVisible = firstVisible

        if (end < start) {
            return
        }

        // Nothing is sent when the adapter returns an empty id string for the range.
        val mvIds = searchAdapter.joinMvIds(start, end)
        if (mvIds.isNotEmpty()) {
            val prop = KtvStatsProperty.buildProperty()
            prop.putString("key3", mvIds)
            prop.putString("key4", "3")
            HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7017", "0101", prop)
        }
    }

    /**
     * Saves the arguments for onResume to repeat, then sends keyword, source and position with
     * match flags.
     */
    fun reportSearchResult(position: Int, matchSinger: Boolean, matchMv: Boolean) {
        resultPosition = position
        this.matchSinger = matchSinger
        this.matchMv = matchMv

        val prop = KtvStatsProperty.buildProperty()
        prop.putString("key3", fromSource.toString())
        prop.putString("key4", keyword)
        prop.putString("key5", position.toString())
        // key6 is "1" if either match flag is set.
        prop.putString("key6", if (matchSinger || matchMv) "1" else "0")

        if (matchSinger || matchMv) {
            // key7 is sent only on a match: "2" when matchSinger is set (even if matchMv is too),
            // "3" when only matchMv is set.
            prop.putString("key7", if (matchSinger) "2" else "3")
        }
        HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7017", "0110", prop)
    }

    /**
     * Acts only on ACTION_DOWN while the search box has focus; a press outside the box, the clear
     * icon and a visible suggestion list closes the keyboard and suggestions.
     */
    fun handleTouchEvent(motionEvent: MotionEvent) {
        val currentFocus = activity?.currentFocus
        if (currentFocus != null && currentFocus == fragmentSongSelectionSearchBinding.searchEditText && motionEvent.action == MotionEvent.ACTION_DOWN) {
            if (isTouchOutsideInput(motionEvent)) {
                hideKeyboard()
                hideAssociation()
            }
        }
    }

    /**
     * Builds each area from its window location and size and tests the event point against it; the
     * clear icon and suggestion list count only while visible.
     */
    private fun isTouchOutsideInput(ev: MotionEvent): Boolean {
        val currentFocus = activity?.currentFocus
        if (currentFocus != null && currentFocus == fragmentSongSelectionSearchBinding.searchEditText) {
            val loc = intArrayOf(0, 0)
            currentFocus.getLocationInWindow(loc)
            val left = loc[0]
            val top = loc[1]
            val bottom = top + (currentFocus as EditText).height
            val right = left + currentFocus.width

            // Comparisons are strict, so a point exactly on an edge counts as outside: a box at
            // left 0 and width 300 treats x = 300 as outside.
            val inputRange = ev.x > left && ev.x < right && ev.y > top && ev.y < bottom

            val clearIconRange = if (fragmentSongSelectionSearchBinding.searchClearImage.visibility == View.VISIBLE) {
                val clearLoc = intArrayOf(0, 0)
                fragmentSongSelectionSearchBinding.searchClearImage.getLocationInWindow(clearLoc)
                val clearLeft = clearLoc[0]
                val clearTop = clearLoc[1]
                val clearBottom = clearTop + fragmentSongSelectionSearchBinding.searchClearImage.height
                val clearRight = clearLeft + fragmentSongSelectionSearchBinding.searchClearImage.width

                ev.x > clearLeft && ev.x < clearRight && ev.y > clearTop && ev.y < clearBottom
            } else {
                false
            }

            val associationRange = if (fragmentSongSelectionSearchBinding.associationRecyclerView.visibility == View.VISIBLE) {
                val associationLoc = intArrayOf(0, 0)
                fragmentSongSelectionSearchBinding.associationRecyclerView.getLocationInWindow(associationLoc)
                val associationLeft = associationLoc[0]
                val associationTop = associationLoc[1]
                val associationBottom = associationTop + fragmentSongSelectionSearchBinding.associationRecyclerView.height
                val associationRight = associationLeft + fragmentSongSelectionSearchBinding.associationRecyclerView.width

                ev.x > associationLeft && ev.x < associationRight && ev.y > associationTop && ev.y < associationBottom
            } else {
                false
            }

            // The touch is outside only when it misses all three areas.
            return !inputRange && !clearIconRange && !associationRange
        }
        // 非键入模式下
        return true
    }

    private fun showKeyboard() {
        // Delayed 300 ms on uiHandler, so any removeCallbacksAndMessages(null) within that window
        // (typing, performSearch) cancels the focus request and the keyboard.
        uiHandler.postDelayed({
            fragmentSongSelectionSearchBinding.searchEditText.requestFocus()
            inputMethodManager?.showSoftInput(fragmentSongSelectionSearchBinding.searchEditText, InputMethodManager.SHOW_IMPLICIT)
        }, 300)
    }

    /**
     * Does nothing unless the search box has focus; clearing focus also makes later association
     * results stay hidden, since that observer checks focus.
     */
    private fun hideKeyboard() {
        val currentFocus = activity?.currentFocus
        if (currentFocus != null && currentFocus == fragmentSongSelectionSearchBinding.searchEditText) {
            inputMethodManager?.hideSoftInputFromWindow((currentFocus as EditText).windowToken, 0)
            fragmentSongSelectionSearchBinding.searchEditText.clearFocus()
        }
    }

    private fun hideAssociation() {
        fragmentSongSelectionSearchBinding.associationRecyclerView.visibility = View.GONE
    }

    /**
     * Driven by the history adapter's item count; onResume reads this visibility to decide whether
     * results are showing.
     */
    private fun updateHistoryVisibility() {
        if (historySearchAdapter.itemCount > 0) {
            fragmentSongSelectionSearchBinding.historyRecyclerView.visibility = View.VISIBLE
        } else {
            fragmentSongSelectionSearchBinding.historyRecyclerView.visibility = View.GONE
        }
    }

    /**
     * ========================= 歌手的MV列表界面管理 =========================
     */
    private fun showSingerMvFragment(singerName: String, singerId: Long) {
        // Reuses a fragment found by tag or creates one, gives it fresh arguments for this singer,
        // and adds it if not yet added or shows it if hidden; an already visible one gets new
        // arguments and no transaction.
        fragmentManager?.let {
            val existingFragment = it.findFragmentByTag(SINGER_MV_FRAGMENT_TAG)
            singerMvFragment = existingFragment as? SongSelectionSearchSingerMvFragment
            singerMvFragment = singerMvFragment
                ?: SongSelectionSearchSingerMvFragment()

            // 参数信息
            val paramBundle = Bundle()
            paramBundle.putString(SINGER_NAME_KEY, singerName)
            paramBundle.putLong(SINGER_ID_KEY, singerId)
            singerMvFragment?.arguments = paramBundle

            singerMvFragment?.let { fragment ->
                if (!fragment.isAdded) {
                    KLog.i(TAG, "initFragment add SearchSingerMvFragment")
                    fragmentManager?.beginTransaction()
                        ?.setCustomAnimations(R.anim.activity_slide_in_from_bottom, R.anim.activity_slide_out_to_bottom)
                        ?.add(R.id.search_container_for_child_fragment, fragment, SINGER_MV_FRAGMENT_TAG)
                        ?.commitAllowingStateLoss()
                } else if (fragment.isHidden) {
                    KLog.i(TAG, "show SearchSingerMvFragment")
                    fragmentManager?.beginTransaction()
                        ?.setCustomAnimations(R.anim.activity_slide_in_from_bottom, R.anim.activity_slide_out_to_bottom)
                        ?.show(fragment)
                        ?.commitAllowingStateLoss()
                }
            }
        }
    }

    /**
     * Returns true only when a fragment found by tag is added and visible and a hide transaction
     * was committed; back handling uses that result to consume the press.
     */
    private fun hideSingerMvFragment(): Boolean {
        fragmentManager?.let {
            val transaction = it.findFragmentByTag(SINGER_MV_FRAGMENT_TAG)
            if (transaction is SongSelectionSearchSingerMvFragment) {
                singerMvFragment =
                    fragmentManager?.findFragmentByTag(SINGER_MV_FRAGMENT_TAG) as? SongSelectionSearchSingerMvFragment

                singerMvFragment?.let { sMvFragment ->
                    if (sMvFragment.isAdded && !sMvFragment.isHidden) {
                        KLog.i(TAG, "hide SearchSingerMvFragment")
                        // commitAllowingStateLoss lets the hide go through even after the host
                        // state has been saved.
                        fragmentManager?.beginTransaction()
                            ?.setCustomAnimations(R.anim.activity_slide_in_from_bottom, R.anim.activity_slide_out_to_bottom)
                            ?.hide(sMvFragment)
                            ?.commitAllowingStateLoss()
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Resolves the view model from the activity on first use and caches it; returns null while
     * detached and before any successful lookup.
     */
    fun getViewModel(): SongSelectionViewModel? {
        val act = activity
        if (viewModel == null && act != null) {
            viewModel = ViewModelProviders.of(act).get(SongSelectionViewModel::class.java)
        }
        return viewModel
    }

    /**
     * True means the press was consumed by hiding the singer MV fragment.
     */
    fun handleBackPressed(): Boolean {
        if (hideSingerMvFragment()) {
            return true
        }
        return false
    }

    /**
     * Same checks and result as hideSingerMvFragment, but the hide runs without the slide
     * animation.
     */
    fun dismissSingerMvFragment(): Boolean {
        fragmentManager?.let {
            val transaction = it.findFragmentByTag(SINGER_MV_FRAGMENT_TAG)
            if (transaction is SongSelectionSearchSingerMvFragment) {
                singerMvFragment =
                    fragmentManager?.findFragmentByTag(SINGER_MV_FRAGMENT_TAG) as? SongSelectionSearchSingerMvFragment

                singerMvFragment?.let { sMvFragment ->
                    if (sMvFragment.isAdded && !sMvFragment.isHidden) {
                        KLog.i(TAG, "hide SearchSingerMvFragment")
                        fragmentManager?.beginTransaction()
                            ?.hide(sMvFragment)
                            ?.commitAllowingStateLoss()
                        return true
                    }
                }
            }
        }
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        searchAdapter.invalidateMvItems()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The getters below expose the private keys to other classes so they build and read the same
     * maps and bundles as the observers here.
     */
    companion object {
        private const val TAG = "SongSelectionSearchFragment"
        private const val SINGER_MV_FRAGMENT_TAG = "SEARCH_SINGER_MV_FRAGMENT"
        private const val SINGER_NAME_KEY = "SINGER_NAME"
        private const val SINGER_ID_KEY = "SINGER_ID"
        private const val KEY_WORD_KEY = "KEY_WORD"
        private const val SEARCH_HISTORY_KEY = "SEARCH_HISTORY"

        fun getTag() = SongSelectionSearchFragment.TAG

        fun getSingerNameKey() = SongSelectionSearchFragment.SINGER_NAME_KEY

        fun getSingerIdKey() = SongSelectionSearchFragment.SINGER_ID_KEY

        fun getKeyWordKey() = SongSelectionSearchFragment.KEY_WORD_KEY

        fun getSearchHistoryKey() = SongSelectionSearchFragment.SEARCH_HISTORY_KEY
    }
}
