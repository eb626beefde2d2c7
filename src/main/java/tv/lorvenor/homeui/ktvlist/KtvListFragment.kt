/*
 * Shows a vertical list of karaoke rooms with a follow row on top and ad items mixed in, plus a
 * pair of create buttons and a one-time guide overlay. Data moves from KtvListViewModel's LiveData
 * into KtvListAdapter through the observers set up in initViewModels. Refreshes start and stop
 * through lifecycle calls, pager show/hide calls and event handlers, all gated by the viewCreated,
 * resumed and userVisible flags. A non-null guideView freezes list updates and scheduled refreshes
 * until the overlay is dismissed. initViewModels must run before initViews, because initViews sets
 * viewCreated and that opens the handlers that use mViewModel.
 */
package tv.lorvenor.homeui.ktvlist

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Point
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.tv.lorvenor.hago.api.IHagoAdService
import com.tv.lorvenor.hago.bean.HagoAdConfig
import kotlinx.android.synthetic.main.fragment_home_ktv.*
import tv.athena.annotations.RuntimeMethodAnnotation
import tv.athena.auth.api.AccountManager
import tv.athena.auth.api.event.LoginEvent
import tv.athena.auth.api.event.LogoutEvent
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.util.ActivityHelper
import tv.athena.util.AppContext
import tv.athena.util.CollectionUtils
import tv.athena.util.NetworkUtil
import tv.athena.util.DimensUtils
import tv.athena.util.prefs.SharedPrefsCache
import tv.athena.util.toast.ToastUtils
import tv.lorvenor.basesdk.api.util.ContextChecker
import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseFragment
import tv.lorvenor.homeui.R
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.homeui.home.init.HomeInitializer
import tv.lorvenor.homeui.home.viewmodel.LorvenorHomeViewModel
import tv.lorvenor.homeui.home.viewpageradapter.PageVisibility
import tv.lorvenor.homeui.ktvlist.data.BaseRoomInfo
import tv.lorvenor.homeui.ktvlist.data.CreateLimit
import tv.lorvenor.homeui.ktvlist.data.KtvItem
import tv.lorvenor.homeui.startup.HomeUiStartup
import tv.lorvenor.widget.guidview.ArrowInfo
import tv.lorvenor.widget.guidview.GuidOverlay
import tv.lorvenor.widget.guidview.HeightLightInfo

/**
 * Its visibility comes from two sources: the pager calls onPageShow/onPageHide through
 * PageVisibility, and the lifecycle calls onResume/onPause. Refreshing runs only while both report
 * the page as active.
 */
class KtvListFragment : LorvenorBaseFragment(), View.OnClickListener, PageVisibility {

    /**
     * Set true as the last step of initViews and cleared in onDestroyView. reloadData and the four
     * event handlers return while it is false, so they never reach ktvRecyclerView before the
     * views exist or after they are gone.
     */
    private var viewCreated = false

    /**
     * While false, hideToExpend and expendToHide do nothing, so the create buttons are never
     * swapped or animated on a paused fragment.
     */
    private var resumed = false
    /**
     * onResume restarts refreshing only when this is true. onPageShow returns early when it is
     * already true, so repeated show calls do not reload twice.
     */
    private var userVisible = false

    /**
     * Followed and hot room list
     */
    private val adapter = KtvListAdapter()

    /**
     * Scoped to this fragment. Lifecycle and pager callbacks can arrive before onViewCreated,
     * which is why so many methods check isInitialized first.
     */
    lateinit var mViewModel: KtvListViewModel
    /**
     * Scoped to the activity. Its ktvTabState and ktvGuideEvent must both be true before the guide
     * is shown.
     */
    lateinit var lorvenorHomeViewModel: LorvenorHomeViewModel

    /**
     * View to be shown after scroll stopped
     */
    lateinit var createKtvBtn: TextView

    /**
     * View to be shown after scroll started
     */
    lateinit var createKtvBtn1: ImageView

    /**
     * Stays null until initViews runs. loadVisibleItems then falls back to position 0 for both
     * ends.
     */
    private var layoutManager :LinearLayoutManager? = null

    /**
     * Built once on the first successful hideToExpend and then reused. expendToHide cancels it
     * mid-run, and onDestroy cancels it if it is still running.
     */
    private var expandAnimator: AnimatorSet? = null

    private var collapseAnimator: AnimatorSet? = null

    /**
     * Container of the create buttons, shown while the tab is selected
     */
    private var createKtvLayout: View? = null

    /**
     * Non-null while the guide overlay is on screen. During that time the state and follow
     * observers skip list updates, so the rows under the highlight do not move. The first callback
     * passed to GuidOverlay sets it back to null.
     */
    private var guideView: GuidOverlay? = null

    /**
     * Whether an ad in the visible range has already been shown
     */
    private var adShown = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home_ktv, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must come before initViews. initViews sets viewCreated, after which the event handlers
        // call into mViewModel.
        initViewModels()
        initViews()
    }

    /**
     * The text button and the icon button are alternate forms of the same control, so both start
     * the creation flow.
     */
    override fun onClick(v: View?) {
        when (v) {
            createKtvBtn, createKtvBtn1 -> openCreateKtv()
        }
    }

    override fun onPause() {
        super.onPause()
        resumed = false

        // Drops any pending re-expand so the button swap does not run while paused.
        ktvRecyclerView.removeCallbacks(scrollCheckTask)

        if (!::mViewModel.isInitialized) {
            return
        }

        mViewModel.cancelRefresh()
    }

    /**
     * While the page is visible, this refreshes right away and restarts scheduled refreshes. It
     * then handles a pendingLoginAction left by the view model: 1 enters pendingRoom, or
     * BaseRoomInfo(0) when that is null; 2 reloads the create limit. Both actions run only if the
     * user is now logged in.
     */
    override fun onResume() {
        super.onResume()
        resumed = true

        if (!::mViewModel.isInitialized) {
            return
        }

        if (userVisible) {
            mViewModel.refresh()
            mViewModel.scheduleRefresh()
            if (AccountManager.isLoggedIn()) {
                when (mViewModel.pendingLoginAction) {
                    1 ->
                        activity?.let { mViewModel.enterRoom(it, mViewModel.pendingRoom ?: BaseRoomInfo(0)) }
                    2 -> mViewModel.loadCreateLimit()
                }
            }
            // Brings back the wide text button, which may have been left collapsed by a scroll
            // before the pause.
            hideToExpend()
            createKtvLayout?.visibility = View.VISIBLE
        } else {
            createKtvLayout?.visibility = View.INVISIBLE
        }
        // Both pending fields are cleared whether or not they were acted on, so a login that did
        // not complete drops the pending action.
        mViewModel.pendingLoginAction = 0
        mViewModel.pendingRoom = null
    }

    override fun onDestroyView() {
        // Cleared before super so that reloadData and the event handlers return early from here
        // on.
        viewCreated = false
        ktvRecyclerView?.removeCallbacks(scrollCheckTask)
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A running animator keeps changing createKtvBtn, so it is cancelled when the fragment is
        // destroyed.
        expandAnimator?.let {
            if (expandAnimator?.isRunning == true) {
                expandAnimator?.cancel()
            }
        }
        collapseAnimator?.let {
            if (collapseAnimator?.isRunning == true) {
                collapseAnimator?.cancel()
            }
        }
    }

    /**
     * Copies the visibility hint into the shared ktvTabState. Calls made before initViewModels are
     * not recorded.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            if (::lorvenorHomeViewModel.isInitialized)
                lorvenorHomeViewModel.ktvTabState.value = true
        } else {
            if (::lorvenorHomeViewModel.isInitialized)
                lorvenorHomeViewModel.ktvTabState.value = false
        }
    }

    /**
     * Runs only on the change from hidden to shown. When mViewModel.page is 1 or less, adShown is
     * reset, so ads in view are shown again; at page 3 the ad state is left as it is.
     */
    override fun onPageShow() {
        if (!::mViewModel.isInitialized || userVisible) {
            return
        }
        userVisible = true

        reloadData()
        mViewModel.scheduleRefresh()
        HiidoReporter.reportEvent("", "")
        createKtvLayout?.visibility = View.VISIBLE

        if (mViewModel.page <=1) {
            adShown = false
            loadVisibleItems()
        }
    }

    /**
     * Stops scheduled refreshes and hides the create buttons, but leaves the list content in
     * place.
     */
    override fun onPageHide() {
        if (!::mViewModel.isInitialized) {
            return
        }
        userVisible = false

        mViewModel.cancelRefresh()
        createKtvLayout?.visibility = View.INVISIBLE
    }

    /**
     * HOT k歌房列表数据更新回调
     */
    @RuntimeMethodAnnotation
    fun onHotDataReady(event: HomeInitializer) {
        // post queues the reload on the RecyclerView's message queue, so it runs on the main
        // thread.
        if (!::mViewModel.isInitialized || !viewCreated) {
            return
        }
        ktvRecyclerView.post {
            reloadData()
        }
    }

    /**
     * Handled the same way as onHotDataReady: the whole list is reloaded once the views exist.
     */
    @RuntimeMethodAnnotation
    fun onUpdataListEvent (event: HomeUiStartup) {
        if (!::mViewModel.isInitialized || !viewCreated) {
            return
        }
        ktvRecyclerView.post {
            reloadData()
        }
    }

    /**
     * Only the follow row depends on the account, so only the follow list is reloaded.
     */
    @RuntimeMethodAnnotation
    fun onLogin(event: LoginEvent) {
        if (!::mViewModel.isInitialized || !viewCreated) {
            return
        }
        ktvRecyclerView.post {
            mViewModel.loadFollowList()
        }
    }

    /**
     * Passing null empties the follow row while the hot rooms stay.
     */
    @RuntimeMethodAnnotation
    fun onLoginOut(event: LogoutEvent) {
        if (!::mViewModel.isInitialized || !viewCreated) {
            return
        }
        ktvRecyclerView.post {
            //清除关注列表的数据
            adapter.updateFollowRow(null)
        }
    }

    /**
     * Every observer is tied to viewLifecycleOwner, so it stops at onDestroyView and is attached
     * again when the view is recreated.
     */
    private fun initViewModels() {
        mViewModel = ViewModelProviders.of(this).get(KtvListViewModel::class.java)
        lorvenorHomeViewModel = ViewModelProviders.of(activity!!).get(LorvenorHomeViewModel::class.java)
        // Stays true until the first non-empty page arrives. It decides whether reloadData shows
        // the full-screen progress bar, and whether an error fills the screen or only shows a
        // toast.
        mViewModel.autoLoadEnabled = true

        mViewModel.createLimitLiveData.observe(viewLifecycleOwner, CreateLimitObserver(this))
        // A null value is ignored. Otherwise the seconds are passed on to the request dialog.
        mViewModel.createSecondsLiveData.observe(viewLifecycleOwner, Observer {
            if (it == null) return@Observer
            mViewModel.showReqCreateLimitDialog(fragmentManager!!, it)
        })
        mViewModel.toastLiveData.observe(viewLifecycleOwner, ErrorToastObserver)
        // First resets the progress bar, the no-data view and the no-network panel, then applies
        // the result unless the guide is showing. Success with no rooms clears the list only on
        // the first page; a later empty page leaves the list as it is.
        mViewModel.stateLiveData.observe(viewLifecycleOwner, Observer {
            if (it == null) return@Observer

            setLoadingVisible(false)
            ktvRefreshLayout.run {
                setEnableLoadMore(true)
                showNoData(false)
                showNoNetwork(true)
            }
            if (guideView == null) {
                if (it.success) {
                    if (CollectionUtils.isEmpty(it.rooms)) {
                        if (it.firstPage) {
                            showNoData(true)
                            adapter.updateData(it.firstPage, emptyList())
                        }
                    } else {
                        adapter.updateData(it.firstPage, it.rooms!!)
                        mViewModel.autoLoadEnabled = false
                        if (it.firstPage) {
                            // The guide flag defaults to true until a guide callback stores false.
                            // The event is raised only when it is not already true, so its
                            // observer does not fire again.
                            if (SharedPrefsCache.instance?.getBoolean("KARAOKE_NEED_GUIDE", true) == true){
                                if (lorvenorHomeViewModel.ktvGuideEvent.value != true) {
                                    lorvenorHomeViewModel.ktvGuideEvent.value = true
                                }
                            }

                            // The 100 ms delay lets the new rows be laid out before visible
                            // positions are read. exposeAd is false, so no ad is shown from here.
                            ktvRefreshLayout.postDelayed({
                                loadVisibleItems(false)
                            }, 100)
                        }
                    }

                    ktvRefreshLayout.setNoMoreData(!it.hasMore)
                } else {
                    //判断网络
                    val errorStr = if (!NetworkUtil.isNetworkAvailable(context)) {
                        //无网络显示noNetwork
                        getString(R.string.ktv_create_network_error)
                    } else {
                        //有网络显示服务器繁忙
                        getString(R.string.ktv_create_interface_error)
                    }
                    // If no list has loaded yet, the full-screen panel with its retry button is
                    // shown. Otherwise a toast is used, so the existing rows stay visible.
                    if (mViewModel.autoLoadEnabled) {
                        showNoNetwork(false, errorStr)
                    } else {
                        ToastUtils.showText(errorStr)
                    }
                }
            }
            // Runs in every case, including while the guide is showing, so the pull-to-refresh and
            // load-more indicators always stop.
            ktvRefreshLayout.run {
                finishRefresh(true)
                finishLoadMore(true)
            }
        })
        mViewModel.followLiveData.observe(viewLifecycleOwner, Observer {
            if (it == null) return@Observer
            if (guideView != null) return@Observer
            if (it.success) {
                adapter.updateFollowRow(it.follows)
            }
        })

        // Together with the next observer, this shows the guide when the second of ktvGuideEvent
        // and ktvTabState becomes true. Example: the event fires while another tab is open, which
        // does nothing; switching to this tab then triggers showGuide.
        lorvenorHomeViewModel.ktvGuideEvent.observe(viewLifecycleOwner, Observer {
            if (it == true && lorvenorHomeViewModel.ktvTabState.value == true) {
                ktvRecyclerView.post {
                    showGuide()
                }
            }
        })
        lorvenorHomeViewModel.ktvTabState.observe(viewLifecycleOwner, Observer {
            if (it == true && lorvenorHomeViewModel.ktvGuideEvent.value == true) {
                ktvRecyclerView.post {
                    showGuide()
                }
            }
        })
    }

    /**
     * Shows nothing unless the flag is still unset and at least one item besides a lone follow row
     * exists. Example, with 10 dp = 30 px on a 1080 px screen: width = (1080 - 90) / 2 = 495 px,
     * the highlight starts at x = 30, and the arrow sits at x = 495 / 2 + 30 = 277.
     */
    private fun showGuide(){
        if (ContextChecker.isValid(this)) {//用户展示k歌新手指引
            if (SharedPrefsCache.instance?.getBoolean("KARAOKE_NEED_GUIDE", true) != false) {
                if (adapter.items.isEmpty() || (adapter.items.size == 1 && (adapter.items[0] as KtvItem).type == KtvItem.getFollowType()))
                    return
                val location = intArrayOf(0, 0)
                ktvRecyclerView.getLocationOnScreen(location)

                val leftMargin = DimensUtils.dp2px(10f, AppContext.getContext())
                val width = (DimensUtils.getScreenWidth(AppContext.getContext()) - 3 * leftMargin) / 2
                val top = leftMargin
                // When the first item is the follow row, the highlight starts 187 dp below the
                // list's top edge on screen; otherwise it starts 5 dp below.
                val selfCardLess = (adapter.items[0] as KtvItem).type == KtvItem.getFollowType()
                val startY = if (selfCardLess) location[1] + DimensUtils.dp2px(187f, AppContext.getContext()) else location[1] + DimensUtils.dp2px(5f, AppContext.getContext())
                val parentInfo = ArrowInfo().apply {
                    //设置箭头位置和指引文字的位置(根据实际情况)
                    val arrowY = (DimensUtils.dp2px(170f, context) + startY).toInt()
                    point = Point((width / 2 + top).toInt(), arrowY)
                }

                val highLightInfo = HeightLightInfo().apply {
                    //高亮区域起始x,相对父窗口
                    startX = top
                    //高亮区域起始y,相对父窗口
                    this.startY = startY
                    //高亮区域的宽
                    this.width = width
                    //高亮区域的高
                    height = DimensUtils.dp2px(190f, context)
                    //高亮区域的圆角弧度
                    corner = DimensUtils.dp2px(5f, context)
                    handleTouch = false
                }
                val title = getString(R.string.karaoke_new_user_guide, mViewModel.defaultUserLimit)
                // The first callback resumes scheduled refreshes, clears the event, stores the
                // flag as false and releases guideView. The second callback clicks the first
                // ktv-type item among the first two and stores the flag as false. It uses the
                // adapter position as the child index.
                guideView = GuidOverlay(activity!!, {
                    mViewModel.scheduleRefresh()
                    lorvenorHomeViewModel.ktvGuideEvent.value = false
                    SharedPrefsCache.instance?.putBoolean("KARAOKE_NEED_GUIDE", false)
                    guideView = null
                }, {
                    val pos = when {
                        adapter.items.isEmpty() -> -1
                        adapter.items[0].type == KtvItem.getKtvType() -> 0
                        adapter.items.size > 1 && adapter.items[1].type == KtvItem.getKtvType() -> 1
                        else -> -1
                    }
                    if (pos != -1) {
                        ktvRecyclerView.getChildAt(pos).callOnClick()
                    }

                    lorvenorHomeViewModel.ktvGuideEvent.value = false
                    SharedPrefsCache.instance?.putBoolean("KARAOKE_NEED_GUIDE", false)
                })
                guideView?.apply { show(title, parentInfo, highLightInfo) }
                // Scheduled refreshes stay off while the overlay is up. The first callback turns
                // them back on.
                mViewModel.cancelRefresh()

            }
        }
    }

    private fun initViews() {
        if (activity != null) {

            // The buttons are looked up in the activity's views, not this fragment's layout. With
            // no activity they stay uninitialized, which is why the button methods check
            // isInitialized.
            createKtvBtn = activity!!.findViewById(R.id.createKtvBtn)
            createKtvBtn1 = activity!!.findViewById<ImageView>(R.id.createKtvBtn1)
            createKtvLayout = activity!!.findViewById<View>(R.id.createKtvLayout)

            createKtvBtn.setOnClickListener(this)
            createKtvBtn1.setOnClickListener(this)
        }
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        ktvRecyclerView.adapter = adapter
        ktvRecyclerView.layoutManager = layoutManager
        adapter.onItemClickListener = {
            if (activity != null) {
                mViewModel.enterRoom(activity!!, it)
            }
        }

        // Starting a drag cancels the pending re-expand, collapses the buttons to the icon and
        // blocks refresh. Going idle reports the visible items, schedules a re-expand after 3000
        // ms and unblocks refresh.
        ktvRecyclerView.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        loadVisibleItems()

                        ktvRecyclerView.postDelayed(scrollCheckTask, 3000)
                        mViewModel.refreshBlocked = false
                    } else if (newState==RecyclerView.SCROLL_STATE_DRAGGING){
                        ktvRecyclerView.removeCallbacks(scrollCheckTask)
                        expendToHide()
                        mViewModel.refreshBlocked = true
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                }
            }
        )

        ktvRefreshLayout.run {
            // Clears both empty-state views before refreshing, so stale messages do not cover new
            // results.
            this.setOnRefreshListener {
                showNoData(false)
                showNoNetwork(true)
                mViewModel.refresh()
            }

            setOnLoadMoreListener {
                mViewModel.loadNextPage()
            }
        }

        // Hides the panel and reloads. The panel shows again only if the load fails again.
        noNetworkBtn.setOnClickListener {
            showNoNetwork(true)
            reloadData()
        }

        // Set last, so handlers only get through once every view and listener is in place.
        viewCreated = true
    }

    /**
     * Checks the scroll state again because a fling can still be settling after the idle callback;
     * only dragging removes this task.
     */
    private val scrollCheckTask = Runnable {
        // 当前RecyclerView滚动状态为 SCROLL_STATE_IDLE
        val recyclerView = ktvRecyclerView
        recyclerView?.let {
            if (it.scrollState == RecyclerView.SCROLL_STATE_IDLE)
                hideToExpend()
        }
    }

    /**
     * Locks on the fragment instance. Returns while a load is running. Load-more stays disabled
     * until the state observer turns it back on, and the progress bar shows only while
     * autoLoadEnabled is true.
     */
    @Synchronized
    private fun reloadData() {
        if (mViewModel.loading || !viewCreated) {
            return
        }
        ktvRefreshLayout.run {
            setEnableLoadMore(false)
            showNoData(false)
            setLoadingVisible(mViewModel.autoLoadEnabled)
            mViewModel.refresh()
        }
    }

    private fun openCreateKtv() {
        if (activity != null) {
            mViewModel.onCreateKtvClick(activity!!)
        }
    }

    private fun setLoadingVisible(isVisible: Boolean) {
        loading_progress_bar.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * The flag is inverted: true hides the panel, and false shows it with noNetworkStr as its
     * text.
     */
    private fun showNoNetwork(isNoNetwork: Boolean, noNetworkStr: String? = null) {
        if (isNoNetwork) {
            no_network_text.visibility = View.GONE
            no_network_icon.visibility = View.GONE
            noNetworkBtn.visibility = View.GONE
        } else {
            no_network_text.visibility = View.VISIBLE
            no_network_icon.visibility = View.VISIBLE
            noNetworkBtn.visibility = View.VISIBLE
            no_network_text.text = noNetworkStr
        }
    }

    private fun showNoData(isNoData: Boolean) {
        if (isNoData) {
            no_data_text.visibility = View.VISIBLE
            no_data_icon.visibility = View.VISIBLE
        } else {
            no_data_text.visibility = View.GONE
            no_data_icon.visibility = View.GONE
        }
    }

    /**
     * A width of 0 means the buttons are not laid out yet, and the slide-in starts from
     * translationX equal to that width. Example: with a width of 240, the button slides from 240
     * to 0 over 300 ms. The start value is captured when the animator is first built.
     */
    private fun hideToExpend() {
        if (!resumed) return
        if (!::createKtvBtn1.isInitialized) return
        if (!::createKtvBtn.isInitialized) return
        if (createKtvBtn.visibility == View.VISIBLE) return
        if (expandAnimator?.isRunning == true) return
        if (createKtvBtn.width == 0) return
        if (createKtvBtn1.width == 0) return

        createKtvBtn1.visibility = View.INVISIBLE
        createKtvBtn.visibility = View.VISIBLE
        if (expandAnimator == null) {
            expandAnimator = AnimatorSet()
            val animator = ObjectAnimator.ofFloat(createKtvBtn, "translationX", createKtvBtn.width.toFloat(), 0f)
            animator.duration = 300
            animator.interpolator = LinearInterpolator()
            expandAnimator?.play(animator)
            expandAnimator?.duration = 300
        }
        expandAnimator?.start()
    }


    /**
     * Swaps to the icon at once, with no animation, and stops an expand that is still running.
     */
    private fun expendToHide() {
        if (!resumed) return
        if (!::createKtvBtn1.isInitialized) return
        if (!::createKtvBtn.isInitialized) return
        if (createKtvBtn1.visibility == View.VISIBLE) return
        if (expandAnimator?.isRunning == true) {
            expandAnimator?.cancel()
        }

        createKtvBtn.visibility = View.INVISIBLE
        createKtvBtn1.visibility = View.VISIBLE

    }

    /**
     * Reports the visible items and, when [exposeAd] is set, shows the hago ads among them
     */
    private fun loadVisibleItems(exposeAd : Boolean = true) {
        // The range check rejects NO_POSITION (-1) and any range past the adapter's end, for
        // example during an item update.
        val start = layoutManager?.findFirstVisibleItemPosition() ?: 0
        val end = layoutManager?.findLastVisibleItemPosition() ?: 0
        if (start < 0 || end < start || end + 1 > adapter.items.size) {
            return
        }
        val visibleItems = adapter.items.subList(start, end + 1)

        if (exposeAd) {
            var hasAd = false
            // showHagoAd is called only while adShown is false, and adShown then records whether
            // the visible range holds any ad. Example: an ad comes into view and is shown; a later
            // stop with it still in view shows nothing; a stop with no ad resets adShown, so the
            // ad is shown again when it returns.
            visibleItems.forEach { if (it.type == KtvItem.getHagoAdType() && it.data is HagoAdConfig.AdLocation) {
                if (!adShown) ServiceLocator.getService(IHagoAdService::class.java)?.showHagoAd(it.data as HagoAdConfig.AdLocation)
                hasAd = true
            } }
            adShown = hasAd
        }
        // All visible items are passed on here, whatever the value of exposeAd.
        mViewModel.exposeKtvItems(visibleItems)
    }

    companion object {
        fun newInstance(): KtvListFragment {
            val fragment = KtvListFragment()
            val bundle = Bundle()
            bundle.putInt("", 0)
            fragment.arguments = bundle
            return fragment
        }
    }
}

/**
 * A single shared instance, so it holds no state. Null messages are ignored.
 */
private object ErrorToastObserver : Observer<String> {

    override fun onChanged(message: String?) {
        showError(message)
    }

    private fun showError(msg: String?) {
        if (msg == null) return
        ToastUtils.showText(msg)
    }
}

/**
 * Holds the fragment, but it is observed through viewLifecycleOwner, so it is removed when the
 * view is destroyed. The lambda passed to showCreateKtvDialog calls ActivityHelper.launch with the
 * current activity and is skipped when the fragment is detached.
 */
private class CreateLimitObserver(private val fragment: KtvListFragment) : Observer<CreateLimit.CreateLimitData> {
    override fun onChanged(data: CreateLimit.CreateLimitData?) {
        fragment.mViewModel.showCreateKtvDialog(fragment.fragmentManager!!, data!!) {
            fragment.activity?.also { ActivityHelper.launch(it) }
        }
    }
}
