/*
 * Shows the home hot-song list in a RecyclerView backed by an activity-scoped
 * LorvenorHomeViewModel, and reports visibility and exposure statistics through HiidoSDK.
 * onViewCreated sets things up in a fixed order: observeViewModel gets the ViewModel and starts
 * the first load, setupViews builds the adapter, layout manager and refresh callbacks, and
 * initMusicPlayer registers a playback-progress listener. Song pages flow from the ViewModel's
 * hotSongs LiveData into the adapter, and once layout settles reportVisibleItems sends only newly
 * visible rows and asks the ViewModel for their songs. Playback, download and network events
 * arrive through the generated binder and update the adapter's items in place.
 */
package tv.lorvenor.homeui.home

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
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
import tv.athena.annotations.MessageBinding
import tv.athena.auth.api.AccountManager
import tv.athena.core.event.bus.EventBus
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.lorvenor.basesdk.api.receiver.NetworkChangeReceiver
import tv.lorvenor.basesdk.kpi.ISongDownloadService
import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseFragment
import tv.lorvenor.homeui.api.IMusicPlayerService
import tv.lorvenor.homeui.api.OnProgressListener
import tv.lorvenor.homeui.api.PlayProgress
import tv.lorvenor.homeui.binding2.FragmentHomeHotBinding
import tv.lorvenor.homeui.home.init.HomeInitializer
import tv.lorvenor.homeui.home.recyclerviewadapter.HomeHotRecyclerViewAdapter
import tv.lorvenor.homeui.home.viewmodel.LorvenorHomeViewModel
import tv.lorvenor.homeui.home.viewpageradapter.TopScrollable
import tv.lorvenor.homeui.musicplayer.MusicPlayerConfig
import tv.lorvenor.homeui.musicplayer.event.SourceState

/**
 * Many members are lateinit and set only once the view exists; setUserVisibleHint, onDestroy and
 * the network handler test them with isInitialized because they can run before onViewCreated.
 */
class HomeHotFragment : LorvenorBaseFragment(), TopScrollable {
    override fun onDestroyView() {
        super.onDestroyView()

        val musicPlayerService = ServiceLocator.getService(IMusicPlayerService::class.java)
        // Pairs with registerProgress in initMusicPlayer; each view creation registers a fresh
        // listener object, so the current one is removed here before the field is replaced.
        musicPlayerService?.unregisterProgress(playMusicProgressListener)
    }

    companion object {
        private const val TAG = "HomeHotFragment"

        // 记录可是板块显示和消失的时间，用于计算可视时长
        private var visibleStartTime: Long = 0L
        /**
         * Being in the companion object, these timestamps are shared by every HomeHotFragment
         * instance. A visibleStartTime of 0 means no visible interval is open; the hide paths
         * report only when it is positive and then reset it to 0.
         */
        private var visibleEndTime: Long = 0L
    }

    lateinit var fragmentHomeHotBinding: FragmentHomeHotBinding

    lateinit var lorvenorHomeViewModel: LorvenorHomeViewModel

    lateinit var homeHotRecyclerViewAdapter: HomeHotRecyclerViewAdapter

    lateinit var linearLayoutManager: LinearLayoutManager

    lateinit var smoothScroller: RecyclerView.SmoothScroller

    lateinit var playMusicProgressListener: OnProgressListener

    /**
     * Set to null in onDestroy after its callbacks are removed, so a later postDelayed through ?.
     * is skipped instead of queuing work for a destroyed fragment.
     */
    private var mainHandler: Handler? = Handler(Looper.getMainLooper())

    private fun initBinding(inflater: LayoutInflater, container: ViewGroup?) {
        fragmentHomeHotBinding = FragmentHomeHotBinding.inflate(inflater, container, false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        initBinding(inflater, container)
        return fragmentHomeHotBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 使用自定义ViewModel方式
        observeViewModel()
        // setupViews reads lorvenorHomeViewModel, so it must run after observeViewModel assigns it.
        setupViews()

        // 配置播放回调
        initMusicPlayer()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // userVisible is read by the hotSongs observer to decide whether a freshly loaded first
        // page should be reported.
        userVisible = isVisibleToUser

        // 更新Tab状态
        if (isVisibleToUser) {
            if (::lorvenorHomeViewModel.isInitialized) {
                lorvenorHomeViewModel.hotTabState.value = true
            } else {
                // 当ViewModel未初始化时，使用延迟确保视上报
                mainHandler?.postDelayed({
                    // All three isInitialized tests are repeated because onViewCreated may still
                    // not have run when the delayed block fires; in that case the report is simply
                    // skipped.
                    if (::linearLayoutManager.isInitialized &&
                        ::homeHotRecyclerViewAdapter.isInitialized &&
                        ::lorvenorHomeViewModel.isInitialized
                    ) {
                        reportVisibleItems(false)
                    }
                }, 500)
            }

            // Passes showToast = false, so only the exposure event is sent, not the visible-range
            // event.
            if (::linearLayoutManager.isInitialized &&
                ::homeHotRecyclerViewAdapter.isInitialized &&
                ::lorvenorHomeViewModel.isInitialized
            ) {
                reportVisibleItems(false)
            }
            // 记录可见开始时间
            visibleStartTime = System.currentTimeMillis()

            // 记录可视状态
            val property = Property()
            // Sent on every show, with an empty Property.
            HiidoSDK.instance().reportTimesEvent(
                AccountManager.getUserId(),
                "7004",
                "0006",
                property
            )
        } else {
            if (::lorvenorHomeViewModel.isInitialized) {
                lorvenorHomeViewModel.hotTabState.value = false
            }
            // 记录可见结束时间并上报
            visibleEndTime = System.currentTimeMillis()
            // The duration is in whole seconds, truncated: visible from 10000 ms to 73500 ms gives
            // 63500 / 1000 = 63, sent as "63". Resetting the start to 0 keeps onDestroy from
            // reporting the same interval again.
            if (visibleStartTime > 0) {
                val property = Property()
                property.putString("key1", ((visibleEndTime - visibleStartTime) / 1000).toString())
                HiidoSDK.instance().reportTimesEvent(
                    AccountManager.getUserId(),
                    "7004",
                    "0008",
                    property
                )
                visibleStartTime = 0L
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // setupViews assigns the adapter after the binding, so when this check passes the binding
        // is also set.
        if (::homeHotRecyclerViewAdapter.isInitialized) {
            // 清理视图持有
            homeHotRecyclerViewAdapter.invalidateAccompaniments()
            fragmentHomeHotBinding.recyclerView.adapter = null
        }

        // 注销广播接收器
        context?.unregisterReceiver(networkChangeReceiver)

        // 更新Tab状态
        if (::lorvenorHomeViewModel.isInitialized) {
            lorvenorHomeViewModel.hotTabState.value = false
        }

        // 记录可见消失时间并上报
        visibleEndTime = System.currentTimeMillis()
        // Same duration report as the hidden branch of setUserVisibleHint, for a fragment
        // destroyed while still visible; if it was hidden first, visibleStartTime is already 0 and
        // nothing is sent.
        if (visibleStartTime > 0) {
            val property = Property()
            property.putString("key1", ((visibleEndTime - visibleStartTime) / 1000).toString())
            HiidoSDK.instance().reportTimesEvent(
                AccountManager.getUserId(),
                "7004",
                "0008",
                property
            )
            visibleStartTime = 0L
        }

        // 清理Handler
        mainHandler?.removeCallbacksAndMessages(null)
        mainHandler = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so the receiver spans the whole fragment
        // rather than just its view; the field is assigned before registration, and onDestroy
        // relies on that.
        networkChangeReceiver = NetworkChangeReceiver()
        context?.registerReceiver(
            networkChangeReceiver,
            IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        )
    }

    /**
     * 设置视图
     */
    private fun setupViews() {
        // 绑定ViewModel到布局
        fragmentHomeHotBinding.viewModel = lorvenorHomeViewModel

        // 初始化RecyclerView
        homeHotRecyclerViewAdapter = HomeHotRecyclerViewAdapter(lorvenorHomeViewModel)
        fragmentHomeHotBinding.recyclerView.adapter = homeHotRecyclerViewAdapter
        linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        fragmentHomeHotBinding.recyclerView.layoutManager = linearLayoutManager

        fragmentHomeHotBinding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // 当滑动停止时才进行数据刷新
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Uses the default showToast = true, so settling after a user scroll also
                    // sends the 7004/0007 visible-range event.
                    reportVisibleItems()
                }
            }
        })

        // 设置下拉刷新和上拉加载事件
        fragmentHomeHotBinding.smartRefreshLayout.setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener {
            // Pull-to-refresh restarts from the first page; the observer's refresh branch then
            // replaces the rows.
            lorvenorHomeViewModel.resetHot()
        })

        fragmentHomeHotBinding.smartRefreshLayout.setOnLoadMoreListener(com.scwang.smartrefresh.layout.listener.OnLoadMoreListener {
            // Requests the next page; the observer's non-refresh branch appends it after the
            // existing rows.
            lorvenorHomeViewModel.nextHotPage()
        })

        // Load-more stays off until a successful first-page result turns it on in the observer, so
        // no next page is requested before a first page exists.
        fragmentHomeHotBinding.smartRefreshLayout.setEnableLoadMore(false)

        // 设置按钮点击事件
        fragmentHomeHotBinding.actionButton.setOnClickListener(
            View.OnClickListener {
                // Comparing with == false sends a null value into the else branch, which reruns
                // pull-to-refresh; only an explicit false switches tabs.
                if (lorvenorHomeViewModel.recentEmptyVisible.get() == false) {
                    // The tab switch goes through the host activity with an Intent carrying
                    // TAB_ID_TARGET; under any other activity the click does nothing.
                    if (activity is LorvenorHomeActivity) {
                        val intent = Intent().apply {
                            putExtra(
                                "TAB_ID_TARGET",
                                72
                            )
                        }
                        (activity as LorvenorHomeActivity).selectTabFromIntent(intent)
                    }
                } else {
                    fragmentHomeHotBinding.smartRefreshLayout.autoRefresh()
                }
            }
        )
    }

    private fun observeViewModel() {
        // activity!! throws if the fragment is not attached. The ViewModel is scoped to the
        // activity, so it is shared with anything else that asks the same activity for
        // LorvenorHomeViewModel.
        val owner = activity!!
        lorvenorHomeViewModel = ViewModelProviders
            .of(owner)
            .get(LorvenorHomeViewModel::class.java)

        // 观察歌曲列表数据
        lorvenorHomeViewModel.hotSongs().observe(
            viewLifecycleOwner,
            Observer { hotSongPage ->
                hotSongPage?.let { songPage ->
                    if (songPage.success) {
                        // refresh marks a first-page result, which replaces the rows and resets
                        // the no-more state; a non-refresh result appends.
                        if (songPage.refresh) {
                            KLog.info(TAG, "HomeHotFragment get first page of song list, item size = %d", songPage.items?.size ?: 0)

                            // 首页数据
                            fragmentHomeHotBinding.smartRefreshLayout.resetNoMoreData()

                            // An empty or null first page leaves the old rows in place; only the
                            // log below tells the empty case apart.
                            if (songPage.items?.isEmpty() == false) {
                                homeHotRecyclerViewAdapter.resetHotTabSites()
                                homeHotRecyclerViewAdapter.addHotTabSites(songPage.items ?: emptyList())
                                homeHotRecyclerViewAdapter.notifyDataSetChanged()
                            }

                            // Ends the refresh animation with no delay and marks it successful.
                            fragmentHomeHotBinding.smartRefreshLayout.finishRefresh(0, true)

                            if (songPage.noMore) {
                                fragmentHomeHotBinding.smartRefreshLayout.setNoMoreData(true)
                                KLog.info(TAG, "HomeHotFragment no more data")
                            }

                            if ((songPage.items?.size ?: 0) > 0) {
                                KLog.info(TAG, "HomeHotFragment hideNoDataUi()")
                            } else {
                                KLog.info(TAG, "HomeHotFragment showNoDataUi()")
                            }

                            fragmentHomeHotBinding.smartRefreshLayout.setEnableLoadMore(true)

                            // recyclerView.post queues the report behind the pending layout, so
                            // the positions read by reportVisibleItems already include the new
                            // rows.
                            if (userVisible) {
                                // 确保在数据更新后执行上报
                                fragmentHomeHotBinding.recyclerView.post {
                                    reportVisibleItems(false)
                                }
                            }
                        } else {
                            KLog.info(TAG, "HomeHotFragment get none-first page of video list, item size = %d", songPage.items?.size ?: 0)

                            // 后续页面
                            if (songPage.items != null) {
                                // index is taken before appending, so the insert range starts
                                // after the old rows: 20 existing rows plus a page of 10 notifies
                                // positions 20 through 29.
                                val index = homeHotRecyclerViewAdapter.itemCount
                                homeHotRecyclerViewAdapter.addHotTabSites(songPage.items ?: emptyList())
                                homeHotRecyclerViewAdapter.notifyItemRangeInserted(index, songPage.items?.size ?: 0)
                            }

                            // 没有更多数据
                            if (songPage.noMore) {
                                // Ends loading and also blocks further load-more until a refresh
                                // calls resetNoMoreData.
                                fragmentHomeHotBinding.smartRefreshLayout.finishLoadMoreWithNoMoreData()
                                KLog.info(TAG, "HomeHotFragment no more data")
                            } else {
                                // 正常加载完成
                                fragmentHomeHotBinding.smartRefreshLayout.finishLoadMore(0, true)
                            }
                        }
                    } else {
                        // 设置加载状态
                        if (songPage.refresh) {
                            // A failed result ends whichever gesture produced it with success
                            // false and leaves the rows untouched.
                            fragmentHomeHotBinding.smartRefreshLayout.finishRefresh(0, false)
                        } else {
                            fragmentHomeHotBinding.smartRefreshLayout.finishLoadMore(0, false)
                        }
                    }
                    // 通知主页数据已加载
                    if (!hasLoadedFirstPage) {
                        // HomeInitializer is posted once per view, for the first result of any
                        // kind, success or failure; initMusicPlayer sets the flag back to false
                        // each time the view is created.
                        hasLoadedFirstPage = true
                        EventBus.post(HomeInitializer())
                    }
                }
            }
        )

        // 开始加载数据
        lorvenorHomeViewModel.hotRetryPending = true
        // hotRetryPending is set before resetHot, the same pair onNetworkConnectedEvent uses to
        // retry a load.
        lorvenorHomeViewModel.resetHot()
    }

    // 网络连接状态变更广播
    lateinit var networkChangeReceiver: NetworkChangeReceiver

    /**
     * The range seen by the last reportVisibleItems call; -1 means none yet, so the first call
     * reports the whole visible range.
     */
    private var lastFirstVistiblePos = -1
    private var lastLastVistiblePos = -1
    /**
     * Reports only rows that became visible since the last call, then asks the ViewModel for their
     * songs. showToast controls only the extra visible-range event.
     */
    fun reportVisibleItems(showToast: Boolean = true) {
        val firstPosition = linearLayoutManager.findFirstVisibleItemPosition()
        val lastPosition = linearLayoutManager.findLastVisibleItemPosition()

        // findFirstVisibleItemPosition returns NO_POSITION (-1) when nothing is laid out, so an
        // empty or unlaid list reports nothing and the stored range stays as it was.
        if (lastPosition < firstPosition || firstPosition < 0) {
            return
        }
        var startPosition = firstPosition
        var endPosition = lastPosition
        // 首次加载或是滚动过程中，尽可能少的上报数据
        if (lastLastVistiblePos >= lastFirstVistiblePos && lastFirstVistiblePos >= 0) {
            // Overlap trims the range. Last 0..5 then 3..8 matches the first case, start becomes 6
            // and rows 6..8 are reported; last 10..15 then 7..12 matches the second, end becomes 9
            // and rows 7..9 are reported. Ranges that do not overlap, or where one contains the
            // other, match neither case and are reported whole.
            when {
                lastPosition >= lastLastVistiblePos
                        && firstPosition >= lastFirstVistiblePos &&
                        (lastLastVistiblePos >= firstPosition) &&
                        (lastLastVistiblePos <= lastPosition) -> {// 向下滚动：跳过上一次已上报的item
                    startPosition = lastLastVistiblePos + 1
                }
                lastPosition <= lastLastVistiblePos
                        && firstPosition <= lastFirstVistiblePos &&
                        (lastPosition >= lastFirstVistiblePos) &&
                        (lastPosition <= lastLastVistiblePos) -> {// 向上滚动：跳过上一次已上报的item
                    endPosition = lastFirstVistiblePos - 1
                }
            }
        }
        // 更新状态
        lastLastVistiblePos = lastPosition
        // The stored range is updated before the checks below, so even a call that reports nothing
        // counts as having seen these rows.
        lastFirstVistiblePos = firstPosition

        // 如果滚动过程中没有新的可见item了就不需要上报了。
        if (endPosition < startPosition) {
            // The same range twice, such as 0..5 after 0..5, gives start 6 and end 5 and stops
            // here.
            return
        }
        val acpIds = homeHotRecyclerViewAdapter.buildAcpIdsForRange(startPosition, endPosition)
        // pos lists each reported position, such as "6,7,8"; acpIds comes from the adapter for the
        // same range, and an empty result from it stops the report.
        val pos = (startPosition..endPosition).joinToString(",")

        // 如果获取的数据可能不正确，就不上报了
        if (acpIds.isEmpty() || pos.isEmpty()) {
            return
        }

        // 上报实际位置和Acp ID

        // 记录一段时间内的列表区域的精准可视曝光
        val exposureProperty = Property()
        exposureProperty.putString("key1", "1")
        exposureProperty.putString("key2", acpIds)
        exposureProperty.putString("key3", pos)
        HiidoSDK.instance().reportTimesEvent(
            AccountManager.getUserId(),
            "7003",
            "0005",
            exposureProperty
        )

        if (showToast) {
            // 记录可视范围
            val property = Property()
            // Unlike the exposure event, this carries the full visible range before trimming, such
            // as "3-8" even when only rows 6..8 were new.
            property.putString("key1", "$firstPosition-$lastPosition")
            HiidoSDK.instance().reportTimesEvent(
                AccountManager.getUserId(),
                "7004",
                "0007",
                property
            )
        }
        // 通知ViewModel按AcpId请求数据
        lorvenorHomeViewModel.requestSongByAcpId(acpIds)
    }

    /**
     * 初始化音频播放器
     */
    private fun initMusicPlayer() {
        // 平滑滚动时将目标位置对齐到起始处
        smoothScroller = object : LinearSmoothScroller(context) {
            override fun getVerticalSnapPreference(): Int {
                return -1
            }
        }
        // 初始化音频播放进度监听
        playMusicProgressListener = object : OnProgressListener {
            override fun onProgress(progress: PlayProgress) {
                // Progress is ignored while the fragment is not resumed; the rest moves to the UI
                // thread before touching the adapter's items.
                if (!isResumed) {
                    return
                }
                activity?.runOnUiThread {
                    // A non-numeric id ends the callback. The string check below also rejects ids
                    // that are written differently from the stored one: "007" finds item 7, but
                    // "7" does not equal "007", so nothing is updated.
                    val accompanimentInfo = homeHotRecyclerViewAdapter.findAccompanimentById(progress.id.toLongOrNull() ?: return@runOnUiThread)
                    if (accompanimentInfo != null && TextUtils.equals(progress.id, accompanimentInfo.acpId.toString())) {
                        KLog.info(TAG, "onProgress music play, id : %s, state : %d", progress.id, progress.state)
                        // playBuffering is the inverse of isBuffered: true while the data is still
                        // loading.
                        accompanimentInfo.playBuffering.set(!progress.isBuffered)
                        accompanimentInfo.playState.set(progress.state)
                        accompanimentInfo.playProgress.set(progress.percent)
                    }
                }
            }
        }
        (ServiceLocator.getService(IMusicPlayerService::class.java))?.registerProgress(playMusicProgressListener)

        hasLoadedFirstPage = false
    }

    /**
     * 实现TopScrollable接口的方法，滚动到顶部
     */
    override fun scrollToTop() {
        // Far down the list, it first jumps to position 19 without animation, so the smooth scroll
        // to 0 covers at most that many rows; nearer the top it animates the whole way.
        if (linearLayoutManager.findFirstVisibleItemPosition() > 19) {
            linearLayoutManager.scrollToPositionWithOffset(19, 0)
        }
        // targetPosition is set on every call because the same scroller object is reused.
        activity?.runOnUiThread {
            smoothScroller.targetPosition = 0
            linearLayoutManager.startSmoothScroll(smoothScroller)
        }
    }

    var hasLoadedFirstPage: Boolean = false
    var userVisible = false

    // 伴奏下载相关事件处理
    @MessageBinding
    fun onAccompanimentDownloadInsert(accompanimentDownloadInsertEvent: ISongDownloadService.AccompanimentDownloadInsertEvent) {
        // Finds the row for the newly downloaded accompaniment and hands it to the download
        // service to sync its status; a download not shown in this list is ignored.
        val accompanimentInfo = homeHotRecyclerViewAdapter.findAccompanimentById(accompanimentDownloadInsertEvent.accompaniment.acpId)
        if (accompanimentInfo != null) {
            val songDownloadService = ServiceLocator.getService(ISongDownloadService::class.java)
            songDownloadService?.syncAcpStatus(accompanimentInfo, false)
        }
    }

    @MessageBinding
    fun onAccompanimentDownloadDelete(accompanimentDownloadDeleteEvent: ISongDownloadService.AccompanimentDownloadDeleteEvent) {
        // An empty delete list changes nothing; otherwise the adapter marks the rows and the whole
        // list is redrawn.
        if (accompanimentDownloadDeleteEvent.accompanimentList.isNotEmpty()) {
            homeHotRecyclerViewAdapter.markDownloadDeleted(accompanimentDownloadDeleteEvent.accompanimentList)
            homeHotRecyclerViewAdapter.notifyDataSetChanged()
        }
    }

    @MessageBinding
    fun onMusicPlayStateChange(playStateChangeEvent: SourceState) {
        KLog.info(TAG, "onMusicPlayStateChange")
        // The source id must parse as a Long to match adapter rows; a non-numeric id is logged and
        // the event dropped.
        val acpId = try {
            playStateChangeEvent.getDataSource().getUniqueId().toLong()
        } catch (e: Exception) {
            KLog.error(TAG, "playStateChangeEvent.source.getUniqueId().toLong error, cause:" + e.cause + ", message:" + e.message)
            return
        }
        val accompanimentInfo = homeHotRecyclerViewAdapter.findAccompanimentById(acpId)
        if (accompanimentInfo != null) {
            accompanimentInfo.playState.set(playStateChangeEvent.playState)
            // States IDLE and STOPPED reset progress and buffering, and PAUSED only clears buffering. Any
            // other state changes playState alone.
            when {
                playStateChangeEvent.playState == MusicPlayerConfig.PlayerState.IDLE || playStateChangeEvent.playState == MusicPlayerConfig.PlayerState.STOPPED -> {
                    accompanimentInfo.playProgress.set(0)
                    accompanimentInfo.playBuffering.set(false)
                }
                playStateChangeEvent.playState == MusicPlayerConfig.PlayerState.PAUSED -> {
                    accompanimentInfo.playBuffering.set(false)
                }
            }
        }
    }

    @MessageBinding
    fun onNetworkConnectedEvent(networkConnectedEvent: NetworkChangeReceiver.NetworkConnectedListener) {
        // 确认ViewModel已初始化
        if (!::lorvenorHomeViewModel.isInitialized) {
            return
        }

        // Retries only when a network error is shown and the list has no rows. A list that
        // already has rows is kept as is.
        if (lorvenorHomeViewModel.networkErrorVisible.get() == true) {
            if (homeHotRecyclerViewAdapter.isEmpty()) {
                // These flags make the layout show loading instead of the error or empty state
                // while the retry runs.
                lorvenorHomeViewModel.networkErrorVisible.set(false)
                lorvenorHomeViewModel.hotLoadingVisible.set(true)
                lorvenorHomeViewModel.hotEmptyVisible.set(false)

                lorvenorHomeViewModel.hotRetryPending = true
                // 触发加载数据
                lorvenorHomeViewModel.resetHot()
            }
        }
    }

    /**
     * Disconnect events arrive here through the binder but change no state.
     */
    @MessageBinding
    fun onNetworkDisconnectedEvent(networkDisconnectedEvent: NetworkChangeReceiver.NetworkDisconnectedListener) {
    }
}
