/*
 * Shows the melody home tab as a two-column grid that has a full-width header, and drives its
 * refresh, clicks, guide overlay and visibility reports. onViewCreated wires view models, views
 * and observers in that order and then loads data. When MelodyListViewModel reports idle, the list
 * redraws, the visible items are reported and the guide may be requested. melodyGuideEvent,
 * melodyTabState and editMode live in the activity-scoped home view model, so other pages see the
 * same values. Clicks that need an account go through checkLoginThen, and a deferred action runs
 * when a LoginEvent arrives.
 */
package tv.lorvenor.homeui.melody

import tv.athena.util.view.requireView
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Point
import android.os.Bundle
import android.support.v7.widget.CardView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.alibaba.android.arouter.launcher.ARouter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.obj.Property
import tv.athena.annotations.RuntimeMethodAnnotation
import tv.athena.auth.api.AccountManager
import tv.athena.auth.api.event.LoginEvent
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.util.AppContext
import tv.athena.util.NetworkUtil
import tv.athena.util.DimensUtils
import tv.athena.util.prefs.SharedPrefsCache
import tv.athena.util.toast.ToastUtils
import tv.lorvenor.basesdk.api.util.ContextChecker
import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseFragment
import tv.lorvenor.homeui.R
import tv.lorvenor.homeui.binding2.FragmentHomeMelodyBinding
import tv.lorvenor.homeui.home.viewmodel.LorvenorHomeViewModel
import tv.lorvenor.homeui.home.viewpageradapter.PageVisibility
import tv.lorvenor.homeui.melody.viewmodel.MelodyListViewModel
import tv.lorvenor.main.kpi.INavigator
import tv.lorvenor.widget.guidview.ArrowInfo
import tv.lorvenor.widget.guidview.GuidOverlay
import tv.lorvenor.widget.guidview.HeightLightInfo

class MelodyListFragment : LorvenorBaseFragment(), PageVisibility {

    /**
     * Position 0 (the header) spans both columns of the 2-span grid and every other position takes
     * one, so the items below the header sit two to a row.
     */
    class HeaderSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            if (position == 0) {
                return 2
            }
            return 1
        }
    }

    lateinit var viewModel: MelodyListViewModel
    lateinit var lorvenorHomeViewModel: LorvenorHomeViewModel
    lateinit var binding: FragmentHomeMelodyBinding
    private lateinit var melodyListAdapter: MelodyHomeAdapter
    /**
     * Action held back while the user logs in; onLoginSuccess runs it once and clears it, and a
     * newer checkLoginThen call replaces it.
     */
    private var pendingLoginAction: (() -> Unit)? = null

    private var isPageLoaded = false
    private var isTabSelected = false

    /**
     * Non-null while a guide overlay is showing; both overlay callbacks set it back to null.
     */
    private var guideView: GuidOverlay? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        binding = FragmentHomeMelodyBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view models must exist before initView, and initView must create the adapter before
        // the observers use it; loadData comes last so the idle observer is already registered.
        initViewModels()
        initView()
        observeViewModels()
        loadData()
    }

    /**
     * Each observer checks both guide conditions (melodyGuideEvent and melodyTabState), so the guide
     * appears whichever of them becomes true last.
     */
    private fun observeViewModels() {
        viewModel.getIdle().observe(viewLifecycleOwner, Observer {
            if (it == true) {
                // Item animation stays off for the full redraw and comes back on in the posted
                // block, after the RecyclerView has laid out, which is also when visible positions
                // are meaningful.
                melodyListAdapter.setAnimateItems(false)
                requireView().findViewById<SmartRefreshLayout>(R.id.melodyRefreshLayout).finishRefresh()
                // 刷新列表
                melodyListAdapter.notifyDataSetChanged()
                requireView().findViewById<RecyclerView>(R.id.home_melody_rv).post {
                    // 每次进来的时候，主动上报一次 可视的 item
                    reportVisibleItems()
                    melodyListAdapter.setAnimateItems(true)
                }

                // 列表有数据且尚未引导过时，触发引导
                if (melodyListAdapter.itemCount > 0 && SharedPrefsCache.getInstance()?.getBoolean("MELODY_NEED_GUIDE", true) == true) {
                    lorvenorHomeViewModel.melodyGuideEvent.value = true
                }
            }
        })
        lorvenorHomeViewModel.editMode.observe(viewLifecycleOwner, Observer {
            it?.apply {
                // Only reacts when the value differs from the last one seen; if a guide is
                // showing, showMelodyGuide removes it and rebuilds it from the header's current
                // position.
                if (isTabSelected != this) {
                    if (guideView != null) {
                        showMelodyGuide()
                    }
                }
                isTabSelected = this
            }
        })
        lorvenorHomeViewModel.melodyGuideEvent.observe(viewLifecycleOwner, Observer {
            // post 到下一帧再显示引导
            if (it == true && lorvenorHomeViewModel.melodyTabState.value == true) {
                binding.recyclerView.post {
                    showMelodyGuide()
                }
            }
        })

        lorvenorHomeViewModel.melodyTabState.observe(viewLifecycleOwner, Observer {
            if (it == true && lorvenorHomeViewModel.melodyGuideEvent.value == true) {
                binding.recyclerView.post {
                    showMelodyGuide()
                }
            }
            // 每次切过来的时候，都上报一次
            if (it == true) {
                HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7019", "0131")
                // 切换进来报一次基础信息
                if (viewModel.getIdle().value == true) {
                    reportVisibleItems()
                }
            }
        })
    }

    private fun initViewModels() {
        // Scoped to this fragment, unlike the home view model below.
        viewModel = ViewModelProviders.of(this).get(MelodyListViewModel::class.java)
        // This is scoped to the activity, so melodyTabState, melodyGuideEvent and editMode are shared
        // with the other pages of the same activity.
        lorvenorHomeViewModel = ViewModelProviders.of(activity!!).get(LorvenorHomeViewModel::class.java)
        // A lifecycle owner is required for the layout's LiveData bindings to update.
        binding.setLifecycleOwner(this)
        binding.viewModel = viewModel
    }

    private fun loadData() {
        viewModel.refreshMelodyList()
    }

    private fun initView() {
        val layoutManager = GridLayoutManager(activity, 2)
        layoutManager.spanSizeLookup = HeaderSpanSizeLookup()
        requireView().findViewById<RecyclerView>(R.id.home_melody_rv).layoutManager = layoutManager
        // Dragging pauses the view model and idle resumes it; SCROLL_STATE_SETTLING leaves the
        // flag as it was.
        requireView().findViewById<RecyclerView>(R.id.home_melody_rv).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    viewModel.paused = false
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    viewModel.paused = true
                }
            }
        })
        melodyListAdapter = MelodyHomeAdapter()
        // The view model reads this item list, so positions passed to joinTypes match adapter
        // positions, header included.
        viewModel.melodyList = melodyListAdapter.getItems()
        melodyListAdapter.setNotifyEnabled(false)
        // 设置点击事件
        melodyListAdapter.setClickListeners({
            // quickly matching
            reportMelodyEvent(1, 0)
            // The string passed to checkLoginThen is sent to the login screen as its "source"
            // extra.
            checkLoginThen("9") {
                ServiceLocator.getService(INavigator::class.java)?.navigateActivityCheckIfKtvFloating(activity!!) {
                    ServiceLocator.getService(INavigator::class.java)?.navigateMelodyMatchingActivity(activity!!, 2, 0)
                }
            }
        }, {
            HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7019", "0133")
            // ranking
            checkLoginThen("10") {
                ServiceLocator.getService(INavigator::class.java)?.navigateMelodyRankingActivity(activity!!, 0)
            }
        })
        melodyListAdapter.setOnItemClickListener { mrSongType, position ->
            // Ignore click of header
            if (0 == position) {
                return@setOnItemClickListener
            }

            reportMelodyEvent(2, mrSongType.type)
            // The login source is the song type plus 200, for example type 3 gives "203".
            checkLoginThen((mrSongType.type + 200).toString()) {
                ServiceLocator.getService(INavigator::class.java)?.navigateActivityCheckIfKtvFloating(activity!!) {
                    ServiceLocator.getService(INavigator::class.java)?.navigateMelodyMatchingActivity(activity!!, 1, mrSongType.type)
                }
            }
        }
        // A second scroll listener: each stop reports the newly visible items.
        requireView().findViewById<RecyclerView>(R.id.home_melody_rv).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // 在滑动停止的时候，进行一次可视化 操作上报
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportVisibleItems()
                }
            }
        })
        requireView().findViewById<RecyclerView>(R.id.home_melody_rv).addItemDecoration(MelodyItemDecoration(context!!))
        requireView().findViewById<RecyclerView>(R.id.home_melody_rv).adapter = melodyListAdapter
        melodyListAdapter.setAnimateItems(true)
        // 下拉刷新
        requireView().findViewById<SmartRefreshLayout>(R.id.melodyRefreshLayout).setOnRefreshListener(object : com.scwang.smartrefresh.layout.listener.OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                viewModel.refreshMelodyList()
            }
        })
        // autoRefresh shows the refresh animation and fires the onRefresh listener above, so both
        // retry buttons end in refreshMelodyList.
        requireView().findViewById<Button>(R.id.no_data_button).setOnClickListener {
            requireView().findViewById<SmartRefreshLayout>(R.id.melodyRefreshLayout).autoRefresh()
        }
        requireView().findViewById<Button>(R.id.no_network_button).setOnClickListener {
            requireView().findViewById<SmartRefreshLayout>(R.id.melodyRefreshLayout).autoRefresh()
        }

        // Polling runs for as long as the view exists and stops in onDestroyView.
        viewModel.startPolling()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.stopPolling()
    }

    /**
     * key1 carries the click kind (1 for the quick-match card, 2 for a list item), key2 is added
     * only for kind 2 and key3 is always "1".
     */
    private fun reportMelodyEvent(type: Int, songType: Int) {
        val property = Property()
        property.putString("key1", type.toString())
        if (type == 2) {
            property.putString("key2", songType.toString())
        }
        property.putString("key3", "1")
        HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7019", "0132", property)
    }

    /**
     * When logged out, the action is stored rather than run and the login route opens. When logged
     * in, the action runs at once if there is a network connection, and otherwise only a toast
     * shows. A deferred action later runs from onLoginSuccess without this network check.
     */
    private fun checkLoginThen(source: String, action: () -> Unit) {
        if (!AccountManager.isLoggedIn()) {
            pendingLoginAction = action
            ARouter.getInstance().build("/Login/LoginActivity")
                    .withString("source", source).navigation(activity)

        } else {
            if (NetworkUtil.instance.isNetworkConnected(AppContext.getContext())) {
                action()
            } else {
                ToastUtils.show(R.string.no_network_connection)
            }
        }
    }

    /**
     * Called by the SlyBinder for each LoginEvent; with no pending action it does nothing.
     */
    @RuntimeMethodAnnotation
    fun onLoginSuccess(event: LoginEvent) {
        pendingLoginAction?.invoke()
        pendingLoginAction = null
    }

    /**
     * This can run before onViewCreated has set up the home view model, hence the isInitialized
     * checks. Hiding also resets the remembered range, so the next visit reports the whole visible
     * area.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            if (this::lorvenorHomeViewModel.isInitialized) {
                lorvenorHomeViewModel.melodyTabState.value = true
            }
        } else {
            if (this::lorvenorHomeViewModel.isInitialized) {
                lorvenorHomeViewModel.melodyTabState.value = false
                // 刷新可以可视数据
                firstVisiblePos = -1
                lastVisiblePos = -1
            }
        }
    }

    /**
     * Only toggles isPageLoaded: true on the first show after the view model exists, false again
     * on hide.
     */
    override fun onPageShow() {
        if (!this::viewModel.isInitialized) return
        if (isPageLoaded) return
        isPageLoaded = true
    }

    override fun onPageHide() {
        isPageLoaded = false
    }

    /**
     * Returns false and shows nothing if the fragment is not valid, the list is empty or the
     * header has no laid-out view; otherwise it replaces any current overlay with one pointing at
     * the quick-match card.
     */
    private fun showMelodyGuide(): Boolean {
        if (!ContextChecker.isValid(this)) {
            return false
        }
        if (melodyListAdapter.getItems().isEmpty()) {
            return false
        }
        guideView?.removeGuid()
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.home_melody_rv)
        // This returns false when the header is not attached, for example before the first layout
        // or while it is scrolled off screen.
        val headerView = recyclerView.layoutManager?.findViewByPosition(0) ?: return false
        val quickCard = headerView.findViewById<CardView>(R.id.card_bg_quick)
        val  rankingCard= headerView.findViewById<CardView>(R.id.card_bg_ranking)

        // 屏幕坐标
        val location = intArrayOf(0, 0)
        quickCard.getLocationOnScreen(location)

        val screenWidth = DimensUtils.getScreenWidth(AppContext.getContext())
        // Example: width 1080 with two 480-px cards gives total 600 and basicMargin (600 - 480) /
        // 3 = 40, so the arrow sits at x = 40 + 240 = 280, 20dp above the card's bottom edge.
        val total = screenWidth - quickCard.measuredWidth
        val basicMargin = (total - rankingCard.measuredWidth) / 3

        val arrowInfo = ArrowInfo().apply {
            val measuredWidth = quickCard.measuredWidth
            val top = location[1]
            point = (Point(basicMargin + measuredWidth / 2, top + quickCard.measuredHeight - DimensUtils.dpToPx(20f)))
        }
        val heightLightInfo = HeightLightInfo().apply {
            // Horizontal placement comes from the computed margin, vertical placement from the
            // card's on-screen location.
            startX = basicMargin.toFloat()
            startY = location[1].toFloat()
            width = quickCard.measuredWidth.toFloat()
            height = quickCard.measuredHeight.toFloat()
            corner = DimensUtils.dpToPx(5f).toFloat()
            alpha = 128
        }

        // Both callbacks clear melodyGuideEvent and store false in the preference, so the guide is
        // not requested again; the trailing one also forwards a click to the quick-match card.
        guideView = GuidOverlay(
                activity!!,
                dismissCallback = {
                    lorvenorHomeViewModel.melodyGuideEvent.value = false
                    SharedPrefsCache.getInstance()?.putBoolean("MELODY_NEED_GUIDE", false)
                    guideView = null
                }) {
            quickCard.callOnClick()
            lorvenorHomeViewModel.melodyGuideEvent.value = false
            SharedPrefsCache.getInstance()?.putBoolean("MELODY_NEED_GUIDE", false)
            guideView = null
        }
        guideView?.show(getString(R.string.tab_intro), arrowInfo, heightLightInfo)
        return true
    }

    /**
     * Last reported visible range; -1 in both fields means none is stored, which makes the next
     * report cover the whole visible area.
     */
    private var firstVisiblePos = -1

    private var lastVisiblePos = -1

    //  items 可见的时候，进行打点上报
    private fun reportVisibleItems() {
        if (view?.findViewById<RecyclerView>(R.id.home_melody_rv) == null) {
            return
        }
        val recyclerView = view?.findViewById<RecyclerView>(R.id.home_melody_rv) ?: return
        // GridLayoutManager extends LinearLayoutManager, so the cast holds for the grid set in
        // initView; these calls include partly visible items.
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val firstCompletelyVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
        val lastCompletelyVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
        if (firstCompletelyVisibleItemPosition < 0 || lastCompletelyVisibleItemPosition < firstCompletelyVisibleItemPosition) {
            return
        }

        // 上一次记录的可视区间是否有效
        val hasLastRange = firstVisiblePos >= 0 && lastVisiblePos >= firstVisiblePos
        // 上 和右 滑动的区域 是一个方向, 也就是 见最晚进入视图的 right pos 位置开始取，到最新的终止
        val (f, l) = when {
            // 向右（下）
            hasLastRange && lastCompletelyVisibleItemPosition >= lastVisiblePos && firstCompletelyVisibleItemPosition >= firstVisiblePos && (lastVisiblePos in firstCompletelyVisibleItemPosition..lastCompletelyVisibleItemPosition) -> lastVisiblePos + 1 to lastCompletelyVisibleItemPosition
            // 向左
            hasLastRange && lastCompletelyVisibleItemPosition <= lastVisiblePos && firstCompletelyVisibleItemPosition <= firstVisiblePos && (lastCompletelyVisibleItemPosition in firstVisiblePos..lastVisiblePos) -> firstCompletelyVisibleItemPosition to firstVisiblePos - 1
            // 其他情况：上报整个可视区
            else -> {
                firstCompletelyVisibleItemPosition to lastCompletelyVisibleItemPosition
            }
        }
        // The new range is stored before the empty check, so an unchanged range (0..5 again gives
        // 6..5) is still recorded and nothing is sent.
        lastVisiblePos = lastCompletelyVisibleItemPosition
        firstVisiblePos = firstCompletelyVisibleItemPosition
        if (l < f) {
            return
        }
        // 有效坑位且 可视数
        val joinTypes = viewModel.joinTypes(f, l)
        // Only sends an event when joinTypes returns a non-empty string for the range.
        if (joinTypes.isNotEmpty()) {
            HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7019", "0166", Property().apply {
                putString("key1", joinTypes)
                putString("key2", "1")
            })
        }
    }
}
