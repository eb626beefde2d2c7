/*
 * Runs a search screen with three panels: a popular-tags and history panel shown while the input
 * is empty, a suggestion dropdown that follows typing, and a result list filled after a search is
 * submitted. The view models are bound in onCreate, and their LiveData observers move data into
 * three adapters and switch which panel is visible. The keyword field marks a search that code
 * started, so the text change that search causes does not fetch suggestions again. Scroll-idle and
 * result updates report which result rows are now visible. firstReported and lastReported keep the
 * same rows from being reported twice.
 */
package tv.lorvenor.homeui.search.ui

import tv.athena.util.view.requireView
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.flexbox.FlexboxLayout
import com.tv.lorvenor.hago.api.IHagoAdService
import com.tv.lorvenor.hago.bean.HagoAdConfig
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.athena.util.ActivityHelper
import tv.athena.util.DimensUtils
import tv.athena.util.toast.ToastUtils
import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseFragment
import tv.lorvenor.hago.ui.HagoAdView
import tv.lorvenor.homeui.R
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.homeui.search.api.ApiError
import tv.lorvenor.homeui.search.ui.items.CompleteWordItem
import tv.lorvenor.homeui.search.ui.items.EmptyItem
import tv.lorvenor.homeui.search.ui.items.LenovoAny
import tv.lorvenor.homeui.search.ui.items.LenovoWord
import tv.lorvenor.homeui.search.ui.items.LenovoWordListener
import tv.lorvenor.homeui.search.ui.items.LoadingItem
import tv.lorvenor.homeui.search.ui.items.NetworkErrorItem
import tv.lorvenor.homeui.search.ui.items.SearchItemAdapter
import tv.lorvenor.homeui.search.viewmodel.LenovoIndexWords
import tv.lorvenor.homeui.search.viewmodel.SearchHistoryViewModel
import tv.lorvenor.homeui.search.viewmodel.SearchViewModel
import tv.lorvenor.homeui.search.viewmodel.SearchWord
import tv.lorvenor.homeui.singerlist.SingerListActivity
import tv.lorvenor.homeui.song.item.SongAdapter
import tv.lorvenor.recyclerview.MaxHeightRecyclerView
import tv.lorvenor.widget.text.emptyText

class SearchFragment : LorvenorBaseFragment() {

    /**
     * Set by submitSearch before the input text is rewritten, so the afterTextChanged call that
     * follows skips searchWord and resets this to null. Until it is reset, getCurrentKeyword
     * returns it in preference to the input text.
     */
    private var keyword: String? = null

    private lateinit var mViewModel: SearchViewModel
    private lateinit var mSearchHistoryVM: SearchHistoryViewModel
    /**
     * Looked up in bindViewModels for AD_LOC_SEARCH; stays null when the ad service is absent or
     * returns null, and then the ad view stays hidden and the panel switches leave it untouched.
     */
    private var adLocation: HagoAdConfig.AdLocation? = null

    /**
     * Holds results, or a single loading, empty or network-error item; reportShowResult and
     * reportSearchState read its first item id to tell real results from these.
     */
    private val resultAdapter = SongAdapter()
    /**
     * Cleared and refilled by showLenovoWords each time a fresh suggestion set arrives.
     */
    private val lenovoAdapter = SearchItemAdapter()

    /**
     * Filled only by the history LiveData observer; showPopularWords uses its item count to decide
     * whether the history title, clear button and divider appear.
     */
    private val historyAdapter = SearchItemAdapter()
    // 如果搜索是从外部跳转，不做主动focus
    private var shouldFocus = true

    // 用来记录曝光，刷新只上报一次
    private var firstReported = -1
    /**
     * Bounds of the visible window at the last report pass, both -1 until the first pass; they
     * store the whole window, not just the part that was reported.
     */
    private var lastReported = -1

    /**
     * Every requireView().findViewById call in this class depends on the ids in this layout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observers registered here use the fragment as lifecycle owner, so they deliver only once
        // the fragment is started, which is after onViewCreated has set up the views they touch.
        bindViewModels()

        HiidoReporter.reportEvent("","")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The text watcher must be attached before anything writes to the input, including the
        // intent-driven search at the end of this method.
        setupSearchInput()

        // 信息流广告
        if (adLocation != null) {
            // The ad view is shown only when bindViewModels found an ad location; the service is
            // then asked to show that ad.
            requireView().findViewById<HagoAdView>(R.id.searchHagoAd).visibility = View.VISIBLE
            requireView().findViewById<HagoAdView>(R.id.searchHagoAd).setAdConfig(adLocation!!)
            val service = ServiceLocator.getService(IHagoAdService::class.java)
            if (service != null) {
                service!!.showHagoAd(adLocation!!)
            }
        } else {
            requireView().findViewById<HagoAdView>(R.id.searchHagoAd).visibility = View.GONE
        }

        // clear bar and back btn
        requireView().findViewById<ImageButton>(R.id.clearBtn).setOnClickListener {
            // Runs before the text is cleared, because it reads the current keyword and whether
            // results are present.
            reportSearchState()

            // Clearing the text fires afterTextChanged, which hides the clear button and the
            // dropdown and shows the popular panel. No suggestion fetch follows: the blank word is
            // rejected by searchWord, or a leftover keyword is consumed instead.
            requireView().findViewById<EditText>(R.id.searchInput).setText(String.emptyText())
            requireView().findViewById<EditText>(R.id.searchInput).requestFocus()
            activity?.let {
                ActivityHelper.showSoftInput(it, requireView().findViewById<EditText>(R.id.searchInput))
            }
            requireView().findViewById<TextView>(R.id.bottomFeedback).visibility = View.GONE

        }
        requireView().findViewById<ImageButton>(R.id.navBack).setOnClickListener {
            activity?.finish()
        }
        // result
        requireView().findViewById<RecyclerView>(R.id.searchResult).apply {
            adapter = resultAdapter
            layoutManager = LinearLayoutManager(this@SearchFragment.context)
            // Visible rows are reported only when scrolling stops, not on every scroll step.
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        reportShowResult()
                    }
                }
            })
        }
        // lenovo
        requireView().findViewById<FrameLayout>(R.id.lenovoListContainer).setOnTouchListener { _, _ ->
            // 不处理事件的向下传递
            hideLenovoList()
            false
        }
        // 搜索历史列表
        requireView().findViewById<RecyclerView>(R.id.historyWords).apply {
            adapter = historyAdapter
            layoutManager = LinearLayoutManager(this@SearchFragment.context)
        }
        // 清除搜索历史
        requireView().findViewById<ImageView>(R.id.clearHistory).setOnClickListener {
            // The history is cleared only if the user confirms in the dialog; cancelling just
            // dismisses it.
            val context = context
            if (context == null) {
                KLog.error(TAG, "context is null when clear history")
                return@setOnClickListener
            }
            AlertDialog.Builder(context, R.style.CommonConfirmDialog)
                    .setMessage(R.string.search_clear_history_tip)
                    .setNegativeButton(R.string.personal_mysongs_delete_cancel, DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                    .setPositiveButton(R.string.personal_mysongs_delete_confirm, DialogInterface.OnClickListener { dialog, _ ->
                        mSearchHistoryVM.clearHistoryWords()
                        dialog.dismiss()
                    })
                    .show()

            // This event is sent when the dialog opens, whichever button is then chosen.
            HiidoReporter.reportEvent("","")
        }
        // 跳转到歌手列表
        requireView().findViewById<TextView>(R.id.goSingerList).setOnClickListener {
            startActivity(Intent(activity, SingerListActivity::class.java))
        }

        // The lists and input are set up before readIntentKeyword, because the search it starts
        // writes to the input and fills the result adapter.
        setupLenovoList()
        setupFeedbackLink()
        loadPopularWords()
        loadSearchHistory()

        readIntentKeyword()
    }

    /**
     * Reports result rows that have become visible, skipping rows covered by the previous pass. It
     * returns early when the view is gone, the adapter is empty, or the first item's id is not
     * positive.
     */
    private fun reportShowResult() {
        if (this.view?.findViewById<RecyclerView>(R.id.searchResult) == null) {
            return
        }
        if (resultAdapter.getItemCount() == 0 || resultAdapter.getItemId(0) <= 0) {
            return
        }

        val view = requireView().findViewById<RecyclerView>(R.id.searchResult)
        val layoutManager = view.layoutManager as LinearLayoutManager

        val firstIdx = layoutManager.findFirstVisibleItemPosition()
        val lastIdx = layoutManager.findLastVisibleItemPosition()

        // Guards against the layout manager returning no visible item (negative index) or an
        // inverted range.
        if (lastIdx < firstIdx || firstIdx < 0) {
            return
        }

        var reportStart = firstIdx
        var reportEnd = lastIdx
        // Trimming applies only once an earlier pass has stored a valid range.
        if (lastReported >= firstReported && firstReported >= 0) {
            // 刷新至之前已经曝光过的区域
            if (lastIdx >= lastReported && firstIdx >= firstReported) {
                // Scrolling down: previous range 0..5, now visible 3..9. Since 5 lies in 3..9,
                // reportStart becomes 6, so rows 6..9 are reported with positions "7,8,9,10".
                if (lastReported in firstIdx..lastIdx) {
                    // 更新的item中有已经上报过的，只上报新位置的
                    reportStart = lastReported + 1
                }
            } else if (lastIdx <= lastReported && firstIdx <= firstReported) {
                // Scrolling up: previous range 6..12, now visible 2..8. Since 8 lies in 6..12,
                // reportEnd becomes 5, so only rows 2..5 are reported.
                if (lastIdx in firstReported..lastReported) {
                    // 更新的item中有已经上报过的，只上报新位置的
                    reportEnd = firstReported - 1
                }
            }
        }

        // Stored before the empty check, so a pass that reports nothing still moves the window
        // forward.
        lastReported = lastIdx
        firstReported = firstIdx

        val reportRange = reportStart..reportEnd
        // Empty when the window is unchanged: previous range 3..9, visible 3..9 gives reportStart
        // 10 and reportEnd 9.
        if (reportEnd < reportStart || reportRange.isEmpty()) {
            return
        }

        val ids = resultAdapter.getItemIds(reportRange.toList()).joinToString(",")
        // Positions are sent 1-based, while ids come from the same 0-based adapter indices.
        val positions = reportRange.joinToString(","){"${it+1}"}
        HiidoReporter.reportEvent("7003", "0005", mapOf("key1" to "2", "key2" to ids, "key3" to positions))
    }

    /**
     * Runs a search when the host activity's intent carries a non-empty EXTRA_KEYWORD. The
     * KEY_TYPE extra is expected whenever that keyword is present.
     */
    private fun readIntentKeyword() {
        val args = activity?.intent?.extras ?: return
        val key = args.getString(EXTRA_KEYWORD)
        if (!key.isNullOrEmpty()) {
            // 外部跳转过来直接走搜索逻辑
            shouldFocus = false
            val type = args.getString(KEY_TYPE)!!
            performSearch(key!!, type)
        }
    }

    override fun onPause() {
        super.onPause()

    }

    override fun onStop() {
        super.onStop()

    }

    override fun onDestroy() {
        super.onDestroy()
        resultAdapter.invalidateHomeModels()
    }

    /**
     * Called with a touch event. An ACTION_DOWN outside the top bar drops focus from the input and
     * hides the keyboard. Returning false leaves the event for normal dispatch.
     */
    fun handleTouch(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN && isOutsideTopBar(event)) {
            requireView().findViewById<EditText>(R.id.searchInput).clearFocus()
            ActivityHelper.hideSoftInput(activity, requireView().findViewById<EditText>(R.id.searchInput))
        }
        return false
    }

    /**
     * Compares the event's x and y with the top bar's bounds taken from getLocationInWindow. The
     * bounds are exclusive: a bar at (0,50) sized 1080x120 counts as inside only for 0<x<1080 and
     * 50<y<170, so a touch on its edge counts as outside.
     */
    private fun isOutsideTopBar(event: MotionEvent): Boolean {
        val location = intArrayOf(0, 0)
        requireView().findViewById<RelativeLayout>(R.id.topBar).getLocationInWindow(location)

        val left = location[0];
        val top = location[1];
        val bottom = top + requireView().findViewById<RelativeLayout>(R.id.topBar).height;
        val right = left + requireView().findViewById<RelativeLayout>(R.id.topBar).width;

        return !(event.x > left && event.x < right && event.y > top && event.y < bottom)
    }

    override fun onResume() {
        super.onResume()
        // The input is focused and the keyboard opened after 500 ms only when the input is still
        // empty.
        if (shouldRequestFocus()) {
            requireView().findViewById<EditText>(R.id.searchInput).requestFocus()
            ActivityHelper.showSoftInputDelayed(activity as Activity, requireView().findViewById<EditText>(R.id.searchInput), 500)
        }
        // 重置状态
        shouldFocus = true
    }

    private fun shouldRequestFocus(): Boolean {
        // Also false when the input already has text, so returning to a screen of results does not
        // reopen the keyboard.
        return shouldFocus && activity != null && requireView().findViewById<EditText>(R.id.searchInput).text.isNullOrEmpty()
    }


    private fun bindViewModels() {
        // The ad location must be known before onViewCreated decides whether to show the ad view.
        val service = ServiceLocator.getService(IHagoAdService::class.java)
        if (service != null) {
            adLocation = service.getShowHagoAdInfo(AD_LOC_SEARCH)
        }

        mViewModel = ViewModelProviders.of(this).get(SearchViewModel::class.java)
        mSearchHistoryVM = ViewModelProviders.of(this).get(SearchHistoryViewModel::class.java)

        mViewModel.popularWords.observe(this, Observer<List<String>> { words ->
            if (words != null) {
                addTags(words)
            }
        })
        mViewModel.lenovoWords.observe(this, Observer<LenovoIndexWords> { words ->
            if (words == null) {
                return@Observer
            }
            val lenovoWords = mutableListOf<LenovoWord>()
            val curKeyword = requireView().findViewById<EditText>(R.id.searchInput).text.toString()
            if (curKeyword != words.index) {
                // 输入已变化，丢弃过期的联想结果
                return@Observer
            }
            if (!requireView().findViewById<EditText>(R.id.searchInput).hasFocus()) {
                KLog.warn(TAG, "has no focus")
                return@Observer
            }

            for (word in words.keywords) {
                lenovoWords.add(word.getLenovoWord(curKeyword))
            }
            showLenovoWords(lenovoWords, curKeyword)
        })
        mViewModel.searchItems.observe(this, Observer<List<SearchItemAdapter.AdapterItem>> { items ->
            hidePopularWords()
            if (items == null) {
                return@Observer
            }
            // Zero items, or one lone empty or loading item, counts as no results, and the
            // feedback link stays hidden.
            if (items.size == 0 || (items.size == 1 && (items[0] is EmptyItem || items[0] is LoadingItem))) {
                // 空态不显示feedback
                requireView().findViewById<TextView>(R.id.bottomFeedback).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.bottomFeedback).visibility = View.VISIBLE
            }
            resultAdapter.setItems(items.toMutableList())
            // The search key comes from getCurrentKeyword, which prefers the submitted keyword
            // over the input text.
            resultAdapter.setSearchKey(getCurrentKeyword())
            resultAdapter.notifyDataSetChanged()
            // The timer starts on every update except a lone loading item. The report is posted so
            // that it runs after the list has laid out the new items and the visible positions are
            // valid.
            if (items.size != 1 || items[0] !is LoadingItem) {
                // 第一次loading时不计入时长
                HiidoReporter.startCountTime("7005", "0019")
                requireView().findViewById<RecyclerView>(R.id.searchResult).post { reportShowResult() }
            }
        })

        mSearchHistoryVM.historyWordsLiveData.observe(this, Observer<List<SearchItemAdapter.AdapterItem>> { items ->
            if (items == null) {
                return@Observer
            }
            historyAdapter.setItems(items.toMutableList())
            historyAdapter.notifyDataSetChanged()
            if (items.isEmpty()) {
                // 没记录时隐藏titls和清除按钮
                requireView().findViewById<TextView>(R.id.historyTitle).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.clearHistory).visibility = View.GONE
                requireView().findViewById<View>(R.id.historyLine).visibility = View.GONE
            } else {
                // The title, clear button and divider appear only while the history list itself is
                // visible, that is, on the popular panel and not over results.
                if (requireView().findViewById<RecyclerView>(R.id.historyWords).visibility == View.VISIBLE) {
                    requireView().findViewById<TextView>(R.id.historyTitle).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.clearHistory).visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.historyLine).visibility = View.VISIBLE
                }
            }
        })
        mSearchHistoryVM.searchWordLiveData.observe(this, Observer<SearchWord> { searchWord ->
            if (searchWord == null) return@Observer
            // Each emitted history word runs a full search with its stored type, the same path a
            // tag click takes.
            performSearch(searchWord.keyword, searchWord.type)

            HiidoReporter.reportEvent("7005", "0023", mapOf("key1" to searchWord.keyword))
        })
        mViewModel.failure.observe(this, Observer<ApiError> { error ->
            val context = context
            if (error != null && context != null) {
                // A toast appears only when the error gives a non-empty message for this context.
                if (!error.getErrorMessage(context).isNullOrEmpty()) {
                    ToastUtils.showText(error.getErrorMessage(context))
                }
                // For this error code the results are replaced by a single network-error item. Its
                // click runs mNetworkClick, and the search key is cleared.
                if (error.code == 100) {
                    resultAdapter.setItems(mutableListOf<SearchItemAdapter.AdapterItem>(NetworkErrorItem(mNetworkClick)))
                    resultAdapter.setSearchKey(String.emptyText())
                    resultAdapter.notifyDataSetChanged()
                }
            }
        })
    }

    /**
     * Makes the part of the feedback tip after its '?' clickable. A click opens the feedback route
     * with the input text as songName and reports the current keyword.
     */
    private fun setupFeedbackLink() {
        val feedBackTip = getString(R.string.search_feedback_remind)
        val feedback = SpannableString(feedBackTip)
        var start = feedback.indexOf("?")
        if (start == -1) {
            start = feedback.indexOf("")
        }
        feedback.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                ARouter.getInstance().build("/Feedback/FeedbackSongActivity")
                        .withString("songName", requireView().findViewById<EditText>(R.id.searchInput).text.toString())
                        .navigation(activity)
                HiidoReporter.reportEvent("7005", "0022", mapOf("key1" to getCurrentKeyword(), "key2" to "1"))
            }

            // The link is drawn in a fixed colour without the default underline.
            override fun updateDrawState(ds: TextPaint?) {
                super.updateDrawState(ds)
                ds?.let {
                    it.color = Color.parseColor("#FFFF4A00")
                    it.isUnderlineText = false
                }
            }
        }, start + 1, feedback.length, 0)

        // LinkMovementMethod is what passes taps on the TextView to the ClickableSpan; without it
        // the span would not respond.
        requireView().findViewById<TextView>(R.id.bottomFeedback).movementMethod = LinkMovementMethod.getInstance()
        requireView().findViewById<TextView>(R.id.bottomFeedback).text = feedback
    }


    private fun setupLenovoList() {
        if (context != null) {
            // 300 dp is converted to pixels for the current display; the cap is skipped when there
            // is no context.
            requireView().findViewById<MaxHeightRecyclerView>(R.id.lenovoList).setMaxHeight(DimensUtils.dip2px(300f, context!!).toInt())
        }
        requireView().findViewById<MaxHeightRecyclerView>(R.id.lenovoList).apply {
            adapter = lenovoAdapter
            layoutManager = LinearLayoutManager(this@SearchFragment.context)
        }
    }

    // 搜索框
    private fun setupSearchInput() {
        // Empty text hides the clear button and brings back the popular panel. Every change hides
        // the dropdown. The change then either starts a suggestion fetch or, when keyword is set,
        // only consumes it.
        requireView().findViewById<EditText>(R.id.searchInput).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // 是否显示清除按钮
                if (s.isNullOrEmpty()) {
                    requireView().findViewById<ImageButton>(R.id.clearBtn).visibility = View.GONE
                    showPopularWords()
                } else {
                    requireView().findViewById<ImageButton>(R.id.clearBtn).visibility = View.VISIBLE
                }
                // 隐藏联想词列表
                hideLenovoList()
                // 开始搜索联想词
                // 如果主动搜索keyword后触发的afterTextChanged,则啥也不做
                if (keyword == null) {
                    searchWord(s.toString())
                } else {
                    keyword = null
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
        // Any editor action submits the current text; returning true consumes the action.
        requireView().findViewById<EditText>(R.id.searchInput).setOnEditorActionListener { textView, _, _ ->
            submitSearch(textView.text.toString())
            true
        }
        // Regaining focus fetches suggestions again for the existing text, so tapping back into a
        // filled input brings the dropdown back.
        requireView().findViewById<EditText>(R.id.searchInput).setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                searchWord(requireView().findViewById<EditText>(R.id.searchInput).text.toString())
            }
        }
    }

    private fun loadPopularWords() {
        mViewModel.getPopularWords()
    }

    /**
     * Blank or whitespace-only input fetches nothing and sends no event.
     */
    private fun searchWord(word: String) {
        if (word.isBlank()) {
            KLog.info(TAG, "blank word %s", word)
            return
        }
        mViewModel.getLenovoWords(word)
        HiidoReporter.reportEvent("7005", "0016", mapOf("key1" to word))
    }

    /**
     * Results are always fetched, but the word is added to history only when type is non-empty.
     */
    private fun searchAndRecord(word: String, type: String, uid: Long) {
        mViewModel.getSearchResult(word, type, uid)
        if (type != "") {
            mSearchHistoryVM.updateRecentWords(word, type, uid)
        }
    }

    private fun loadSearchHistory() {
        mSearchHistoryVM.getHistoryWords()
    }

    /**
     * Rebuilds every tag view. Visibility is adjusted only while the result list is gone, so tags
     * arriving during a search do not cover the results.
     */
    private fun addTags(tags: List<String>) {
        KLog.info(TAG, "addTags tags${tags.size}")
        requireView().findViewById<FlexboxLayout>(R.id.tagsContainer).removeAllViews()
        for (tag in tags) {
            val view = createTagView(tag)
            requireView().findViewById<FlexboxLayout>(R.id.tagsContainer).addView(view)
        }

        if (requireView().findViewById<RecyclerView>(R.id.searchResult).visibility == View.GONE) {
            // 只在list页面下控制热门搜索的消失
            if (requireView().findViewById<FlexboxLayout>(R.id.tagsContainer).childCount > 0) {
                requireView().findViewById<TextView>(R.id.popularTitle).visibility = View.VISIBLE
                requireView().findViewById<FlexboxLayout>(R.id.tagsContainer).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.popularTitle).visibility = View.GONE
                requireView().findViewById<FlexboxLayout>(R.id.tagsContainer).visibility = View.GONE
            }
        }
    }

    /**
     * Padding is 7 dp vertically and 9 dp horizontally, converted to pixels. Clicking a tag
     * searches with the default type "Any".
     */
    private fun createTagView(word: String): TextView {
        val item = TextView(context)
        item.text = word

        val verticalPadding = DimensUtils.dip2px(7f, context).toInt()
        val horizontalPadding = DimensUtils.dip2px(9f, context).toInt()
        item.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        item.setTextColor(resources.getColor(R.color.search_tag_txt))
        item.background = resources.getDrawable(R.drawable.search_tag_bg)

        item.setOnClickListener {
            performSearch(word)

            HiidoReporter.reportEvent("7005", "0015", mapOf("key1" to word))
        }
        return item
    }

    /**
     * submitSearch runs first so that keyword is already set when setText fires the watcher. That
     * stops the written word from fetching suggestions again. With an empty type the input is
     * cleared instead, and the watcher sees empty text and shows the popular panel.
     */
    private fun performSearch(keyword: String, type: String = "Any", uid: Long = 0) {
        submitSearch(keyword, type, uid)
        if (type == "") {
            requireView().findViewById<EditText>(R.id.searchInput).setText(String.emptyText())
        } else {
            requireView().findViewById<EditText>(R.id.searchInput).setText(keyword)
            // Places the cursor after the written word.
            requireView().findViewById<EditText>(R.id.searchInput).setSelection(keyword.length)
        }
    }

    /**
     * Returns the submitted keyword if one is pending. Otherwise it returns the input text, or the
     * empty text when the view is gone.
     */
    private fun getCurrentKeyword(): String {
        var word = keyword
        if (view?.findViewById<EditText>(R.id.searchInput) == null) {
            return word ?: String.emptyText()
        }
        return word ?: requireView().findViewById<EditText>(R.id.searchInput).text.toString()
    }

    /**
     * Does nothing when the fragment has no activity or the word is empty. Clearing focus has no
     * side effect here, because the focus listener acts only on gaining focus.
     */
    private fun submitSearch(word: String, type: String = "Any", uid: Long = 0) {
        KLog.info(TAG, "onSubmitSearch keyword:$word,type:${type}$uid")
        val activity = activity ?: return
        if (word.isNullOrEmpty()) {
            return
        }
        // Must be set before searchAndRecord, whose results feed setSearchKey through
        // getCurrentKeyword.
        keyword = word // 主动搜索,等文字变化不回调输入联想
        // 结束输入收起键盘
        requireView().findViewById<EditText>(R.id.searchInput).clearFocus()
        ActivityHelper.hideActivitySoftInput(activity)
        hideLenovoList()
        // 开始搜索
        searchAndRecord(word, type, uid)
        onSearchSettled()
    }

    /**
     * Switches to the result panel: the tags, singer link and all history views are hidden and the
     * result list is shown. The ad view is hidden only when an ad location exists.
     */
    private fun hidePopularWords() {
        KLog.info(TAG, "hidePopularWords")
        requireView().findViewById<TextView>(R.id.popularTitle).visibility = View.GONE
        requireView().findViewById<FlexboxLayout>(R.id.tagsContainer).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.goSingerList).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.historyWords).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.historyTitle).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.clearHistory).visibility = View.GONE
        requireView().findViewById<View>(R.id.historyLine).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.searchResult).visibility = View.VISIBLE
        if (adLocation != null) {
            requireView().findViewById<HagoAdView>(R.id.searchHagoAd).visibility = View.GONE
        }
    }

    /**
     * Reverses hidePopularWords. The history title, clear button and divider come back only when
     * history has items.
     */
    private fun showPopularWords() {
        KLog.info(TAG, "showPopularWords")
        requireView().findViewById<TextView>(R.id.popularTitle).visibility = View.VISIBLE
        requireView().findViewById<FlexboxLayout>(R.id.tagsContainer).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.goSingerList).visibility = View.VISIBLE

        requireView().findViewById<RecyclerView>(R.id.historyWords).visibility = View.VISIBLE
        if (historyAdapter.getItemCount() > 0) {
            requireView().findViewById<TextView>(R.id.historyTitle).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.clearHistory).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.historyLine).visibility = View.VISIBLE
        }
        requireView().findViewById<RecyclerView>(R.id.searchResult).visibility = View.GONE
        onSearchSettled()
        if (adLocation != null) {
            requireView().findViewById<HagoAdView>(R.id.searchHagoAd).visibility = View.VISIBLE
        }
    }

    /**
     * Counts as a successful search when the first result id is zero or more. This closes the
     * timer started in the searchItems observer and sends the keyword with the outcome.
     */
    private fun reportSearchState() {
        // 上报搜索企图
        val isSearch = resultAdapter.getItemCount() > 0 && resultAdapter.getItemId(0) >= 0
        val success = if (isSearch) "1" else "0"
        HiidoReporter.endCountTime("7005", "0019", "key3", mapOf("key1" to getCurrentKeyword(), "key2" to success))
    }

    override fun onDestroyView() {
        // Runs before super so that the input is still reachable for getCurrentKeyword.
        reportSearchState()
        super.onDestroyView()
    }

    /**
     * A single listener shared by every suggestion row. A click hides the dropdown and searches
     * with the row's value, type string and ID, so the search may be recorded in history.
     */
    private val mLenovoClick by lazy {
        object : LenovoWordListener {
            override fun onItemClick(word: LenovoWord, position: Int) {
                requireView().findViewById<FrameLayout>(R.id.lenovoListContainer).visibility = View.GONE
                performSearch(word.value, word.typeStr, word.ID)

                HiidoReporter.reportEvent("7005", "0017", mapOf("key1" to word.value, "key2" to position.toString(), "key3" to word.type.toString()))
            }
        }
    }

    /**
     * The first row is always the typed text itself, wrapped in LenovoAny. The fetched suggestions
     * follow it, and the container is shown whenever the adapter has rows.
     */
    private fun showLenovoWords(words: List<LenovoWord>, currentWord: String) {
        if (currentWord.isBlank()) {
            // 字符串为空,不展示联想词列表
            return
        }
        lenovoAdapter.clearItems()
        lenovoAdapter.addItem(CompleteWordItem(LenovoAny(currentWord), mLenovoClick))
        if (words.size > 0) {
            for (word in words) {
                lenovoAdapter.addItem(CompleteWordItem(word, mLenovoClick))
            }
        }
        lenovoAdapter.notifyDataSetChanged()

        if (lenovoAdapter.getItemCount() > 0) {
            requireView().findViewById<FrameLayout>(R.id.lenovoListContainer).visibility = View.VISIBLE
        } else {
            requireView().findViewById<FrameLayout>(R.id.lenovoListContainer).visibility = View.GONE
        }
    }

    private fun hideLenovoList() {
        requireView().findViewById<FrameLayout>(R.id.lenovoListContainer).visibility = View.GONE
    }

    private fun onSearchSettled() {
    }

    private val mNetworkClick by lazy {
        // Finishes the search activity and opens the home route on SONGLIST_TAB_ID; nothing
        // happens when the fragment is detached.
        View.OnClickListener {
            activity?.let {
                it.finish()
                ARouter.getInstance().build("/home/HomeActivity").withInt("TAB_ID_TARGET", SONGLIST_TAB_ID).navigation()
            }
        }
    }

    companion object {
        /**
         * EXTRA_KEYWORD and KEY_TYPE are the intent extras read by readIntentKeyword;
         * AD_LOC_SEARCH is the location passed to the ad service in bindViewModels.
         */
        val AD_LOC_SEARCH = 2
        val EXTRA_KEYWORD = "key"
        val KEY_TYPE = "type"
        private val TAG = "SearchFragment"
        private val SONGLIST_TAB_ID = 72
    }
}
