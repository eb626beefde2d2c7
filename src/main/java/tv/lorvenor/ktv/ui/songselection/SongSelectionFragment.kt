/*
 * Shows the song selection panel: a two-column, paged list of hot MVs fed by the activity-scoped
 * SongSelectionViewModel, plus three panels (requested songs, singers, search) that it adds, shows
 * and hides by tag. LiveData observers push each loaded page into HotMvAdapter and close the
 * refresh or load-more state of the refresh layout. Scroll-idle and first-page events call
 * reportVisibleMvs, which uses lastFirstPosition and lastLastPosition to report only positions not
 * reported in the previous pass. Views must be set up before the observers are registered, because
 * the observers write into hotMvAdapter and binding. The host drives the panels through
 * hideTopFragment, hideAllChildFragments and forwardTouchEvent.
 */
package tv.lorvenor.ktv.ui.songselection

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.yy.hiidostatis.api.HiidoSDK
import tv.athena.annotations.RuntimeMethodAnnotation
import tv.athena.auth.api.AccountManager
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.lorvenor.basesdk.kpi.IMvDownloadService
import tv.lorvenor.ktv.data.songselection.MvDataPage
import tv.lorvenor.ktv.data.songselection.RequestedSongsDataPage
import tv.lorvenor.ktv.KtvRoomHolder
import tv.lorvenor.ktv.ui.BaseKtvRoomFragment
import tv.lorvenor.ktv.ui.songselection.recyclerviewadapter.HotMvAdapter
import tv.lorvenor.ktv.viewmodel.songselection.SongSelectionViewModel
import tv.lorvenor.main.R
import tv.lorvenor.main.databinding.SongSelectionFragmentBinding
import tv.lorvenor.utils.KtvStatsProperty

/**
 * The panels are looked up in fragmentManager, the manager that holds this fragment itself, so
 * they are its siblings placed into its container views rather than its own children.
 */
class SongSelectionFragment : BaseKtvRoomFragment() {

    private lateinit var binding: SongSelectionFragmentBinding

    private lateinit var hotMvAdapter: HotMvAdapter

    /**
     * Filled on first use by getViewModel from the activity, so every fragment asking the same
     * activity shares this instance and its LiveData.
     */
    private var viewModel: SongSelectionViewModel? = null

    private lateinit var gridLayoutManager: GridLayoutManager

    /**
     * These three references are refreshed from tag lookups before each show or hide, so they may
     * be null or stale in between.
     */
    private var mvChosenFragment: SongSelectionMvChosenFragment? = null

    private var singerFragment: SongSelectionSingerFragment? = null

    private var searchFragment: SongSelectionSearchFragment? = null

    /**
     * True when the arguments ask to open the requested-songs panel directly; showMvChosenFragment
     * resets it once it has used it to skip the slide animation.
     */
    private var showMvChosenOnStart = false

    /**
     * Together with lastLastPosition, this holds the range reported last time; -1 means nothing
     * has been reported yet, so the next pass reports the whole visible range.
     */
    private var lastFirstPosition = -1

    private var lastLastPosition = -1

    /**
     * Main-looper handler for the delayed first load; onDestroy clears its pending callbacks.
     */
    private val uiHandler by lazy {
        Handler(Looper.getMainLooper())
    }

    private fun initBinding(inflater: LayoutInflater, container: ViewGroup?) {
        // Inflated without attaching to the container; the fragment framework attaches the
        // returned root.
        binding = SongSelectionFragmentBinding.inflate(inflater, container, false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        initBinding(inflater, container)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        KLog.info(TAG, "onViewCreated")

        // 初始化UI
        initViews()

        // 监听ViewModel数据
        observeViewModel()

        // Runs after the observers are in place, so a direct open of the requested-songs panel
        // happens on a fully initialised view.
        readArguments()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        KLog.info(TAG, "onHiddenChanged")
        super.onHiddenChanged(hidden)

        // When the panel is shown again, the arguments are read again, so a direct-open flag in
        // them reopens the requested-songs panel each time.
        if (!hidden) {
            readArguments()
        }
    }

    private fun initViews() {
        getViewModel()?.let {
            binding.setViewModel(it)
        }

        // Stays 0 when there is no room or reading it throws; the same value goes to both the view
        // model and the adapter.
        var uid = 0L
        try {
            KtvRoomHolder.getRoom()?.let {
                uid = it.roomUid
            }
        } catch (e: Exception) {
            KLog.error(TAG, "get rid error %s", e, e.message)
        }
        getViewModel()?.setRoomId(uid)

        hotMvAdapter = HotMvAdapter(uid, getViewModel(), 1)

        // 为热门 mv 列表设置适配器
        binding.songSelectionHotRecyclerView.adapter = hotMvAdapter

        // Two columns; reportVisibleMvs reads positions from this same manager, so it must stay
        // the list's layout manager.
        gridLayoutManager = GridLayoutManager(context, 2)

        binding.songSelectionHotRecyclerView.layoutManager = gridLayoutManager

        // 滚动的时候进行上报
        binding.songSelectionHotRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Reporting only when scrolling stops means positions passed during a fling are
                // never counted as seen.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportVisibleMvs()
                }
            }
        })

        // 设置刷新监听
        binding.songSelectionHotSmartRefreshLayout.setOnRefreshListener {
            getViewModel()?.reloadHotMvPage()
        }

        // 设置加载更多监听
        binding.songSelectionHotSmartRefreshLayout.setOnLoadMoreListener {
            getViewModel()?.loadHotMvPage()
        }

        // 首页数据返回前先关闭，首页返回后再打开
        binding.songSelectionHotSmartRefreshLayout.setEnableLoadMore(false)

        // 点击空白区域
        binding.songSelectionAreaClose.setOnClickListener {
            // Taps on this area and on the grey area both only set the close flag on the room view
            // model; whoever observes that flag does the actual closing.
            getRoomViewModel()?.closeSongSelectionFlag?.value = true
        }

        binding.greyArea.setOnClickListener {
            getRoomViewModel()?.closeSongSelectionFlag?.value = true
        }

        // 已点歌曲  入口
        binding.entrySongs.setOnClickListener {
            showMvChosenFragment()
        }

        // 歌手列表 入口
        binding.entrySingers.setOnClickListener {
            showSingerFragment()
            // The entry click is reported under the current user id with the standard property
            // set.
            val property = KtvStatsProperty.buildProperty()
            HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7017", "0105", property)
        }

        // 歌曲搜索  入口
        binding.entrySearch.setOnClickListener {
            showSearchFragment(1)
            // 这里上报一次 入口点击，但不上报 搜索内容
            val property = KtvStatsProperty.buildProperty()
            property.putString("key3", "1")
            HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7017", "0108", property)
        }

        binding.chosenButton.setOnClickListener {
            // Both buttons mark the hot list as refreshing and start an automatic refresh, which
            // fires the refresh listener and so calls reloadHotMvPage.
            getViewModel()?.setHotRefreshing(true)
            binding.songSelectionHotSmartRefreshLayout.autoRefresh()
        }

        binding.closeButton.setOnClickListener {
            getViewModel()?.setHotRefreshing(true)
            binding.songSelectionHotSmartRefreshLayout.autoRefresh()
        }
    }

    private fun observeViewModel() {
        // 监听 已加载的hot mv
        getViewModel()?.hotDataPage?.observe(this, Observer<MvDataPage> {
            // Null pages are ignored. A page is sorted first by success and then by first versus
            // later page, and each case ends the matching refresh or load-more state.
            it?.let {
                if (it.success) {
                    if (it.firstPage) {
                        KLog.info(TAG, "get first page of hot mv, item size = %d", it.data?.size ?: 0)
                        binding.songSelectionHotSmartRefreshLayout.finishRefresh()
                        // 覆盖旧数据
                        if (!it.data.isNullOrEmpty()) {
                            hotMvAdapter.clearList()
                            hotMvAdapter.addMvs(it.data!!)
                            hotMvAdapter.notifyDataSetChanged()
                        }
                        // 状态UI
                        binding.songSelectionHotSmartRefreshLayout.finishRefresh(0, true)
                        if (it.noMoreData) {
                            binding.songSelectionHotSmartRefreshLayout.setNoMoreData(true)
                            KLog.info(TAG, "hot mv no more data")
                        }
                        it.data?.size
                        binding.songSelectionHotSmartRefreshLayout.setEnableLoadMore(true)
                        // Posted so the new rows are laid out before visible positions are read;
                        // resetting both last positions to -1 makes the whole visible range count
                        // as new.
                        binding.songSelectionHotRecyclerView.post(object : Runnable {
                            override fun run() {
                                lastFirstPosition = -1
                                lastLastPosition = -1
                                reportVisibleMvs(false)
                            }
                        })
                    } else {
                        KLog.info(TAG, "get none-first page of hot mv, item size = %d", it.data?.size ?: 0)
                        // 追加，刷新 adapter
                        it.data?.let {
                            // The old count is the start index of the inserted rows; with 20 items
                            // and 10 new ones, rows 20 to 29 are announced as inserted.
                            val start = hotMvAdapter.itemCount
                            hotMvAdapter.addMvs(it)
                            hotMvAdapter.notifyItemRangeInserted(start, it.size)
                        }
                        // The last page closes load-more for good, so the user can't trigger
                        // further page requests.
                        if (it.noMoreData) {
                            binding.songSelectionHotSmartRefreshLayout.finishLoadMoreWithNoMoreData()
                            KLog.info(TAG, "hot mv no more data")
                        } else {
                            binding.songSelectionHotSmartRefreshLayout.finishLoadMore(0, true)
                        }
                    }
                } else {
                    // A failed page closes whichever gesture it belongs to with a failure state,
                    // and the list is left unchanged.
                    if (it.firstPage) {
                        binding.songSelectionHotSmartRefreshLayout.finishRefresh(0, false)
                    } else {
                        binding.songSelectionHotSmartRefreshLayout.finishLoadMore(0, false)
                    }
                }
            }
        })

        // The first hot page is requested 300 ms after the observers are registered; onDestroy
        // removes this callback if the fragment goes away before it runs.
        uiHandler.postDelayed({
            getViewModel()?.setHotRefreshing(true)
            getViewModel()?.loadHotMvPage()
        },300)

        // 监听 本用户已点歌曲
        getViewModel()?.requestedSongsDataPage?.observe(this, Observer<RequestedSongsDataPage> {
            it?.let {
                if (it.success) {
                    // Only first pages update the count, shown in two text views, and a missing
                    // list is shown as "0".
                    if (it.firstPage) {
                        KLog.info(TAG, "get list of requestedSongs success, item size = %d", it.data?.size ?: 0)
                        val msg = it.data?.size?.toString() ?: "0"
                        binding.mvChosenCount?.text = msg
                        binding.mvChosenCountHidden?.text = msg
                    }
                }
            }
        })

        // Each loading flag closes the panel that would cover the results; the search-association
        // flag also switches from the singer panel to the search panel, with source 2.
        getViewModel()?.hotLoadingLive?.observe(this, Observer {
            if (it == true) {
                hideMvChosenFragment()
            }
        })

        getViewModel()?.singerLoadingLive?.observe(this, Observer {
            if (it == true) {
                hideSingerFragment()
            }
        })

        getViewModel()?.searchLoadingLive?.observe(this, Observer {
            if (it == true) {
                hideSearchFragment()
            }
        })

        getViewModel()?.searchAssociationLoadingLive?.observe(this, Observer {
            if (it == true) {
                hideSingerFragment()
                showSearchFragment(2)
            }
        })
    }

    private fun readArguments() {
        // Missing arguments or a missing key count as false, and only true has any effect.
        showMvChosenOnStart = arguments?.getBoolean(directShowMvChosenKey, false) ?: false
        if (showMvChosenOnStart) {
            showMvChosenFragment()
        }
    }

    @RuntimeMethodAnnotation
    fun onMvDownloadInsert(mvDownloadInsertEvent: IMvDownloadService.MvDownloadInsertEvent) {
        // Only MVs present in the hot list are synced with the download service; events for other
        // MVs are ignored. The Sly binder delivers these events here.
        hotMvAdapter.findMvById(mvDownloadInsertEvent.mvInfo.mvId)?.let {
            ServiceLocator.getService(IMvDownloadService::class.java)?.syncMvStatus(it)
        }
    }

    /**
     * Reports the MV ids at the visible positions, leaving out those already covered by the last
     * reported range. Scrolling down from 0..5 to 4..9 reports 6..9; scrolling up from 10..15 to
     * 6..11 reports 6..9; a jump with no overlap reports the whole new range.
     */
    fun reportVisibleMvs(autoRefresh: Boolean = true) {
        val firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition()
        val lastVisibleItemPosition = gridLayoutManager.findLastVisibleItemPosition()

        // An empty or not yet laid-out list gives -1 here, and the stored range is then left as it
        // was.
        if (lastVisibleItemPosition < firstVisibleItemPosition || firstVisibleItemPosition < 0) {
            return
        }

        var startPosition = firstVisibleItemPosition
        var endPosition = lastVisibleItemPosition

        // 因为会重复上上报，所以不上报重复部分
        if (lastLastPosition >= lastFirstPosition && lastFirstPosition >= 0) {
            // 向下滑动
            if (lastVisibleItemPosition >= lastLastPosition &&
                    firstVisibleItemPosition >= lastFirstPosition &&
                    (lastLastPosition in firstVisibleItemPosition..lastVisibleItemPosition)) {
                startPosition = lastLastPosition + 1
                // 向上滑动
            } else if (lastVisibleItemPosition <= lastLastPosition &&
                    firstVisibleItemPosition <= lastFirstPosition &&
                    (lastVisibleItemPosition in lastFirstPosition..lastLastPosition)) {
                endPosition = lastFirstPosition - 1
            }
        }

        // The current range is stored even when nothing new gets reported, so the next pass
        // compares against what is on screen now.
        lastLastPosition = lastVisibleItemPosition
        lastFirstPosition = firstVisibleItemPosition

        // An unchanged range leaves nothing new: going from 4..9 to 4..9 takes the downward
        // branch, start becomes 10, end stays 9, and nothing is sent.
        if (endPosition < startPosition) {
            return
        }

        // The ids come back as one string; an empty string means nothing is reported.
        val mvIds = hotMvAdapter.getMvIdsInRange(startPosition, endPosition)

        val logStr = mvIds
        if (logStr.isNotEmpty()) {
            val property = KtvStatsProperty.buildProperty()
            property.putString("key3", logStr)
            property.putString("key4", "1")
            HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7017", "0101", property)
        }
    }

    private fun showMvChosenFragment() {
        // Finds the panel by tag or builds a new one. If it isn't added yet it is added, and if it
        // is added but hidden it is shown; an already visible panel is left alone. The slide
        // animation is skipped, and the flag used up, when the open came from the arguments, and
        // the panel gets the same flag in its own arguments.
        if (fragmentManager != null) {
            mvChosenFragment = fragmentManager!!.findFragmentByTag(mvChosenFragmentTag) as?
                    SongSelectionMvChosenFragment ?: SongSelectionMvChosenFragment()

            if (mvChosenFragment?.isAdded == false) {
                KLog.info(TAG, "initFragment add MvChosenFragment")
                val transaction = fragmentManager!!.beginTransaction()
                val bundle = Bundle()
                if (!showMvChosenOnStart) {
                    transaction.setCustomAnimations(R.anim.activity_slide_in_from_bottom, R.anim.activity_slide_out_to_bottom)
                    bundle.putBoolean(directShowMvChosenKey, false)
                } else {
                    showMvChosenOnStart = false
                    bundle.putBoolean(directShowMvChosenKey, true)
                }
                mvChosenFragment?.arguments = bundle
                transaction
                        .add(R.id.container_for_child_fragment, mvChosenFragment!!, mvChosenFragmentTag)
                        .commitAllowingStateLoss()
            } else if (mvChosenFragment?.isAdded == true && mvChosenFragment?.isHidden == true) {
                KLog.info(TAG, "show MvChosenFragment")
                val transaction = fragmentManager!!.beginTransaction()
                val bundle = Bundle()
                if (!showMvChosenOnStart) {
                    transaction.setCustomAnimations(R.anim.activity_slide_in_from_bottom, R.anim.activity_slide_out_to_bottom)
                    bundle.putBoolean(directShowMvChosenKey, false)
                } else {
                    showMvChosenOnStart = false
                    bundle.putBoolean(directShowMvChosenKey, true)
                }
                mvChosenFragment?.arguments = bundle
                transaction.show(mvChosenFragment!!).commitAllowingStateLoss()
            }
        }
    }

    /**
     * 隐藏 已点歌曲 fragment
     *
     * @return  当前是否显示
     */
    private fun hideMvChosenFragment() : Boolean {
        // Returns true only when the panel was added and visible and a hide was committed; a panel
        // that was never added gives false.
        var res = false
        if (fragmentManager != null) {
            val fragment = fragmentManager!!.findFragmentByTag(mvChosenFragmentTag) as? SongSelectionMvChosenFragment
            if (fragment == null) {
                return res
            }
            mvChosenFragment = fragmentManager!!.findFragmentByTag(mvChosenFragmentTag) as? SongSelectionMvChosenFragment

            if (mvChosenFragment?.isAdded == true && mvChosenFragment?.isHidden == false) {
                KLog.info(TAG, "hide SongSelectionFragment")
                val transaction = fragmentManager!!.beginTransaction()
                transaction.setCustomAnimations(R.anim.activity_slide_in_from_bottom, R.anim.activity_slide_out_to_bottom)
                transaction.hide(mvChosenFragment!!).commitAllowingStateLoss()
                res = true
            }
        }
        return res
    }

    /**
     * Used by hideTopFragment; hides the requested-songs panel with the slide animation and
     * returns whether it was visible.
     */
    private fun hideMvChosenAnimated(): Boolean {
        var res = false
        if (fragmentManager != null) {
            val fragment = fragmentManager!!.findFragmentByTag(mvChosenFragmentTag) as? SongSelectionMvChosenFragment
            if (fragment == null)
                return res
            mvChosenFragment = fragmentManager!!.findFragmentByTag(mvChosenFragmentTag) as? SongSelectionMvChosenFragment

            if (mvChosenFragment?.isAdded == true && mvChosenFragment?.isHidden == false) {
                KLog.info(TAG, "hide SongSelectionFragment")
                val transaction = fragmentManager!!.beginTransaction()
                transaction.setCustomAnimations(R.anim.activity_slide_in_from_bottom, R.anim.activity_slide_out_to_bottom)
                transaction.hide(mvChosenFragment!!).commitAllowingStateLoss()
                res = true
            }
        }
        return res
    }

    /**
     * Used by hideAllChildFragments; hides without an animation, so the panel disappears at once.
     */
    private fun hideMvChosenQuietly(): Boolean {
        var res = false
        if (fragmentManager != null) {
            val fragment = fragmentManager!!.findFragmentByTag(mvChosenFragmentTag) as? SongSelectionMvChosenFragment
            if (fragment == null)
                return res
            mvChosenFragment = fragmentManager!!.findFragmentByTag(mvChosenFragmentTag) as? SongSelectionMvChosenFragment

            if (mvChosenFragment?.isAdded == true && mvChosenFragment?.isHidden == false) {
                KLog.info(TAG, "hide SongSelectionFragment")
                val transaction = fragmentManager!!.beginTransaction()
                transaction.hide(mvChosenFragment!!).commitAllowingStateLoss()
                res = true
            }
        }
        return res
    }

    private fun showSingerFragment() {
        if (fragmentManager != null) {
            singerFragment = fragmentManager?.findFragmentByTag(singerFragmentTag) as? SongSelectionSingerFragment
                    ?: SongSelectionSingerFragment()


            if (singerFragment?.isAdded == false) {
                KLog.info(TAG, "initFragment add SingerFragment")
                val transaction = fragmentManager?.beginTransaction()
                transaction?.setCustomAnimations(R.anim.activity_slide_in_from_bottom, R.anim.activity_slide_out_to_bottom)
                transaction?.add(R.id.container_for_child_fragment, singerFragment!!, singerFragmentTag)?.commitAllowingStateLoss()
            } else if (singerFragment?.isAdded == true && singerFragment?.isHidden == true) {
                KLog.info(TAG, "show SingerFragment")
                val transaction = fragmentManager?.beginTransaction()
                transaction?.setCustomAnimations(R.anim.activity_slide_in_from_bottom, R.anim.activity_slide_out_to_bottom)
                transaction?.show(singerFragment!!)?.commitAllowingStateLoss()
            }
        }
    }

    /**
     * Hides the singer panel with the slide animation when the singer list starts loading, and
     * returns whether it was visible.
     */
    private fun hideSingerFragment(): Boolean {
        var res = false
        if (fragmentManager != null) {
            val fragment = fragmentManager!!.findFragmentByTag(singerFragmentTag) as? SongSelectionSingerFragment
            if (fragment == null)
                return res
            singerFragment = fragmentManager!!.findFragmentByTag(singerFragmentTag) as? SongSelectionSingerFragment

            if (singerFragment?.isAdded == true && singerFragment?.isHidden == false) {
                KLog.info(TAG, "hide SingerFragment")
                val transaction = fragmentManager!!.beginTransaction()
                transaction.setCustomAnimations(R.anim.activity_slide_in_from_bottom, R.anim.activity_slide_out_to_bottom)
                transaction.hide(singerFragment!!).commitAllowingStateLoss()
                res = true
            }
        }
        return res
    }

    /**
     * The visible singer panel first gets the back press itself; if it handles it, that counts as
     * handled and the panel stays visible.
     */
    private fun hideSingerFragmentChecked(): Boolean {
        var res = false
        if (fragmentManager != null) {
            val fragment = fragmentManager!!.findFragmentByTag(singerFragmentTag) as? SongSelectionSingerFragment
            if (fragment == null)
                return res
            singerFragment = fragmentManager!!.findFragmentByTag(singerFragmentTag) as? SongSelectionSingerFragment

            if (singerFragment?.isAdded == true && singerFragment?.isHidden == false) {
                if (singerFragment?.handleBackPressed() == true) {
                    res = true
                    return res
                }

                KLog.info(TAG, "hide SingerFragment")
                val transaction = fragmentManager!!.beginTransaction()
                transaction.setCustomAnimations(R.anim.activity_slide_in_from_bottom, R.anim.activity_slide_out_to_bottom)
                transaction.hide(singerFragment!!).commitAllowingStateLoss()
                res = true
            }
        }
        return res
    }

    /**
     * Before hiding without an animation, asks the singer panel to dismiss its singer MV view;
     * nothing happens when the panel is already hidden or absent.
     */
    private fun hideSingerFragmentAndRelease() : Boolean {
        var res = false
        if (fragmentManager == null) {
            return res
        }

        val fragment = fragmentManager!!.findFragmentByTag(singerFragmentTag) as? SongSelectionSingerFragment
        if (fragment == null) {
            return res
        }

        singerFragment = fragmentManager!!.findFragmentByTag(singerFragmentTag)
                as? SongSelectionSingerFragment

        if (singerFragment?.isAdded == true && singerFragment?.isHidden == false) {
            // 释放 singer mv
            singerFragment?.dismissSingerMvFragment()
            KLog.info(TAG, "hide SingerFragment")
            val transaction = fragmentManager!!.beginTransaction()
            transaction.hide(singerFragment!!).commitAllowingStateLoss()
            res = true
        }

        return res
    }

    /**
     * The source value is written into the arguments on every call: the search button passes 1 and
     * a search-association load passes 2. Search uses the full-screen container, unlike the other
     * two panels.
     */
    private fun showSearchFragment(from: Int) {
        if (fragmentManager != null) {
            searchFragment = fragmentManager?.findFragmentByTag(searchFragmentTag)
                    as? SongSelectionSearchFragment ?: SongSelectionSearchFragment()

            val bundle = Bundle()
            bundle.putInt("from", from)
            searchFragment?.arguments = bundle

            if (searchFragment?.isAdded == false) {
                KLog.info(TAG, "initFragment add SearchFragment")
                val transaction = fragmentManager?.beginTransaction()
                transaction?.setCustomAnimations(R.anim.activity_slide_in_from_bottom, R.anim.activity_slide_out_to_bottom)
                transaction?.add(R.id.container_for_fullscreen_child_fragment, searchFragment!!, searchFragmentTag)?.commitAllowingStateLoss()
            } else if (searchFragment?.isAdded == true && searchFragment?.isHidden == true) {
                KLog.info(TAG, "show SearchFragment")
                val transaction = fragmentManager?.beginTransaction()
                transaction?.setCustomAnimations(R.anim.activity_slide_in_from_bottom, R.anim.activity_slide_out_to_bottom)
                transaction?.show(searchFragment!!)?.commitAllowingStateLoss()
            }
        }
    }

    private fun hideSearchFragment(): Boolean {
        var res = false
        if (fragmentManager != null) {
            val fragment = fragmentManager!!.findFragmentByTag(searchFragmentTag) as? SongSelectionSearchFragment
            if (fragment == null)
                return res
            searchFragment = fragmentManager!!.findFragmentByTag(searchFragmentTag) as? SongSelectionSearchFragment

            if (searchFragment?.isAdded == true && searchFragment?.isHidden == false) {
                KLog.info(TAG, "hide SearchFragment")
                val transaction = fragmentManager!!.beginTransaction()
                transaction.setCustomAnimations(R.anim.activity_slide_in_from_bottom, R.anim.activity_slide_out_to_bottom)
                transaction.hide(searchFragment!!).commitAllowingStateLoss()
                res = true
            }
        }
        return res
    }

    /**
     * Same order as the singer version: the search panel may handle the back press first,
     * otherwise it is hidden with the slide animation.
     */
    private fun hideSearchFragmentChecked(): Boolean {
        var res = false
        if (fragmentManager != null) {
            val fragment = fragmentManager!!.findFragmentByTag(searchFragmentTag) as? SongSelectionSearchFragment
            if (fragment == null)
                return res
            searchFragment = fragmentManager!!.findFragmentByTag(searchFragmentTag) as? SongSelectionSearchFragment

            if (searchFragment?.isAdded == true && searchFragment?.isHidden == false) {
                if (searchFragment?.handleBackPressed() == true) {
                    res = true
                    return res
                }

                KLog.info(TAG, "hide SearchFragment")
                val transaction = fragmentManager!!.beginTransaction()
                transaction.setCustomAnimations(R.anim.activity_slide_in_from_bottom, R.anim.activity_slide_out_to_bottom)
                transaction.hide(searchFragment!!).commitAllowingStateLoss()
                res = true
            }
        }
        return res
    }

    /**
     * Asks the search panel to dismiss its singer MV view, then hides it without an animation.
     */
    private fun hideSearchFragmentAndRelease() : Boolean {
        var res = false
        if (fragmentManager == null) {
            return res
        }

        val fragment = fragmentManager!!.findFragmentByTag(searchFragmentTag) as? SongSelectionSearchFragment
        if (fragment == null) {
            return res
        }

        searchFragment = fragmentManager!!.findFragmentByTag(searchFragmentTag)
                as? SongSelectionSearchFragment

        if (searchFragment?.isAdded == true && searchFragment?.isHidden == false) {
            searchFragment?.dismissSingerMvFragment()
            KLog.info(TAG, "hide SearchFragment")
            val transaction = fragmentManager!!.beginTransaction()
            transaction.hide(searchFragment!!).commitAllowingStateLoss()
            res = true
        }

        return res
    }

    /**
     * Returns null until the fragment is attached to an activity; callers use safe calls, so
     * anything they do before that is skipped.
     */
    fun getViewModel(): SongSelectionViewModel?{
        if (viewModel == null) {
            if (activity != null)
                viewModel = ViewModelProviders.of(activity!!).get(SongSelectionViewModel::class.java)
        }
        return viewModel
    }

    /**
     * Short-circuits in a fixed order: requested songs, then singers, then search. Only the first
     * visible panel is handled, so with the singer and search panels both visible only the singer
     * panel reacts. True tells the host the back press was used.
     */
    fun hideTopFragment(): Boolean {
        return hideMvChosenAnimated() || hideSingerFragmentChecked() || hideSearchFragmentChecked()
    }

    /**
     * Hides all three panels without an animation and ignores whether each was visible.
     */
    fun hideAllChildFragments() {
        hideMvChosenQuietly()
        hideSingerFragmentAndRelease()
        hideSearchFragmentAndRelease()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending delayed first load so it can't run after destruction.
        uiHandler.removeCallbacksAndMessages(null)
        hotMvAdapter.invalidateAll()
    }

    /**
     * Only touch-down events reach the search panel, and only once it has been shown at least
     * once, because searchFragment stays null until then.
     */
    fun forwardTouchEvent(e: MotionEvent) {
        if (e.action == MotionEvent.ACTION_DOWN) {
            searchFragment?.handleTouchEvent(e)
        }
    }

    /**
     * The grey area is hidden while any transition runs and shown again only after an enter
     * animation ends, so it stays gone after an exit.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation {
        val anim = AnimationUtils.loadAnimation(activity, nextAnim)
        anim.setAnimationListener(object : Animation.AnimationListener{
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                if (enter) {
                    binding.greyArea.visibility = View.VISIBLE
                }
            }

            override fun onAnimationStart(animation: Animation?) {
                binding.greyArea.visibility = View.GONE
            }
        })
        return anim
    }

    companion object {
        val TAG = "SongSelectionFragment"

        /**
         * These tags are the only link between this fragment and the panels in the shared fragment
         * manager, so each must be unique there.
         */
        private const val mvChosenFragmentTag = "MV_CHOSEN_FRAGMENT"

        private const val singerFragmentTag = "SINGER_FRAGMENT"

        private const val searchFragmentTag = "SEARCH_FRAGMENT"

        /**
         * Read from this fragment's own arguments and also written into the requested-songs
         * panel's arguments.
         */
        val directShowMvChosenKey = "DIRECT_SHOW_MV_CHOSEN"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
