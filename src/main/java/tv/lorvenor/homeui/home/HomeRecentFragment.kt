/*
 * Shows the recent list of accompaniment rows in a RecyclerView and keeps it in step with an
 * activity-scoped LorvenorHomeViewModel, whose recentSongs LiveData results replace, prepend or
 * append rows, with load-more paging through the smart refresh layout. onViewCreated must call
 * observeViewModel, setupViews and setupPlayProgressListener in that order: the view model comes
 * first, then the adapter and layout manager that every observer and handler uses, then the player
 * progress listener, which onDestroyView unregisters. Player progress and state callbacks, plus
 * the annotated download and caching event methods, update rows that are matched by accompaniment
 * id. Visibility changes and scrolling send Hiido statistics: how long the tab was visible, and
 * which rows newly came into view.
 */
package tv.lorvenor.homeui.home

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.LinearSmoothScroller
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.obj.Property

import tv.athena.annotations.RuntimeMethodAnnotation
import tv.athena.auth.api.AccountManager
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.athena.util.prefs.SharedPrefsCache
import tv.lorvenor.basesdk.kpi.ISongDownloadService
import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseFragment
import tv.lorvenor.homeui.R
import tv.lorvenor.homeui.api.IMusicPlayerService
import tv.lorvenor.homeui.api.OnProgressListener
import tv.lorvenor.homeui.api.PlayProgress
import tv.lorvenor.homeui.binding2.FragmentHomeRecentBinding
import tv.lorvenor.homeui.home.recyclerviewadapter.HomeRecentRecyclerViewAdapter
import tv.lorvenor.homeui.home.viewmodel.LorvenorHomeViewModel
import tv.lorvenor.homeui.home.viewpageradapter.TopScrollable
import tv.lorvenor.homeui.musicplayer.MusicPlayerConfig
import tv.lorvenor.homeui.musicplayer.event.SourceState

/**
 * scrollToTop fulfils TopScrollable and needs both linearLayoutManager and smoothScroller, so it
 * is usable only after onViewCreated has run.
 */
class HomeRecentFragment : LorvenorBaseFragment(), TopScrollable {

    /**
     * Fetched with ViewModelProviders.of(activity), so it is the instance held by the host
     * activity rather than one owned by this fragment; setUserVisibleHint and onDestroy check
     * isInitialized because they can run before onViewCreated.
     */
    lateinit var lorvenorHomeViewModel: LorvenorHomeViewModel

    lateinit var fragmentHomeRecentBinding: FragmentHomeRecentBinding

    /**
     * Created in setupViews; the LiveData observers and the annotated event methods use it without
     * an isInitialized check, so they depend on setupViews having run.
     */
    lateinit var homeRecentRecyclerViewAdapter: HomeRecentRecyclerViewAdapter

    lateinit var linearLayoutManager: LinearLayoutManager

    /**
     * Created in setupPlayProgressListener; it snaps its target to the top of the list and is
     * reused by every scrollToTop call.
     */
    lateinit var smoothScroller: RecyclerView.SmoothScroller

    /**
     * Kept in a field so that onDestroyView unregisters the same instance that
     * setupPlayProgressListener registered.
     */
    lateinit var playMusicProgressListener: OnProgressListener

    /**
     * Holds the most recent setUserVisibleHint value; the first-page branch of the recentSongs
     * observer reports visible rows only while it is true.
     */
    private var isUserVisible = false
    /**
     * With lastLastPosition, this is the header-adjusted range from the previous
     * reportVisibleItems call; NO_POSITION (-1) means no earlier range, so the first report covers
     * the whole visible range.
     */
    private var lastFirstPosition = RecyclerView.NO_POSITION
    private var lastLastPosition = RecyclerView.NO_POSITION

    /**
     * Nullable because onDestroy drops all pending callbacks and then clears it; any later
     * postDelayed through ?. is skipped.
     */
    var mainHandler: Handler? = Handler(Looper.getMainLooper())

    /**
     * @Description 保存页面状态
     * @param outState
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        inflateBinding(inflater, container)
        return fragmentHomeRecentBinding.root
    }

    private fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?) {
        // attachToParent is false because the fragment framework adds the returned root to the
        // container itself.
        fragmentHomeRecentBinding = FragmentHomeRecentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This call must run before setupViews, because setupViews reads lorvenorHomeViewModel. The
        // observers it registers run only once the fragment is at least STARTED, and by then
        // setupViews has created the adapter.
        observeViewModel()
        setupViews()
        // Runs last: the progress listener it registers reads homeRecentRecyclerViewAdapter, which
        // setupViews has already created.
        setupPlayProgressListener()
    }

    fun isUserVisible() : Boolean {
        return isUserVisible
    }

    /**
     * When the tab becomes visible, this sets recentTabState to true (which drives the guide
     * observer), reports visible rows and starts the visibility timer. When it is hidden, it sets
     * recentTabState to false and reports the elapsed whole seconds.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        isUserVisible = isVisibleToUser
        if (isVisibleToUser) { // this fragment is visible for user
            if (::lorvenorHomeViewModel.isInitialized) {
                lorvenorHomeViewModel.recentTabState.value = true
                // Rows are reported only when the layout manager and the adapter also exist,
                // because reportVisibleItems uses both.
                if (::linearLayoutManager.isInitialized && ::homeRecentRecyclerViewAdapter.isInitialized && ::lorvenorHomeViewModel.isInitialized) {
                    reportVisibleItems()
                }
            } else {
                // view model not ready yet, report after a delay
                mainHandler?.postDelayed({
                    // The delayed check runs once; if the fields are still uninitialized after 500
                    // ms, no report is sent for this visible period.
                    if (::linearLayoutManager.isInitialized && ::homeRecentRecyclerViewAdapter.isInitialized && ::lorvenorHomeViewModel.isInitialized) {
                        reportVisibleItems()
                    }
                }, 500L)
            }
            // visible
            visibleStartTime = System.currentTimeMillis()
            // visibleStartTime lives in the companion object, so every instance of this fragment
            // shares one timer.
            var property = Property()
            HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7004",
                    "0009", property)
        } else { // this fragment is invisible for user
            if (::lorvenorHomeViewModel.isInitialized) {
                lorvenorHomeViewModel.recentTabState.value = false
            }
            // invisible
            visibleEndTime = System.currentTimeMillis()
            // The check, together with the reset to 0 below, makes sure each visible period is
            // reported once, whether it ends by hiding or by onDestroy.
            if (visibleStartTime > 0L) {
                var property = Property()
                // Integer division gives whole seconds: a start at 10000 ms and an end at 13700 ms
                // gives 3700 / 1000 = 3, sent as "3".
                property.putString("key1", (((visibleEndTime - visibleStartTime) / 1000).toInt()).toString())
                HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7004",
                        "0010", property)
                visibleStartTime = 0L
            }
        }
    }

    /**
     * Repeats the hidden-tab duration report for a fragment destroyed while still visible, then
     * stops the handler.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (::homeRecentRecyclerViewAdapter.isInitialized) {
            homeRecentRecyclerViewAdapter.invalidateAll()
        }

        if (::lorvenorHomeViewModel.isInitialized) {
            lorvenorHomeViewModel.recentTabState.value = false
        }
        visibleEndTime = System.currentTimeMillis()
        if (visibleStartTime > 0L) {
            var property = Property()
            property.putString("key1", (((visibleEndTime - visibleStartTime) / 1000).toInt()).toString())
            HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7004",
                    "0010", property)
            visibleStartTime = 0L
        }

        // Removes the pending 500 ms report retry and the 800 ms guide retry so that neither runs
        // after destruction; setting the field to null turns later posts into no-ops.
        mainHandler?.removeCallbacksAndMessages(null)
        mainHandler = null
    }

    /**
     * @Description 初始化页面控件、创建页面的业务细节
     */
    private fun setupViews() {
        // Gives the layout's binding expressions the same view model instance that the observers
        // update, such as recentEmptyVisible.
        fragmentHomeRecentBinding.viewModel = lorvenorHomeViewModel

        // setup recyclerview and adapter
        homeRecentRecyclerViewAdapter = HomeRecentRecyclerViewAdapter(lorvenorHomeViewModel)
        // The adapter receives the same view model, so the adapter and this fragment share its
        // LiveData and observable fields.
        fragmentHomeRecentBinding.recyclerView.adapter = homeRecentRecyclerViewAdapter

        linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        fragmentHomeRecentBinding.recyclerView.layoutManager = linearLayoutManager
        fragmentHomeRecentBinding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
           override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // isScrollDown is true only here; in that case reportVisibleItems may skip the ad
                // report, and it reports only the rows that are newly exposed.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportVisibleItems(true)
                }
            }
        })

        // Pull-to-refresh is turned off, and its listener finishes at once if it ever fires.
        // Load-more calls requestRecent, and the page that results arrives through the non-refresh
        // branch of the recentSongs observer.
        fragmentHomeRecentBinding.smartRefreshLayout.setEnableRefresh(false)

        // setup pull to refresh listener
        fragmentHomeRecentBinding.smartRefreshLayout.setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener { refreshLayout ->
            fragmentHomeRecentBinding.smartRefreshLayout.finishRefresh(0, true)
        })

        // setup load more listener
        fragmentHomeRecentBinding.smartRefreshLayout.setOnLoadMoreListener(com.scwang.smartrefresh.layout.listener.OnLoadMoreListener { refreshLayout ->
            lorvenorHomeViewModel.requestRecent()
        })
    }

    /**
     * @Description 观察ViewModel的LiveData
     */
    private fun observeViewModel() {
        // update recent songs
        lorvenorHomeViewModel = ViewModelProviders.of(activity!!).get(LorvenorHomeViewModel::class.java)
        // Each non-null result is handled in exactly one way: fromSearch prepends rows, refresh
        // replaces the list, any other success appends a page, and a failure ends the pending
        // refresh or load-more with success set to false.
        lorvenorHomeViewModel.recentSongs().observe(viewLifecycleOwner, Observer { it ->
            if (it != null) {
                if (it.success) { // request succeeded
                    if (it.fromSearch) { // 搜索到的新歌添加到列表头部
                        if (it.items != null) {
                            // Search results go in after adapter position 0, so for 3 items the
                            // inserted range is positions 1 to 3.
                            homeRecentRecyclerViewAdapter.prependAll(it.items!!)
                            homeRecentRecyclerViewAdapter.notifyItemRangeInserted(1, it.items?.size
                                    ?: 0)
                        }
                    } else if (it.refresh) { // this is a response for the first page
                        KLog.info("HomeRecentFragment", "HomeRecentFragment get first page of song list, item size = %d", it.items?.size
                                ?: 0)
                        // Re-enables load-more after an earlier page set noMore, since this is a
                        // new first page.
                        fragmentHomeRecentBinding.smartRefreshLayout.resetNoMoreData()

                        // A null or empty first page clears the old rows in the adapter and shows
                        // the empty view.
                        if (!it.items.isNullOrEmpty()) {
                            homeRecentRecyclerViewAdapter.clearAll()
                            homeRecentRecyclerViewAdapter.addAll(it.items!!)
                            homeRecentRecyclerViewAdapter.notifyDataSetChanged()
                            lorvenorHomeViewModel.recentEmptyVisible.set(false)
                        } else {
                            homeRecentRecyclerViewAdapter.clearAll()
                            homeRecentRecyclerViewAdapter.notifyDataSetChanged()
                            lorvenorHomeViewModel.recentEmptyVisible.set(true)
                        }

                        // A delay of 0 and success true close the refresh indicator at once.
                        fragmentHomeRecentBinding.smartRefreshLayout.finishRefresh(0, true)

                        if (it.noMore) {
                            fragmentHomeRecentBinding.smartRefreshLayout.setNoMoreData(true)
                            KLog.info("HomeRecentFragment", "HomeRecentFragment no more data")
                        }

                        // These branches only log; the empty view itself is driven by
                        // recentEmptyVisible above.
                        if (it.items?.size ?: 0 > 0) {
                            KLog.info("HomeRecentFragment", "HomeRecentFragment hideNoDataUi()")
                        } else {
                            KLog.info("HomeRecentFragment", "HomeRecentFragment showNoDataUi()")
                        }

                        if (this.isUserVisible()) {
                            // Posted so the report runs after RecyclerView lays out the new rows;
                            // an immediate call would read visible positions from the old layout.
                            fragmentHomeRecentBinding.recyclerView.post { reportVisibleItems() }
                        }
                    } else {
                        KLog.info("HomeRecentFragment", "HomeRecentFragment get none-first page of recordInfo list, item size = %d", it.items?.size
                                ?: 0)
                        if (it.items != null) {
                            // Taken before addAll, so the new rows are notified from the old end:
                            // with itemCount 21 and 10 new items, positions 21 to 30 are inserted.
                            val originalSize = homeRecentRecyclerViewAdapter.itemCount
                            homeRecentRecyclerViewAdapter.addAll(it.items!!)
                            homeRecentRecyclerViewAdapter.notifyItemRangeInserted(originalSize, it.items?.size
                                    ?: 0)
                        }

                        if (it.noMore) {
                            // noMore ends the load-more indicator and marks the list as exhausted,
                            // so no further load-more is triggered.
                            fragmentHomeRecentBinding.smartRefreshLayout.finishLoadMoreWithNoMoreData()
                            KLog.info("HomeRecentFragment", "HomeRecentFragment no more data")
                        } else {
                            fragmentHomeRecentBinding.smartRefreshLayout.finishLoadMore(0, true)
                        }
                    }
                } else { // request failed
                    if (it.refresh) {
                        // The failure flag is passed to whichever indicator matches the kind of
                        // request, refresh or load-more.
                        fragmentHomeRecentBinding.smartRefreshLayout.finishRefresh(0, false)
                    } else {
                        fragmentHomeRecentBinding.smartRefreshLayout.finishLoadMore(0, false)
                    }
                }
            }
        })
        lorvenorHomeViewModel.resetRecent()


        // Leaving edit mode clears the selection and shows the header and ad again. Entering it
        // blocks delete and more clicks, hides them and pauses playback.
        lorvenorHomeViewModel.recentEditMode.observe(viewLifecycleOwner, Observer { editMode ->
            if (editMode == false) {
                // Leaving edit mode restores the adapter state and undoes the click blocking set on
                // entry.
                homeRecentRecyclerViewAdapter.clearSelection()
                homeRecentRecyclerViewAdapter.setEditMode(false)
                homeRecentRecyclerViewAdapter.setHeaderAndAdVisible(true)
            } else if (editMode == true) {
                // Read before setHeaderAndAdVisible(false) changes the layout. If the first
                // visible position is 3, for example, mySongClick is set to true; at 5 or more it
                // is left unchanged.
                val firstPos = this@HomeRecentFragment.linearLayoutManager.findFirstVisibleItemPosition()
                // 拦截删除点击事件和更多点击事件
                homeRecentRecyclerViewAdapter.setEditMode(true)
                homeRecentRecyclerViewAdapter.setHeaderAndAdVisible(false)
                if (firstPos < 5) {
                    lorvenorHomeViewModel.mySongClick.value = true
                }

                // getService may return null, in which case nothing is paused.
                ServiceLocator.getService(IMusicPlayerService::class.java)?.pause()
            }

        })

        lorvenorHomeViewModel.moreClick.observe(viewLifecycleOwner, Observer { moreClick ->
            if (moreClick != null) {
                // Any non-null emission toggles the selection, whatever value it carries.
                homeRecentRecyclerViewAdapter.toggleSelectAll()
            }
        })

        // When every accompaniment is selected, the label shows the cancel string; otherwise it
        // shows select-all. With 8 accompaniments, a count of 8 gives cancel and 7 gives
        // select-all. A value is written only when it differs, so observers of selectAllText are
        // not sent a repeat.
        lorvenorHomeViewModel.selectedCount.observe(viewLifecycleOwner, Observer { position ->
            if (!homeRecentRecyclerViewAdapter.isAccompanimentListEmpty()) {
                val lastPos = homeRecentRecyclerViewAdapter.accompanimentCount()
                val pos = position ?: 0
                if (pos is Int && lastPos == pos && lorvenorHomeViewModel.selectAllText.value != "CANCEL") {
                    if (lorvenorHomeViewModel.selectAllText.value != resources.getString(R.string.download_delete_select_cancel)) {
                        lorvenorHomeViewModel.selectAllText.value = resources.getString(R.string.download_delete_select_cancel)
                    }
                    return@Observer
                }
            }
            if (lorvenorHomeViewModel.selectAllText.value != resources.getString(R.string.download_delete_select_all)) {
                lorvenorHomeViewModel.selectAllText.value = resources.getString(R.string.download_delete_select_all)
            }


        })

        lorvenorHomeViewModel.messageClicked.observe(viewLifecycleOwner, Observer { guide ->
            if (guide == true) {
                // activity!! throws if the fragment is detached when messageClicked becomes true.
                homeRecentRecyclerViewAdapter.showConfirmDelete(activity!!)
            }

        })

        // Shows the one-time guide overlay while the pref flag RECENT_HINT_NEED_GUIDE (default
        // true) is set and the host is LorvenorHomeActivity. Tapping the overlay hides it and
        // stores false, so later visits skip it.
        lorvenorHomeViewModel.recentTabState.observe(viewLifecycleOwner, Observer { value ->
            // 我唱的页面做引导
            if (value == true) {
                val cache = SharedPrefsCache.getInstance()
                if (cache != null && cache.getBoolean("RECENT_HINT_NEED_GUIDE", true) && activity != null && activity is LorvenorHomeActivity) {
                    val rightMargin: Int = (activity as LorvenorHomeActivity).getLastTabCenterX()
                    // A center x of 10 or less is taken to mean the tab is not laid out yet. A
                    // value of 540 puts the arrow at translationX 530.
                    if (rightMargin > 10) {
                        fragmentHomeRecentBinding.headerBinding.root.visibility = View.VISIBLE
                        fragmentHomeRecentBinding.headerBinding.root.setOnClickListener {
                            fragmentHomeRecentBinding.headerBinding.root.visibility = View.GONE
                            SharedPrefsCache.getInstance()?.apply {
                                this.putBoolean("RECENT_HINT_NEED_GUIDE", false)
                            }
                        }
                        fragmentHomeRecentBinding.headerBinding.upArrow.translationX = (rightMargin - 10f)
                    } else {
                        // Retries once after 800 ms; if the center x is still 10 or less, the
                        // guide is not shown on this visit.
                        mainHandler?.postDelayed({
                            if (activity != null && activity is LorvenorHomeActivity) {
                                val rightMargin: Int = (activity as LorvenorHomeActivity).getLastTabCenterX()
                                if (rightMargin > 10) {
                                    fragmentHomeRecentBinding.headerBinding.root.visibility = View.VISIBLE
                                    fragmentHomeRecentBinding.headerBinding.root.setOnClickListener {
                                        fragmentHomeRecentBinding.headerBinding.root.visibility = View.GONE
                                        SharedPrefsCache.getInstance()?.apply {
                                            this.putBoolean("RECENT_HINT_NEED_GUIDE", false)
                                        }
                                    }
                                    fragmentHomeRecentBinding.headerBinding.upArrow.translationX = (rightMargin - 10f)
                                }
                            }
                        }, 800L)
                    }

                }
            }
        })
    }

    /**
     * 监听播放器进度、更新UI
     */
    private fun setupPlayProgressListener() {
        // A vertical snap preference of -1 is SNAP_TO_START, so position 0 ends up aligned with
        // the top edge of the list.
        smoothScroller = object: LinearSmoothScroller(context) {
            override fun getVerticalSnapPreference(): Int {
                return -1
            }
        }

        playMusicProgressListener = object : OnProgressListener {
            override fun onProgress(progress: PlayProgress) {
                // Progress that arrives while the fragment is not resumed is dropped, so rows are
                // not updated in the background.
                if (this@HomeRecentFragment.isResumed() == false) {
                    return
                }

                // Row fields are set on the main thread; if the fragment has no activity, the
                // update is skipped.
                this@HomeRecentFragment.activity?.runOnUiThread {
                    // An id that is not numeric ends the runnable without any change.
                    var info = homeRecentRecyclerViewAdapter.findByAcpId(progress.id.toLongOrNull() ?: return@runOnUiThread)
                    if (info != null) {
                        // The id text must match exactly: a progress id of "0042" parses to 42,
                        // but the row's text is "42", so that row is not updated.
                        if (TextUtils.equals(progress.id, info?.acpId.toString())) {
                            // playBuffering is set to the inverse of isBuffered.
                            info.playBuffering.set(!progress.isBuffered)
                            info.playState.set(progress.state)
                            info.playProgress.set(progress.percent)
                        }
                    }
                }
            }
        }
        // If the player service is missing, no listener is registered, and the unregister call in
        // onDestroyView also does nothing.
        ServiceLocator.getService(IMusicPlayerService::class.java)?.apply {
            this.registerProgress(playMusicProgressListener)
        }
    }

    /**
     * @Description 恢复到初始状态
     */
    override fun scrollToTop() {
        // 滚动的距离过大时，先跳到一个较近的位置，再平滑滚动
        if (linearLayoutManager.findFirstVisibleItemPosition() > 19) {
            // Far scrolls are shortened first: from first visible position 50, the list jumps to
            // 19 and then scrolls smoothly over only 19 rows.
            linearLayoutManager.scrollToPositionWithOffset(19, 0)
        }

        this.activity?.runOnUiThread {
            smoothScroller.targetPosition = 0
            linearLayoutManager.startSmoothScroll(smoothScroller)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in setupPlayProgressListener, so each recreated view has
        // exactly one listener from this fragment.
        ServiceLocator.getService(IMusicPlayerService::class.java)?.apply {
            this.unregisterProgress(playMusicProgressListener)
        }
    }

    /**
     * An accompaniment that is not yet in the list is copied, its status is synced with false
     * passed, and it is added at the top. One that is already present only has its existing row
     * synced.
     */
    @RuntimeMethodAnnotation
    fun onAccompanimentDownloadInsert(accompanimentDownloadInsertEvent: ISongDownloadService.AccompanimentDownloadInsertEvent) {
        if (!homeRecentRecyclerViewAdapter.containsAccompaniment(accompanimentDownloadInsertEvent.accompaniment)) {
            // The row holds the result of copyObject, not the event's accompaniment object.
            val newAcp = accompanimentDownloadInsertEvent.accompaniment.copyObject()
            ServiceLocator.getService(ISongDownloadService::class.java)?.apply {
                this.syncAcpStatus(newAcp, false)
            }

            // Read before addFirst, so it tells whether the list had accompaniments before this
            // insert.
            val hasRecent = !homeRecentRecyclerViewAdapter.isAccompanimentListEmpty()

            homeRecentRecyclerViewAdapter.addFirst(newAcp)
            if (hasRecent) {
                // Goes in after adapter position 0. Into an empty list, a full refresh is used
                // instead, because the empty state changes.
                homeRecentRecyclerViewAdapter.notifyItemRangeInserted(1, 1)
            } else {
                homeRecentRecyclerViewAdapter.notifyDataSetChanged()
            }
            lorvenorHomeViewModel.recentEmptyVisible.set(false)
        } else {
            val info = homeRecentRecyclerViewAdapter.findByAcpId(accompanimentDownloadInsertEvent.accompaniment.acpId)
            if (info != null) {
                ServiceLocator.getService(ISongDownloadService::class.java)?.apply {
                    this.syncAcpStatus(info)
                }
            }
        }
    }

    /**
     * Unlike the download insert, this has no duplicate check and no status sync; every event adds
     * a new row at the top.
     */
    @RuntimeMethodAnnotation
    fun onAccompanimentCachingInsertEvent(accompanimentCachingInsertEvent: ISongDownloadService.AccompanimentCachingInsertEvent) {
        val newAcp = accompanimentCachingInsertEvent.accompaniment.copyObject()
        val hasRecent = !homeRecentRecyclerViewAdapter.isAccompanimentListEmpty()

        homeRecentRecyclerViewAdapter.addFirst(newAcp)
        if (hasRecent) {
            homeRecentRecyclerViewAdapter.notifyItemRangeInserted(1, 1)
        } else {
            homeRecentRecyclerViewAdapter.notifyDataSetChanged()
        }
        lorvenorHomeViewModel.recentEmptyVisible.set(false)

    }

    @RuntimeMethodAnnotation
    fun onAccompanimentDownloadFinishEvent(accompanimentDownloadFinishEvent: ISongDownloadService.AccompanimentDownloadFinishEvent) {
        // All rows are refreshed when a download finishes.
        homeRecentRecyclerViewAdapter.notifyDataSetChanged()
    }

    /**
     * Uses the data source's unique id as an accompaniment id; an id that does not parse as a long
     * is logged and ignored.
     */
    @RuntimeMethodAnnotation
    fun onMusicPlayStateChange(playStateChangeEvent: SourceState) {
        try {
            java.lang.Long.parseLong(playStateChangeEvent.getDataSource().getUniqueId())
        } catch (ee: Throwable) {
            KLog.error("HomeRecentFragment", "onMusicPlayStateChange(playStateChangeEvent: SourceState) playStateChangeEvent.getDataSource().getUniqueId().toLong() parsing error")
            return
        }

        var info = homeRecentRecyclerViewAdapter.findByAcpId(java.lang.Long.parseLong(playStateChangeEvent.getDataSource().getUniqueId()))
        if (info != null) {
            // Checks the id text as in the progress listener, so an id with leading zeros does not
            // update the row.
            if (TextUtils.equals(playStateChangeEvent.getDataSource().getUniqueId(), info?.acpId.toString())) {
                info.playState?.set(playStateChangeEvent.playState)
                // States IDLE and STOPPED reset progress and buffering. PAUSED clears only buffering. Other
                // states update the state alone.
                if (playStateChangeEvent.playState == MusicPlayerConfig.PlayerState.IDLE || playStateChangeEvent.playState == MusicPlayerConfig.PlayerState.STOPPED) {
                    info.playProgress?.set(0)
                    info.playBuffering?.set(false)
                } else if (playStateChangeEvent.playState == MusicPlayerConfig.PlayerState.PAUSED){
                    info.playBuffering?.set(false)
                }
            }
        }
    }

    /**
     * Reports the rows that newly came into view, by comparing the header-adjusted visible range
     * with the one stored from the previous call.
     */
    fun reportVisibleItems(isScrollDown : Boolean = false) {
        val lastVisibleItemPosition: Int = linearLayoutManager.findLastVisibleItemPosition()
        val firstVisibleItemPosition: Int = linearLayoutManager.findFirstVisibleItemPosition()
        if (homeRecentRecyclerViewAdapter.hasAd()) {
            if (isScrollDown) {
                // On scroll idle, the ad report is skipped only when the previous range started at
                // 0 or below and ended at 1 or above.
                if (lastFirstPosition >= 1 || lastLastPosition < 1) {
                    homeRecentRecyclerViewAdapter.showAdInRange(firstVisibleItemPosition, lastVisibleItemPosition)
                }
            } else {
                homeRecentRecyclerViewAdapter.showAdInRange(firstVisibleItemPosition, lastVisibleItemPosition)
            }
        }
        // 当页面不为空时，需要减去Header
        var startIndex = firstVisibleItemPosition
        var endIndex = lastVisibleItemPosition
        // With the header shown, raw positions 0 to 6 become 0 to 5 and raw positions 3 to 9
        // become 2 to 8.
        if (homeRecentRecyclerViewAdapter.headerVisible) {
            // 第一项是Header时起始位置不变、结束位置减一，否则两者都减一
            if (startIndex == 0) {
                startIndex = 0
                endIndex--
            } else if (startIndex > 0) {
                startIndex--
                endIndex--
            }
        }
        // A range of the header alone, raw 0 to 0, becomes 0 to -1 and returns here, with no
        // report and the stored range left as it was.
        if (endIndex < startIndex || startIndex < 0) {
            return
        }
        // 获取可视区域的第一项和最后一项
        // 大于上一次同一位置的显示范围并且能够有交集的情况下
        var realLastItemPosition: Int = endIndex
        var realFirstItemPosition: Int = startIndex
        var visibleString: String = ""
        if (lastLastPosition >= lastFirstPosition && lastFirstPosition >= 0) {
            // Scrolling down from 0–5 to 3–9 reports 6 to 9. Scrolling up from 6–12 to 2–8 reports
            // 2 to 5. Any other relation, or no earlier range, reports the whole current range.
            if (endIndex >= lastLastPosition && startIndex >= lastFirstPosition && lastLastPosition >= startIndex && lastLastPosition <= endIndex) {
                // 只在下端有交集
                realLastItemPosition = endIndex
                realFirstItemPosition = lastLastPosition + 1
            } else if (endIndex <= lastLastPosition && startIndex <= lastFirstPosition && endIndex >= lastFirstPosition && endIndex <= lastLastPosition) {
                // 只在上端有交集
                realFirstItemPosition = startIndex
                realLastItemPosition = lastFirstPosition - 1
            }
        }

        // Stored before the empty check below, so a repeated call with the same range stays
        // silent.
        lastLastPosition = endIndex
        lastFirstPosition = startIndex

        // An unchanged range, for example 0–5 both times, gives 6 to 5 here and sends nothing.
        if (realLastItemPosition < realFirstItemPosition) {
            return
        }
        visibleString = homeRecentRecyclerViewAdapter.idsInRange(realFirstItemPosition, realLastItemPosition)
        // Lists each position in the reported range, so positions 6 to 9 become "6,7,8,9", sent
        // alongside the ids from idsInRange.
        val orderNumStr = (realFirstItemPosition..realLastItemPosition).joinToString(",")

        val property = Property()
        property.putString("key1", "3")
        property.putString("key2", visibleString)
        property.putString("key3", orderNumStr)
        HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7003",
                "0005", property)
    }

    /**
     * These timers belong to the class, not to each fragment instance, so all instances read and
     * reset the same values.
     */
    companion object {
        var visibleStartTime : Long = 0L
        var visibleEndTime : Long = 0L
    }
}
