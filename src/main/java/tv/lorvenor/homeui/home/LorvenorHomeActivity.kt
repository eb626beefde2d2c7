/*
 * Hosts the home screen: a drawer with a profile header, a tabbed ViewPager driven by a custom tab
 * navigator, a banner pager, a player bar and a draggable floating window for a KTV room kept in
 * the background. onCreate registers view-model observers before building views, then runs intent
 * handling, the clipboard room-code check, room reconnect and the storage check in a deferred UI
 * task. LiveData observers on LorvenorHomeViewModel tie together first-run guides, tab state and
 * navigation requests, and flags persisted through ControlFlagUtil decide in onStart whether the
 * profile guide runs. Subscriber methods react to login, logout, song downloads and KTV background
 * status, and every repository call subscribes on the io scheduler and handles its result on the
 * main thread.
 */
package tv.lorvenor.homeui.home

import android.Manifest
import android.animation.ValueAnimator
import android.annotation.TargetApi
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.databinding.DataBindingUtil
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.StatFs
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.obj.Property
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.experimental.android.UI
import tv.athena.annotations.Subscribe
import tv.athena.auth.api.AccountManager
import tv.athena.auth.api.AuthManager
import tv.athena.auth.api.event.LoginEvent
import tv.athena.auth.api.event.LogoutEvent
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.athena.util.DimensUtils
import tv.athena.util.flag.ControlFlagUtil
import tv.athena.util.taskexecutor.launch
import tv.athena.util.toast.ToastUtils
import tv.lorvenor.basesdk.kpi.IImageService
import tv.lorvenor.basesdk.kpi.IKtvFloatingWindowService
import tv.lorvenor.basesdk.kpi.ISongDownloadService
import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseActivity
import tv.lorvenor.homeui.R
import tv.lorvenor.homeui.api.IMusicPlayerService
import tv.lorvenor.homeui.api.IRouterService
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.homeui.binding2.HomeDrawerBinding
import tv.lorvenor.homeui.binding2.HomeMineBinding
import tv.lorvenor.homeui.follow2.FollowRepository
import tv.lorvenor.homeui.home.apidata.BannerList
import tv.lorvenor.homeui.home.api.HomeRepository
import tv.lorvenor.homeui.home.viewmodel.RecordDraftViewModel
import tv.lorvenor.homeui.home.viewmodel.LorvenorHomeViewModel
import tv.lorvenor.homeui.home.viewpageradapter.BannerPagerAdapter
import tv.lorvenor.homeui.home.viewpageradapter.HomePagerAdapter
import tv.lorvenor.homeui.ktvlist.data.BaseRoomInfo
import tv.lorvenor.homeui.musicplayer.PlayerBar
import tv.lorvenor.main.kpi.IKtvBackgroundService
import tv.lorvenor.main.kpi.INavigator
import tv.lorvenor.main.kpi.event.KpiEvent
import tv.lorvenor.widget.floatingwindow.KtvFloatingWindow
import tv.lorvenor.widget.magicindicator.CommonNavigatorAdapter
import tv.lorvenor.widget.magicindicator.indicator.IPagerIndicator
import tv.lorvenor.widget.magicindicator.indicator.LinePagerIndicator
import tv.lorvenor.widget.magicindicator.navigator.CommonNavigator
import tv.lorvenor.widget.magicindicator.navigator.OnTabSelectListener
import tv.lorvenor.widget.magicindicator.navigator.PagerTab
import tv.lorvenor.widget.magicindicator.titile.ColorFlipPagerTitleView
import tv.lorvenor.widget.magicindicator.titile.PagerTitleListener

/**
 * Registered with ARouter under this path, so other modules can open the screen by path without a
 * compile-time reference; it also receives drawer menu selections through NavigationView.
 */
@Route(path = "/home/HomeActivity")
class LorvenorHomeActivity : LorvenorBaseActivity(), NavigationView.OnNavigationItemSelectedListener {

    companion object {
        /**
         * One flag shared by every instance of the activity: set true at the end of onCreate and
         * false in onDestroy, so a second instance being destroyed clears it for all.
         */
        private var activityRunning = false

        /**
         * Read-only view of activityRunning for callers outside the activity.
         */
        fun isActivityRunning() = activityRunning
    }

    private lateinit var lorvenorHomeViewModel: LorvenorHomeViewModel
    private lateinit var activityLorvenorHomeBinding: HomeDrawerBinding
    private lateinit var navHeaderLorvenorHomeBinding: HomeMineBinding

    private lateinit var homePagerAdapter: HomePagerAdapter

    private lateinit var mRecordDraftViewModel: RecordDraftViewModel

    private lateinit var mDownloadArrowAnimation: Animation
    /**
     * Time in milliseconds of the last back press that showed the exit toast; starting at 0 means
     * the first press can never fall inside the 3000 ms window.
     */
    private var lastBackPressTime = 0L

    private lateinit var slideInAnimation: TranslateAnimation

    private lateinit var slideOutAnimation: TranslateAnimation

    /**
     * Null until startGuidanceAnimation first runs; onStop cancels it through
     * stopGuidanceAnimation.
     */
    private var guidanceAnimator: ValueAnimator? = null

    private var ringAnimator: ValueAnimator? = null

    /**
     * Created lazily by initFloatingWindow on the first updateFloatingWindow call that finds a
     * room in the background; stays null if the window is unsupported or the decor view is not a
     * FrameLayout.
     */
    private var ktvFloatingWindow: KtvFloatingWindow? = null

    /**
     * Bound to the main looper so delayed banner reports run on the UI thread; onDestroy clears
     * every pending callback on it.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        KLog.info("LorvenorHomeActivity", "onCreate,LorvenorHomeActivity")
        super.onCreate(savedInstanceState)
        // Order matters: observers are registered before setupViews creates the bindings they
        // touch, which works because LiveData only delivers values once the owner is at least
        // STARTED, by which time onCreate has finished.
        setupStatusBar()
        setupViewModels()
        setupViews()
        loadSlideAnimations()
        loadBanners()
        requestStoragePermission()

        // These four steps need the bindings and view model, so they run after all setup;
        // handleIntent comes first so a deep link can clear the clipboard before
        // checkEnterRoomCommand reads it.
        launch {
            handleIntent(intent)
            checkEnterRoomCommand()
            checkRoomReconnect()
            checkStorageSpace()
        }.runOn(UI).onError { }.run(300L)
        activityRunning = true
    }

    private fun checkEnterRoomCommand() {
        KLog.info("LorvenorHomeActivity", "checkEnterRoomCommand")
        // A null result means no room code was found, and the method does nothing.
        val roomCode = lorvenorHomeViewModel.readRoomCodeFromClipboard()
        if (roomCode != null) {
            KLog.info("LorvenorHomeActivity", "checkEnterRoomCommand " + roomCode + ", isLogin = ${AccountManager.isLoggedIn()}")
            if (AccountManager.isLoggedIn()) {
                // Logged-in users go straight to the room by its number; the trailing 3 is passed
                // through unchanged, as in the other KTV navigation calls.
                ServiceLocator.getService(INavigator::class.java)?.navigateKtvRoomActivityByRoomNo(this, roomCode, 3)
            } else {
                // Logged-out users are sent to login with request code 301; onActivityResult picks
                // up that code and enters the room stored in the view model's roomCode once login
                // returns RESULT_OK.
                ARouter.getInstance()
                        .build("/Login/LoginActivity")
                        .withString("source", "6")
                        .withString("fromTitle", getString(R.string.login_to_experience_ktv))
                        .navigation(this, 301)
            }
        }
    }

    private fun checkStorageSpace() {
        val dataDir = Environment.getDataDirectory()
        val statFs = StatFs(dataDir.path)
        // From API 18, StatFs reports byte totals directly; older versions multiply block count by
        // block size, widened to Long first so large partitions don't overflow Int.
        val sumBytes = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) statFs.totalBytes else statFs.blockCount.toLong() * statFs.blockSize
        // shr 20 divides by 1,048,576 to get whole megabytes, rounding down: 4,718,592 bytes
        // becomes 4.
        val sumTotalMegs = sumBytes shr 20

        val sumAvailableBytes = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) statFs.availableBytes else statFs.availableBlocks.toLong() * statFs.blockSize
        val sumAvailableMegs = sumAvailableBytes shr 20

        KLog.info("LorvenorHomeActivity", "Internal storge $sumAvailableMegs / $sumTotalMegs")

        // Warns only when under 5 MB is free on a partition larger than 5 MB, so a tiny or
        // unreadable partition reporting 0 total never triggers the dialog; e.g. 4 MB free of
        // 32,000 MB shows it.
        if (sumAvailableMegs < 5 && sumTotalMegs > 5) {
            showStorageInsufficientDialog()
        }
    }

    private fun checkRoomReconnect() {
        // The current-room query is made only for a logged-in account.
        if (!AccountManager.isLoggedIn()) {
            return
        }
        HomeRepository.fetchCurrentRoomInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { result ->
                    if (result.data != null && result.data!!.has) {
                        KLog.error("LorvenorHomeActivity", "resume to enterMelodyRoom ${result.data!!.mrRoomInfo.rid}")
                        AlertDialog.Builder(this@LorvenorHomeActivity, R.style.CommonConfirmDialog)
                                .setMessage(R.string.abnormal_reconnect_dialog)
                                .setPositiveButton(R.string.abnormal_reconnect_yes) { _, _ ->
                                    ServiceLocator.getService(INavigator::class.java)?.let {
                                        // Accepting rejoins the room by its rid; declining calls
                                        // leaveMelodyRoom with the same rid so the server side is
                                        // left too.
                                        it.navigateMelodyRoomActivity(this@LorvenorHomeActivity, result.data!!.mrRoomInfo.rid)
                                    }
                                }
                                .setNegativeButton(R.string.abnormal_reconnect_no) { _, _ -> leaveMelodyRoom(result.data!!.mrRoomInfo.rid) }
                                .show()
                    }
                }, Consumer { })
    }

    private fun leaveMelodyRoom(rid: Long) {
        // Fire-and-forget: both the result and any error are ignored.
        HomeRepository.leaveRoom(rid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {

                }, Consumer { })
    }

    override fun onDestroy() {
        super.onDestroy()
        activityRunning = false
        // Cancels the delayed banner report posted in setupBanner if the activity is destroyed
        // within its 2 seconds.
        handler.removeCallbacksAndMessages(null)
    }

    @TargetApi(21)
    private fun setupStatusBar() {
        val manufacturer = Build.MANUFACTURER ?: ""
        // The colour is applied only when the manufacturer string is empty or matches the named
        // value ignoring case; other devices keep the theme's status bar.
        if (manufacturer.equals("", ignoreCase = true) || manufacturer.equals("oppo", ignoreCase = true)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val window = window
                // Translucent status must be cleared and system bar backgrounds enabled for
                // statusBarColor to take effect on Lollipop and later.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = Color.parseColor("#1A1A2E")
            }
        }
    }

    private fun setupViews() {
        // Must run before any other binding access, since every lateinit binding used in this
        // class comes from this layout or its header.
        activityLorvenorHomeBinding = DataBindingUtil.setContentView(this, R.layout.activity_lorvenor_home)
        activityLorvenorHomeBinding.drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(newState: Int) {
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

            // Each time the drawer opens, the header avatar is reloaded and the view model's head
            // URL refreshed, so a profile change made elsewhere appears without restarting the
            // screen.
            override fun onDrawerOpened(drawerView: View) {
                navHeaderLorvenorHomeBinding.drawerAvatar?.let { xuanCircleImageView ->
                    if (AccountManager.isLoggedIn()) {
                        ServiceLocator.getService(IImageService::class.java)?.let {
                            it.loadUrl(AccountManager.getAccount().headUrl.toString(), xuanCircleImageView, R.drawable.default_portrait)
                        }

                        lorvenorHomeViewModel.updateHeadUrl(AccountManager.getAccount().headUrl.toString())
                        xuanCircleImageView.requestLayout()
                    } else {
                        xuanCircleImageView.setImageResource(R.drawable.default_portrait)
                    }
                }
                // Follow counts are fetched only for a positive user id, so a logged-out user
                // keeps the zeros set by onLogout.
                if (AccountManager.getUserId() > 0) {
                    loadFollowNum()
                }
                ///【记录】用户打开侧边栏
                HiidoReporter.reportEvent("", "")
            }

            override fun onDrawerClosed(drawerView: View) {

            }
        })

        activityLorvenorHomeBinding.navigationView.setNavigationItemSelectedListener(this)
        // Inflated with attachToRoot false, then passed to addHeaderView, which attaches it to the
        // drawer as its header.
        navHeaderLorvenorHomeBinding = DataBindingUtil.inflate(
                layoutInflater, R.layout.nav_header_lorvenor_home, activityLorvenorHomeBinding.navigationView, false
        )
        activityLorvenorHomeBinding.navigationView.addHeaderView(navHeaderLorvenorHomeBinding.navHeaderLayout)
        // Both avatar views are filled at start only for a logged-in user; otherwise they keep
        // whatever image the layout gives them.
        if (AccountManager.isLoggedIn()) {
            ServiceLocator.getService(IImageService::class.java)?.let {
                it.loadUrl(AccountManager.getAccount().headUrl.toString(), activityLorvenorHomeBinding.contentBinding.editAppbarBinding.avatarImage!!, R.drawable.default_portrait)
            }
            ServiceLocator.getService(IImageService::class.java)?.let {
                it.loadUrl(AccountManager.getAccount().headUrl.toString(), navHeaderLorvenorHomeBinding.drawerAvatar!!, R.drawable.default_portrait)
            }
        }

        homePagerAdapter = HomePagerAdapter(supportFragmentManager)

        activityLorvenorHomeBinding.contentBinding.homeViewPager.adapter = homePagerAdapter

        // Keeps up to four pages on each side of the current one alive, so switching among the
        // home tabs doesn't recreate their fragments.
        activityLorvenorHomeBinding.contentBinding.homeViewPager.offscreenPageLimit = 4

        val navigator = CommonNavigator(this)
        // Scroll pivot passed to the navigator as the fraction of its width it uses to position
        // the selected tab.
        navigator.scrollPivotX = 0.65f

        // horizontal padding of each tab title
        val textSize = DimensUtils.dpToPx(11f, applicationContext).toInt()
        navigator.adapter = object : CommonNavigatorAdapter() {
            // The tab count always mirrors the pager adapter, so tabs and pages stay one-to-one.
            override fun getCount() = homePagerAdapter.count

            override fun getTitleView(context: Context, index: Int): PagerTitleListener {
                ColorFlipPagerTitleView(context).apply {
                    text = homePagerAdapter.getPageTitle(index)
                    normalColor = Color.parseColor("#8A8A99")
                    selectedColor = Color.parseColor("#FF3D7F")
                    setTextSize(14f)
                    selectedTextBold = true
                    // textSize holds the 11 dp padding in pixels, applied to both sides of each
                    // title.
                    setPadding(textSize, 0, textSize, 0)
                    return this
                }
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                LinePagerIndicator(context).apply {
                    // Indicator styling: a 5 dp by 5 dp line with a 2.5 dp corner radius,
                    // accelerating at its start and decelerating at its end; mode is passed as
                    // given.
                    mode = 2
                    lineHeight = DimensUtils.dpToPx(5f, context)
                    lineWidth = DimensUtils.dpToPx(5f, context)
                    roundRadius = DimensUtils.dpToPx(2.5f, context)
                    startInterpolator = AccelerateInterpolator()
                    endInterpolator = DecelerateInterpolator(2.0f)
                    colors = Color.parseColor("#FF3D7F")
                    return this
                }
            }
        }
        navigator.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabReselected(index: PagerTab?) {
                // A null tab falls back to position 0 in all three callbacks; re-tapping the
                // current tab scrolls that page back to its top.
                homePagerAdapter.scrollTabToTop(index?.position() ?: 0)
            }

            override fun onTabSelected(index: PagerTab?) {
                // Selection and unselection are forwarded to the adapter so the page can react to
                // being shown or hidden.
                homePagerAdapter.notifyPageShown(index?.position() ?: 0)
            }

            override fun onTabUnselected(index: PagerTab?) {
                homePagerAdapter.notifyPageHidden(index?.position() ?: 0)
            }
        })
        navigator.mLeftPadding = DimensUtils.dpToPx(5f, applicationContext).toInt()
        // Right padding is copied from the left, giving the tab strip a symmetric 5 dp inset.
        navigator.mRightPadding = navigator.mLeftPadding

        activityLorvenorHomeBinding.contentBinding.tabIndicator.navigator = navigator

        // Links the tab strip to the ViewPager so swipes and tab taps stay in sync.
        activityLorvenorHomeBinding.contentBinding.tabIndicator.bindViewPager(activityLorvenorHomeBinding.contentBinding.homeViewPager)
        navHeaderLorvenorHomeBinding.setLifecycleOwner(this)
        // Setting a lifecycle owner on both bindings lets LiveData referenced in the layouts
        // update the views automatically.
        activityLorvenorHomeBinding.setLifecycleOwner(this)

        navHeaderLorvenorHomeBinding.setViewModel(lorvenorHomeViewModel)
        activityLorvenorHomeBinding.setViewModel(lorvenorHomeViewModel)
        // The view model wires the app-bar avatar to open the drawer.
        lorvenorHomeViewModel.setOpenDrawerOnClick(activityLorvenorHomeBinding.contentBinding.editAppbarBinding.avatarImage, activityLorvenorHomeBinding.drawerLayout)
        findViewById<View>(R.id.message_entrance).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Setting messageClicked hands the click to the view model; the statistics event
                // is then reported with the current user id and the codes as given.
                lorvenorHomeViewModel.messageClicked.value = true
                val property = Property()
                HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7004", "0013", property)
            }
        })

        // Restores the starting tab from the view model; an index at or beyond the page count is
        // ignored and the pager stays on its default page.
        val position = lorvenorHomeViewModel.getHomeMainTabIndex()
        if (position < homePagerAdapter.count) {
            activityLorvenorHomeBinding.contentBinding.homeViewPager.setCurrentItem(position)
            // Marks the matching tab state true so the guide observers and onStart treat that tab
            // as current; the when branches are checked in order, so a recent-tab index equal to
            // 0, 1 or 2 takes the earlier branch.
            when (position) {
                0 -> lorvenorHomeViewModel.hotTabState.value = true
                1 -> lorvenorHomeViewModel.ktvTabState.value = true
                2 -> lorvenorHomeViewModel.melodyTabState.value = true
                HomePagerAdapter.getRecentTabIndex() -> lorvenorHomeViewModel.recentTabState.value = true
            }
        }
    }

    private fun setupViewModels() {
        lorvenorHomeViewModel = ViewModelProviders.of(this).get(LorvenorHomeViewModel::class.java)

        // A null value matches neither branch and leaves the pager's swipe setting unchanged.
        lorvenorHomeViewModel.slideLocked.observe(this, Observer {
            if (it == true) {
                activityLorvenorHomeBinding.contentBinding.homeViewPager.setCanSlide(false)
            } else if (it == false) {
                activityLorvenorHomeBinding.contentBinding.homeViewPager.setCanSlide(true)
            }

        })

        // The hot guide runs only when three conditions meet: guideEvent true, the hot tab
        // current, and banner loading finished; this and the banner and tab-state observers each
        // re-check the others, so whichever arrives last triggers updateHotGuide.
        lorvenorHomeViewModel.guideEvent.observe(this, Observer {
            if (it == true && lorvenorHomeViewModel.hotTabState.value == true) {
                updateHotGuide()
            }
        })

        lorvenorHomeViewModel.recentGuideEvent.observe(this, Observer {
            if (it == true && lorvenorHomeViewModel.recentTabState.value == true) {
                updateRecentGuide()
            }
        })

        // The hot guide is tried first; the recent-tab guide is checked only when the hot-guide
        // conditions are not met.
        lorvenorHomeViewModel.bannerLoaded.observe(this, Observer {
            if (it != null && lorvenorHomeViewModel.guideEvent.value == true && lorvenorHomeViewModel.hotTabState.value == true) {
                updateHotGuide()
            } else if (it != null && lorvenorHomeViewModel.recentGuideEvent.value == true && lorvenorHomeViewModel.recentTabState.value == true) {
                updateRecentGuide()
            }
        })

        lorvenorHomeViewModel.hotTabState.observe(this, Observer {
            if (it == true && lorvenorHomeViewModel.guideEvent.value == true) {
                updateHotGuide()
            }
        })

        lorvenorHomeViewModel.recentTabState.observe(this, Observer {
            if (it == true) {
                if (lorvenorHomeViewModel.recentGuideEvent.value == true) {
                    updateRecentGuide()
                }

                // Opening the recent tab always hides the download arrow, which
                // onSongDownloadStart only shows while that tab is not current.
                hideDownloadArrow()
            }
        })

        // Set true by onStart once every current tab's guide is done; false values are ignored
        // here.
        lorvenorHomeViewModel.profileNeedGuide.observe(this, Observer {
            if (it == true) {
                startGuidanceAnimation()
            }
        })

        lorvenorHomeViewModel.expandAppBar.observe(this, Observer {
            if (it == true) {
                activityLorvenorHomeBinding.contentBinding.appBarLayout.setExpanded(true, false)
            }
        })

        // Edit mode on the recent tab always hides the player bar; when it ends, the bar follows
        // the player service's closed flag, and the non-null assertion throws if the service is
        // not registered.
        lorvenorHomeViewModel.recentEditMode.observe(this, Observer {
            if (it == true) {
                findViewById<PlayerBar>(R.id.custom_play_bar_home).visibility = View.GONE
            } else {
                if (ServiceLocator.getService(IMusicPlayerService::class.java)!!.getIsClosedBar() == true) {
                    findViewById<PlayerBar>(R.id.custom_play_bar_home).visibility = View.GONE
                } else {
                    findViewById<PlayerBar>(R.id.custom_play_bar_home).visibility = View.VISIBLE
                }
            }
        })

        lorvenorHomeViewModel.melodyEvent.observe(this, Observer {
            // The event carries mode and type, passed straight to the melody matching screen.
            it?.let {
                ServiceLocator.getService(INavigator::class.java)?.let { iNavigator ->

                    iNavigator.navigateMelodyMatchingActivity(this@LorvenorHomeActivity, it.mode, it.type)

                }

            }
        })

        lorvenorHomeViewModel.ktvMoreClick.observe(this, Observer {
            if (it == true) {
                // Page switches happen only when the target index exists in the adapter.
                if (1 < homePagerAdapter.count) {
                    activityLorvenorHomeBinding.contentBinding.homeViewPager.setCurrentItem(1)
                }
            }
        })

        lorvenorHomeViewModel.melodyMoreClick.observe(this, Observer {
            if (it == true) {
                if (2 < homePagerAdapter.count) {
                    activityLorvenorHomeBinding.contentBinding.homeViewPager.setCurrentItem(2)
                }
            }
        })

        mRecordDraftViewModel = ViewModelProviders.of(this@LorvenorHomeActivity).get(RecordDraftViewModel::class.java)

        // Any emitted value, null included, shows the recovery dialog.
        mRecordDraftViewModel.recoverRecordData.observe(this, Observer {
            showCrashRecoverDialog()
        })

        // Called after the observer is registered, so a recovery result emitted right away is
        // still delivered once the activity starts.
        mRecordDraftViewModel.tryRecoverData()
    }

    private fun loadSlideAnimations() {
        // The casts throw ClassCastException if these animation resources ever stop being a single
        // translate animation.
        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom) as TranslateAnimation
        slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom) as TranslateAnimation
    }

    private fun loadBanners() {
        // Loaded here, before any download event can call showDownloadArrow or hideDownloadArrow,
        // which use this lateinit field.
        mDownloadArrowAnimation = AnimationUtils.loadAnimation(this, R.anim.download_arrow_icon_animation)
        HomeRepository
                .fetchBannerList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // Only code 0 with a non-empty list proceeds; any other response is logged and
                    // the banner stays unset, and network errors are dropped by the empty error
                    // Consumer.
                    if (it.code == 0) {
                        if (it.data?.bannerList != null) {
                            if (it.data?.bannerList != null && !it.data?.bannerList.isNullOrEmpty()) {
                                val now = System.currentTimeMillis()
                                for (banner in it.data!!.bannerList!!) {
                                    // Shows the whole list as soon as one item is inside its
                                    // window, both ends inclusive; e.g. start 1000, end 2000 and
                                    // now 1500 qualifies. The list passed on is not filtered, and
                                    // if no item qualifies setupBanner never runs.
                                    if (now >= banner.startTime && now <= banner.endTime) {
                                        setupBanner(it.data!!.bannerList!!)
                                        break
                                    }
                                }
                            } else {
                                KLog.warn("LorvenorHomeActivity", "banner config list is empty")
                            }
                        } else {
                            KLog.error("LorvenorHomeActivity", "banner config error, data is null")
                        }
                    } else {
                        KLog.error("LorvenorHomeActivity", "banner config error, code = %d, message = %s", null, it.code, it.message)
                    }
                }, Consumer { })
    }

    private fun requestStoragePermission() {
        // Set before the request; the field comes from LorvenorBaseActivity and only its
        // assignment appears here.
        skipSettingsDialog = true
        requestPermissionsWithCallback(object : LorvenorBaseActivity.PermissionCallback {
            override fun hasPermission() {

            }

            override fun noPermission() {
                // A denial leads to a dialog that either leaves the app or sends the user to its
                // settings page.
                showPermissionDeniedDialog()
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private fun showPermissionDeniedDialog() {
        AlertDialog.Builder(this@LorvenorHomeActivity, R.style.CommonConfirmDialog)
                .setMessage(R.string.refuse_permission_dialog)
                .setNegativeButton(R.string.cancel) { dialogInterface, _ ->
                    finish()
                    dialogInterface.dismiss()
                }
                .setCancelable(false)
                .setPositiveButton(R.string.refuse_permission_dialog_reset) { _, _ ->
                    val intent = Intent()
                    intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                    // The package URI makes the settings screen open on this app's own details
                    // page; its result returns under the base class's settings request code.
                    intent.data = Uri.fromParts("package", packageName, null)
                    startActivityForResult(intent, getSettingsRequestCode())
                }
                .show()
    }

    private fun updateHotGuide() {

        // While banner loading hasn't produced a value, the guide stays pending; the banner
        // observer calls back here once it has one.
        if (lorvenorHomeViewModel.bannerLoaded.value == null) {
            return
        }

        if (lorvenorHomeViewModel.bannerLoaded.value == false) {
            // Both loaded outcomes clear the event and persist HOT_NEED_GUIDE as false, which lets
            // onStart move past the hot tab; writing false re-runs the guideEvent observer, but
            // its it == true test stops a loop.
            lorvenorHomeViewModel.guideEvent.value = false
            ControlFlagUtil.instance()?.setFlag("HOT_NEED_GUIDE", false)
        } else {
            if (lorvenorHomeViewModel.bannerLoaded.value == true) {
                lorvenorHomeViewModel.guideEvent.value = false
                ControlFlagUtil.instance()?.setFlag("HOT_NEED_GUIDE", false)
            }
        }
    }

    private fun stopRingAnimator() {
        // Removing listeners before cancel stops the end and cancel callbacks that cancel would
        // otherwise fire.
        ringAnimator?.removeAllListeners()
        ringAnimator?.cancel()
    }

    private fun updateRecentGuide() {

        // Same pattern as updateHotGuide, applied to the recent-tab guide and the
        // RECENT_NEED_GUIDE flag.
        if (lorvenorHomeViewModel.bannerLoaded.value == null) {
            return
        }

        if (lorvenorHomeViewModel.bannerLoaded.value == false) {
            lorvenorHomeViewModel.recentGuideEvent.value = false
            ControlFlagUtil.instance()?.setFlag("RECENT_NEED_GUIDE", false)
        } else {
            if (lorvenorHomeViewModel.bannerLoaded.value == true) {
                lorvenorHomeViewModel.recentGuideEvent.value = false
                ControlFlagUtil.instance()?.setFlag("RECENT_NEED_GUIDE", false)
            }
        }
    }

    private fun startGuidanceAnimation() {
        // Each call builds a new animator that scales the guide hand 1 → 1.2 → 0.9 → 1 over 1800
        // ms and repeats until cancelled.
        guidanceAnimator = ValueAnimator.ofFloat(1f, 1.2f, 0.9f, 1f)
        guidanceAnimator?.addUpdateListener { valueAnimator ->
            activityLorvenorHomeBinding.contentBinding.guidanceBinding.guidanceProfileHand.scaleX = valueAnimator.animatedValue as Float
            activityLorvenorHomeBinding.contentBinding.guidanceBinding.guidanceProfileHand.scaleY = valueAnimator.animatedValue as Float
        }
        guidanceAnimator?.duration = 1800L
        guidanceAnimator?.repeatCount = ValueAnimator.INFINITE
        // Tapping the guide overlay ends it for good: the animation stops, the overlay hides, and
        // PROFILE_NEED_GUIDE is persisted false so onStart stops requesting it.
        activityLorvenorHomeBinding.contentBinding.guidanceBinding.root.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                stopGuidanceAnimation()
                activityLorvenorHomeBinding.contentBinding.guidanceBinding.root.visibility = View.GONE
                lorvenorHomeViewModel.profileNeedGuide.value = false
                ControlFlagUtil.instance()?.setFlag("PROFILE_NEED_GUIDE", false)
            }
        })

        guidanceAnimator?.let {

            if (!it.isRunning) {
                guidanceAnimator?.start()
            }

        }
    }

    private fun stopGuidanceAnimation() {
        // Called from the overlay tap and from onStop; onStart can request the guide again while
        // the persisted flag is still true.
        guidanceAnimator?.removeAllListeners()
        guidanceAnimator?.cancel()
    }

    /**
     * 上一次录音文件修复
     */
    private fun showCrashRecoverDialog() {
        // Discarding deletes the leftover recording through the view model; confirming moves to
        // the tuning screen to resume it.
        AlertDialog.Builder(this, R.style.DarkDialog)
                .setMessage(R.string.edit_crash_recover_toast)
                .setNegativeButton(R.string.crash_recover_cancel) { _, _ ->
                    mRecordDraftViewModel.discardRecord()
                }
                .setPositiveButton(R.string.crash_recover_confirm) { _, _ ->
                    mRecordDraftViewModel.navigateToTuning(this@LorvenorHomeActivity)
                }
                .show()
    }

    private fun showStorageInsufficientDialog() {
        // The only button finishes the activity; dismissing the dialog any other way leaves the
        // screen open.
        AlertDialog.Builder(this, R.style.DarkDialog)
                .setMessage(R.string.not_enough_storage_space)
                .setPositiveButton(R.string.not_enough_storage_space_exit) { _, _ ->
                    finish()
                }
                .show()
    }

    private fun setupBanner(list: MutableList<BannerList.BannerItem>) {
        val bannerAdapter = BannerPagerAdapter(list)
        activityLorvenorHomeBinding.contentBinding.bannerViewPager.adapter = bannerAdapter
        // The dot indicator appears only with two or more banners; one banner has nothing to page
        // through.
        if (bannerAdapter.count > 1) {
            activityLorvenorHomeBinding.contentBinding.pageIndicator.visibility = View.VISIBLE
            activityLorvenorHomeBinding.contentBinding.pageIndicator.setCount(bannerAdapter.count)
        } else {
            activityLorvenorHomeBinding.contentBinding.pageIndicator.visibility = View.GONE
        }
        activityLorvenorHomeBinding.contentBinding.bannerViewPager.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                var mPosition = position
                if (bannerAdapter.count != 0) {
                    // With infinite looping the pager position can exceed the item count, so it is
                    // reduced modulo the count; e.g. position 7 with 3 banners selects item 1. The
                    // guard avoids division by zero with an empty list.
                    mPosition %= bannerAdapter.count
                }

                if (bannerAdapter.count > 1) {
                    activityLorvenorHomeBinding.contentBinding.pageIndicator.setSelection(mPosition)
                }

                val id = bannerAdapter.getBannerIdAt(mPosition)
                // Negative ids are not reported; other ids go to the statistics event as key1.
                if (id >= 0) {
                    val property = Property()
                    property.putString("key1", id.toString())
                    HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7004", "0057", property)
                }
            }
        })

        // ViewPager does not call onPageSelected for the first page, so its exposure is reported
        // separately after 2000 ms; onDestroy cancels the report if the screen closes first.
        if (bannerAdapter.count > 0) {
            val id = bannerAdapter.getBannerIdAt(0)
            if (id >= 0) {
                val property = Property()
                property.putString("key1", id.toString())
                handler.postDelayed(Runnable {
                    HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7004", "0057", property)
                }, 2000)
            }
        }

        // Looping and auto-scroll every 5000 ms are enabled only with more than one banner.
        if (bannerAdapter.count > 1) {
            activityLorvenorHomeBinding.contentBinding.bannerViewPager.setInfiniteLoop(true)
            activityLorvenorHomeBinding.contentBinding.bannerViewPager.setAutoScroll(5000)
        }

        // Set synchronously so a pending hot or recent guide can proceed now; hasBanner is posted
        // to the pager's queue and updates one message later.
        lorvenorHomeViewModel.bannerLoaded.value = true
        activityLorvenorHomeBinding.contentBinding.bannerViewPager.viewPager.post {
            lorvenorHomeViewModel.hasBanner.value = (bannerAdapter.count > 0)
        }
    }

    override fun onStart() {
        super.onStart()
        // Each check stops here while the current tab still needs its own guide; an unset flag
        // counts as true. Only when every current tab's guide is done does the profile guide get a
        // chance.
        if (lorvenorHomeViewModel.hotTabState.value == true) {
            if (ControlFlagUtil.instance()?.getFlag("HOT_NEED_GUIDE", true) == true) {
                return
            }
        }
        if (lorvenorHomeViewModel.ktvTabState.value == true) {
            if (ControlFlagUtil.instance()?.getFlag("KARAOKE_NEED_GUIDE", true) == true) {
                return
            }
        }
        if (lorvenorHomeViewModel.melodyTabState.value == true) {
            if (ControlFlagUtil.instance()?.getFlag("MELODY_NEED_GUIDE", true) == true) {
                return
            }
        }
        if (lorvenorHomeViewModel.recentTabState.value == true) {
            if (ControlFlagUtil.instance()?.getFlag("RECENT_NEED_GUIDE", true) == true) {
                return
            }
        }

        if (ControlFlagUtil.instance()?.getFlag("PROFILE_NEED_GUIDE", true) == true) {
            // LiveData delivers even an unchanged value, so each onStart with the flag still set
            // restarts the guide animation that onStop cancelled.
            lorvenorHomeViewModel.profileNeedGuide.value = true
        }
    }

    override fun onResume() {
        KLog.debug("LorvenorHomeActivity", "onResume,LorvenorHomeActivity")
        super.onResume()
        // The player bar's visibility follows the service's closed flag on every resume; the
        // non-null assertion throws if the service is missing.
        if (ServiceLocator.getService(IMusicPlayerService::class.java)!!.getIsClosedBar() == true) {
            findViewById<PlayerBar>(R.id.custom_play_bar_home).visibility = View.GONE
        } else {
            findViewById<PlayerBar>(R.id.custom_play_bar_home).visibility = View.VISIBLE
        }

        // true also reloads the floating window's cover image from the background service.
        updateFloatingWindow(true)
    }

    override fun onBackPressed() {
        // Back handling runs in priority order: close the open drawer, then leave recent-tab edit
        // mode, then require a second press to exit.
        if (activityLorvenorHomeBinding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            activityLorvenorHomeBinding.drawerLayout.closeDrawer(GravityCompat.START)
            return
        }
        if (lorvenorHomeViewModel.recentEditMode.value == true) {
            lorvenorHomeViewModel.recentEditMode.value = false
        } else {
            val currentTime = System.currentTimeMillis()
            // The range is inclusive: a press at 12,500 after one at 10,000 falls in
            // 10,000..13,000 and exits; a press at 13,001 shows the toast again and restarts the
            // window.
            if (currentTime in lastBackPressTime..(lastBackPressTime + 3000)) {
                super.onBackPressed()
            } else {
                val mDoubleClickToast = getString(R.string.home_back_toast)
                ToastUtils.show(mDoubleClickToast)
                lastBackPressTime = currentTime
            }
        }
    }

    override fun finish() {
        super.finish()
        // Runs after every finish, including those from the dialogs, so each exit uses the same
        // slide transition.
        overridePendingTransition(R.anim.activity_slide_left_in, R.anim.activity_slide_right_out)
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // No menu item has its own branch; every selection just closes the drawer.
        when (item.itemId) {

            else -> {
            }
        }

        activityLorvenorHomeBinding.drawerLayout.closeDrawer(GravityCompat.START)
        // Returning true tells NavigationView to show the item as selected.
        return true
    }

    @Subscribe
    fun onSongDownloadStart(startEvent: ISongDownloadService.AccompanimentDownloadStartEvent) {
        // Only an explicit false shows the arrow; a null tab state, as before any tab is marked,
        // leaves it hidden.
        if (lorvenorHomeViewModel.recentTabState.value == false) {
            showDownloadArrow()
        }
    }

    @Subscribe
    fun onSongDownloadFinish(finishEvent: ISongDownloadService.AccompanimentDownloadFinishEvent) {
        hideDownloadArrow()
    }

    @Subscribe
    fun onLoginSuccess(event: LoginEvent) {
        // Both avatar views and the view model's head URL are refreshed from the newly logged-in
        // account.
        lorvenorHomeViewModel.updateHeadUrl(AccountManager.getAccount().headUrl.toString())

        KLog.info("LorvenorHomeActivity", "onLoginSuccess, headurl:" + AccountManager.getAccount().headUrl.toString())
        KLog.info("LorvenorHomeActivity", "currentAccount is ${AccountManager.getAccount()}")

        ServiceLocator.getService(IImageService::class.java)?.let {
            it.loadUrl(AccountManager.getAccount().headUrl.toString(), navHeaderLorvenorHomeBinding.drawerAvatar!!, R.drawable.default_portrait)
        }
        ServiceLocator.getService(IImageService::class.java)?.let {
            it.loadUrl(AccountManager.getAccount().headUrl.toString(), activityLorvenorHomeBinding.contentBinding.editAppbarBinding.avatarImage!!, R.drawable.default_portrait)
        }
        loadFollowNum()
        // A room or melody request saved before login is resumed here, at most one of them, then
        // cleared so it runs only once; the BaseRoomInfo(0L) and mode 2 / type 0 fallbacks apply
        // only if the values vanish between check and use.
        if (lorvenorHomeViewModel.pendingRoom != null && AccountManager.isLoggedIn()) {
            lorvenorHomeViewModel.enterRoom(this, lorvenorHomeViewModel.pendingRoom ?: BaseRoomInfo(0L))
            lorvenorHomeViewModel.pendingRoom = null
        } else if (lorvenorHomeViewModel.melodyRequest != null && AccountManager.isLoggedIn()) {
            ServiceLocator.getService(INavigator::class.java)?.let {
                it.navigateMelodyMatchingActivity(this@LorvenorHomeActivity, lorvenorHomeViewModel.melodyRequest?.mode ?: 2, lorvenorHomeViewModel.melodyRequest?.type ?: 0)
            }

            lorvenorHomeViewModel.melodyRequest = null
        }
    }

    private fun loadFollowNum() {
        FollowRepository.getFollowNumScore(AccountManager.getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // Counts update only for code 0 with data; otherwise the header keeps its
                    // previous numbers, and network errors go to the empty error Consumer.
                    if (it.code == 0 && it.data != null) {
                        navHeaderLorvenorHomeBinding.followerNum?.let { textView ->
                            textView.text = it.data!!.numOfFollower.toString()
                        }

                        navHeaderLorvenorHomeBinding.followingNum?.let { textView ->
                            textView.text = it.data!!.numOfFollowing.toString()
                        }
                    }
                    KLog.debug("LorvenorHomeActivity", "code is %s, numOfFollowing is %s", it.code, it.data!!.numOfFollowing)
                }, Consumer { })
    }

    @Subscribe
    fun onLogout(event: LogoutEvent) {
        // Every piece of profile state is reset to its logged-out form, including both follow
        // counts to "0".
        lorvenorHomeViewModel.updateHeadUrl("")
        activityLorvenorHomeBinding.contentBinding.editAppbarBinding.avatarImage.setImageResource(R.drawable.default_portrait)
        navHeaderLorvenorHomeBinding.drawerAvatar.setImageResource(R.drawable.default_portrait)
        navHeaderLorvenorHomeBinding.drawerName.setText(R.string.personal_photo_click_login)
        navHeaderLorvenorHomeBinding.drawerAvatar.requestLayout()

        arrayOf(navHeaderLorvenorHomeBinding.followerNum, navHeaderLorvenorHomeBinding.followingNum).forEach { it.text = "0" }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A reused instance handles a new link and can switch tabs; onCreate's deferred block
        // calls only handleIntent.
        handleIntent(intent)
        selectTabFromIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        if (intent == null) {
            KLog.info("LorvenorHomeActivity", "null intent ignore..")
            return
        }
        // Only intents with a link extra are routed; the non-null assertion throws if the router
        // service is not registered.
        val uri = intent.getStringExtra("link")
        if (uri != null) {
            ViewModelProviders.of(this).get(LorvenorHomeViewModel::class.java).clearClipboard()
            ServiceLocator.getService(IRouterService::class.java)!!.handlerUri(uri, this)
            KLog.info("LorvenorHomeActivity", "Router: ${uri}")
            if (intent.getStringExtra("source") == "push") {
                val id = intent.getStringExtra("pushid")
                // A missing push id is reported as "-1".
                val params = mapOf("key1" to (id ?: "-1"))
                //【记录】普通推送通知的点击
                HiidoReporter.reportEvent("7012", "0055", params)
            }
        }
    }

    fun selectTabFromIntent(intent: Intent?) {
        if (intent != null && intent.hasExtra("TAB_ID_TARGET")) {
            // A missing extra never reaches here, and values without a branch, such as the default
            // 101, do nothing.
            when (intent.getIntExtra("TAB_ID_TARGET", 101)) {
                71 -> {
                    activityLorvenorHomeBinding.contentBinding.tabIndicator.getTab(0)?.let {
                        // Clicking the tab view follows the same path as a user tap, so the pager
                        // and tab listeners all react.
                        it.view()?.performClick()
                    }
                }
                72 -> {
                    activityLorvenorHomeBinding.contentBinding.tabIndicator.getTab(HomePagerAdapter.getRecentTabIndex())?.let {
                        it.view()?.performClick()
                    }
                }
                73 -> {
                    // Index 3 is clicked only when the adapter has its singer tab enabled.
                    if (homePagerAdapter.isSingerTabEnabled()) {
                        activityLorvenorHomeBinding.contentBinding.tabIndicator.getTab(3)?.let {
                            it.view()?.performClick()
                        }
                    }
                }
                74 -> {
                    activityLorvenorHomeBinding.contentBinding.tabIndicator.getTab(1)?.let {
                        it.view()?.performClick()
                    }
                }
                75 -> {
                    activityLorvenorHomeBinding.contentBinding.tabIndicator.getTab(2)?.let {
                        it.view()?.performClick()
                    }
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Animations stop whenever the screen is hidden; onStart can restart the guide.
        stopRingAnimator()
        stopGuidanceAnimation()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 301 is the login started from checkEnterRoomCommand; the stored room is entered
        // only after a successful login, but the clipboard is cleared either way.
        if (requestCode == 301) {
            if (!TextUtils.isEmpty(lorvenorHomeViewModel.roomCode)) {
                if (resultCode == Activity.RESULT_OK && AccountManager.isLoggedIn()) {
                    ServiceLocator.getService(INavigator::class.java)?.also {
                        it.navigateKtvRoomActivityByRoomNo(this, lorvenorHomeViewModel.roomCode!!, 3)
                    }
                }
                lorvenorHomeViewModel.clearClipboard()
            }
        }

        // Any result carrying data, whatever its request code, updates the profile; the avatar
        // views and name change only when a URL is present, while the account record and view
        // model are updated with possibly null values.
        if (data != null) {
            val nickname = data.getStringExtra("nickname")
            val avatarUrl = data.getStringExtra("hdAvatarUrl")

            if (avatarUrl != null) {
                ServiceLocator.getService(IImageService::class.java)?.also {
                    it.loadUrl(avatarUrl, navHeaderLorvenorHomeBinding.drawerAvatar!!, R.drawable.default_portrait)
                }
                ServiceLocator.getService(IImageService::class.java)?.also {
                    it.loadUrl(avatarUrl, activityLorvenorHomeBinding.contentBinding.editAppbarBinding.avatarImage!!, R.drawable.default_portrait)
                }

                navHeaderLorvenorHomeBinding.drawerName.text = nickname

            }

            val uid: Long = AccountManager.getAccount().userId
            AuthManager.updateUserInfo(uid, nickname, avatarUrl, false)

            lorvenorHomeViewModel.nickname.set(nickname)
            lorvenorHomeViewModel.updateHeadUrl(avatarUrl)
        }
    }

    private fun showDownloadArrow() {
        // 已经运行中
        if (mDownloadArrowAnimation.hasStarted() && !mDownloadArrowAnimation.hasEnded()) {
            return
        }
        mDownloadArrowAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                // Restarting from the end callback makes the arrow loop until hideDownloadArrow
                // removes this listener.
                runOnUiThread { activityLorvenorHomeBinding.contentBinding.arrowView.startAnimation(mDownloadArrowAnimation) }
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })

        activityLorvenorHomeBinding.contentBinding.arrowView.visibility = View.VISIBLE
        activityLorvenorHomeBinding.contentBinding.arrowView.startAnimation(mDownloadArrowAnimation)
    }

    private fun hideDownloadArrow() {
        // The listener must be removed before cancel, because cancel reports the animation as
        // ended and the listener would start it again.
        mDownloadArrowAnimation.setAnimationListener(null)
        mDownloadArrowAnimation.cancel()
        activityLorvenorHomeBinding.contentBinding.arrowView.clearAnimation()
        activityLorvenorHomeBinding.contentBinding.arrowView.visibility = View.GONE
    }

    /**
     * Horizontal center of the last tab, or 0 when it has no view.
     */
    fun getLastTabCenterX() : Int{
        val tabPool = activityLorvenorHomeBinding.contentBinding.tabIndicator
        val tabView = tabPool.getTab(homePagerAdapter.count - 1)?.view()
        var width = 0
        if(tabView != null){
            // Half the tab's width plus its x offset; e.g. a tab 120 px wide at x = 300 gives 60 +
            // 300 = 360.
            width = (tabView.width / 2f).toInt()
            return width + tabView.getX().toInt()
        }
        return 0;
    }

    private fun initFloatingWindow() {
        if (!isFloatingWindowSupported()) {
            //not support floating window
            return
        }
        // The window is added straight to the decor view, so it floats above the whole content; if
        // the decor view isn't a FrameLayout nothing is created and updateFloatingWindow tries
        // again on its next call.
        if (window.decorView is FrameLayout) {
            val contentView = window.decorView as FrameLayout
            //init ktv floating window
            ktvFloatingWindow = KtvFloatingWindow(this)
            ktvFloatingWindow?.let {
                // The window is a 70 dp square; the 112 dp and 10 dp values go to placeInActivity
                // as drag height and margin.
                val size = DimensUtils.dpToPx(70f)
                val dragHeight = DimensUtils.dpToPx(112f)
                val dragMargin = DimensUtils.dpToPx(10f)
                contentView.addView(ktvFloatingWindow, ViewGroup.LayoutParams(size, size))
                it.placeInActivity(this@LorvenorHomeActivity, size, dragHeight, dragMargin)
                it.setEventActionUpCallback(Runnable {
                    // Each drag release stores the position so other screens and later resumes can
                    // restore it.
                    saveFloatingWindowPosition()
                })
                it.setFloatingWindowClickCallback(Runnable {
                    ServiceLocator.getService(INavigator::class.java)?.also {
                        val bgService = ServiceLocator.getService(IKtvBackgroundService::class.java)
                        // Tapping reopens the room held by the background service, or id 0 if that
                        // service is absent.
                        it.navigateKtvRoomActivity(this@LorvenorHomeActivity, bgService?.getRoomId()
                                ?: 0L, 3)
                    }
                })
                it.setCancelCallback(Runnable {
                    val bgService = ServiceLocator.getService(IKtvBackgroundService::class.java)
                    // The room owner must confirm before leaving; any other user leaves
                    // immediately.
                    if (bgService != null && bgService.isRoomOwner(AccountManager.getUserId())) {
                        //主播关闭弹窗提示
                        AlertDialog.Builder(this@LorvenorHomeActivity, R.style.CommonConfirmDialog)
                                .setMessage(R.string.room_close_dialog)
                                .setPositiveButton(R.string.room_close_dialog_confirm) { _, _ ->
                                    ServiceLocator.getService(IKtvBackgroundService::class.java)?.also {
                                        it.leaveKtvRoom()
                                    }
                                }
                                .setNegativeButton(R.string.room_close_dialog_cancel) { _, _ ->

                                }
                                .show()
                    } else {
                        //用户直接离开
                        ServiceLocator.getService(IKtvBackgroundService::class.java)?.also { it.leaveKtvRoom() }
                    }
                })
            }
        }
    }

    @Suppress("CascadeIf")
    private fun updateFloatingWindow(updateCover: Boolean = false) {
        if (!isFloatingWindowSupported()) {
            return
        }

        val bgService = ServiceLocator.getService(IKtvBackgroundService::class.java)
        // Nothing is shown unless the background service exists and reports a KTV room in the
        // background.
        if (bgService == null || !bgService.isKtvBackground()) {
            //no ktv room or not background
            return
        }

        //init if not init
        if (ktvFloatingWindow == null) {
            initFloatingWindow()
        }

        //show ktv floating window
        if (ktvFloatingWindow?.visibility != View.VISIBLE) {
            //update visible
            ktvFloatingWindow?.visibility = View.VISIBLE
        }

        // Called even if the window could not be created, in which case the safe calls do nothing.
        ktvFloatingWindow?.startAnim()

        //update floating window position
        val serviceXY = ServiceLocator.getService(IKtvFloatingWindowService::class.java)?.getFloatingWindowXY()
        // A saved position is applied only when both coordinates are zero or more; negative values
        // leave the window where it is.
        if (ktvFloatingWindow?.visibility == View.VISIBLE && serviceXY != null && serviceXY.x >= 0 && serviceXY.y >= 0) {
            ktvFloatingWindow?.setPosition(serviceXY.x, serviceXY.y)
        }

        if (updateCover && ktvFloatingWindow?.getCoverImageView() != null) {
            //update ktv floating window cover image
            ServiceLocator.getService(IImageService::class.java)?.let {
                val songUrl = ServiceLocator.getService(IKtvBackgroundService::class.java)?.getCurrentSingerAvatarUrl()
                // A missing avatar URL becomes an empty string, and the loader is handed the
                // default portrait as its placeholder.
                it.loadUrl(songUrl ?: "", ktvFloatingWindow?.getCoverImageView()!!, R.drawable.default_portrait)
            }
        }
    }

    fun hideFloatingWindow() {
        if (ktvFloatingWindow == null) {
            return
        }
        if (ktvFloatingWindow?.visibility == View.VISIBLE) {
            // The view stays attached when hidden, so the next updateFloatingWindow reuses it
            // instead of creating another.
            ktvFloatingWindow?.stopAnim()
            ktvFloatingWindow?.visibility = View.GONE
        }
    }

    private fun saveFloatingWindowPosition() {
        if (ktvFloatingWindow == null) {
            return
        }
        // The position is stored as start and top margins, so it can only be read when the params
        // are margin params.
        if (ktvFloatingWindow?.visibility == View.VISIBLE && ktvFloatingWindow?.layoutParams is ViewGroup.MarginLayoutParams) {
            val params = ktvFloatingWindow?.layoutParams as? ViewGroup.MarginLayoutParams
            if (params != null) {
                ServiceLocator.getService(IKtvFloatingWindowService::class.java)?.saveFloatingWindowXY(params.marginStart, params.topMargin)
            }
        }
    }

    @Subscribe
    fun onKtvRoomStatusChange(ktvRoomStatusChangeEvent: KpiEvent) {
        KLog.info("LorvenorHomeActivity", "onKtvRoomStatusChange activity is $this")
        if (!isFloatingWindowSupported()) {
            return
        }

        when (ktvRoomStatusChangeEvent.status) {
            // A room leaving the background hides the window; both background statuses show it and
            // reload its cover from the event's avatar URL.
            IKtvBackgroundService.STATUS_KTV_NOT_BACKGROUND -> {
                hideFloatingWindow()
            }
            IKtvBackgroundService.STATUS_KTV_BACKGROUND, IKtvBackgroundService.STATUS_KTV_BACKGROUND_UPDATE_UI -> {
                updateFloatingWindow()
                if (ktvFloatingWindow?.getCoverImageView() != null) {
                    ServiceLocator.getService(IImageService::class.java)?.also {
                        it.loadUrl(ktvRoomStatusChangeEvent.avatarUrl ?: "", ktvFloatingWindow?.getCoverImageView()!!, R.drawable.default_portrait)
                    }
                }
            }
        }
    }

    /**
     * Whether this screen shows the KTV floating window.
     */
    open fun isFloatingWindowSupported(): Boolean {
        // Every floating-window method checks this first, so returning false turns off creating,
        // showing and updating the window.
        return true
    }
}
