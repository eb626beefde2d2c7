/*
 * Backs the home screen: it pages a hot song list from HomeRepository and a recent song list from
 * HomeAccompanimentRepo over RxJava, runs the work on the io scheduler and handles every result on
 * the main thread. Each page is published as a HotSongPage or RecentSongPage through LiveData that
 * is created lazily, while ObservableField flags drive the hot tab's loading, error and empty
 * views. The page counters and the loading and full flags act as a guard: a new request starts
 * only when neither flag is set, and the reset methods clear them before they request page 0.
 * Click handlers open screens, some of them only after a login check and a network check, and
 * report counting events. The ViewModel also registers on EventBus to keep the nickname in step
 * with login and logout, reads a room code from the clipboard once, and picks a start tab from
 * remote config.
 */
package tv.lorvenor.homeui.home.viewmodel

import android.app.Activity
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.databinding.ObservableField
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AlertDialog
import android.view.Gravity
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.obj.Property
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import tv.athena.annotations.RuntimeMethodAnnotation
import tv.athena.auth.api.AccountManager
import tv.athena.auth.api.event.LoginEvent
import tv.athena.auth.api.event.LogoutEvent
import tv.athena.config.manager.AppConfig
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.core.event.bus.EventBus
import tv.athena.hiido.api.IHiidoService
import tv.athena.klog.api.KLog
import tv.athena.util.NetworkUtil
import tv.athena.util.prefs.SharedPrefsCache
import tv.athena.util.toast.ToastUtils
import tv.athena.util.AppContext
import tv.lorvenor.basesdk.kpi.ISongDownloadService
import tv.lorvenor.basesdk.kpi.util.ActivityResolver
import tv.lorvenor.feedbackui.kpi.IFeedbackUI
import tv.lorvenor.homeui.R
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.homeui.editor.PersonalEditActivity
import tv.lorvenor.homeui.follow.FollowerActivity
import tv.lorvenor.homeui.home.LorvenorHomeActivity
import tv.lorvenor.homeui.home.apidata.HomeHotSongListV2
import tv.lorvenor.homeui.home.apidata.PagedList
import tv.lorvenor.homeui.home.api.HomeRepository
import tv.lorvenor.homeui.home.configdata.MainTabConfig
import tv.lorvenor.homeui.ktvlist.data.BaseRoomInfo
import tv.lorvenor.homeui.mysong.MySongActivity
import tv.lorvenor.homeui.setting.SettingActivity
import tv.lorvenor.homeui.setting.UploadActivity
import tv.lorvenor.main.bean.HomeAccompanimentInfo
import tv.lorvenor.main.dao.HomeAccompanimentRepo
import tv.lorvenor.main.kpi.IKtvBackgroundService
import tv.lorvenor.main.kpi.INavigator

/**
 * 首页收歌tab数据处理，和状态，事件定义
 */
class LorvenorHomeViewModel : ViewModel() {

    /**
     * Subscription of the hot-page request now running; onSubscribe replaces it, and it is
     * disposed before each new hot request and in onCleared, so at most one hot result is ever
     * delivered.
     */
    private var disposable: Disposable? = null
    /**
     * Handle of the last recent-page subscription, kept so resetRecent can cancel a request that
     * is still running.
     */
    private var recentDisposable: Disposable? = null

    /**
     * Room the user tapped while logged out; enterRoomWithView's need-login callback stores it
     * just before the login screen opens.
     */
    var pendingRoom: BaseRoomInfo? = null
    /**
     * Mode and type of a melody entry tapped while logged out, stored by enterMelodyWithView
     * before the login screen opens.
     */
    var melodyRequest: MelodyRequest? = null

    // 重置热歌列表前的页数，首页请求失败时恢复
    var previousPage = 0
        /**
         * Written only by resetHot; read back only when a page-0 request fails.
         */
        private set

    /**
     * 热歌列表请求页数，从0开始
     */
    var page = 0
    /**
     * Used both as the request limit and as the offset step, and a result shorter than this marks
     * the hot list as full.
     */
    val hotPageSize = 20
    /**
     * Backing field for hotSongs(), which creates it on first use.
     */
    private var hotSongs: MutableLiveData<HotSongPage>? = null

    /**
     * 热歌列表是否已经请求完毕
     */
    var hotListFull = false
    /**
     * 热歌列表是否正在请求数据
     */
    var hotLoading = false

    /**
     * 为true时，请求结束后刷新热歌页的显示状态，随后复位
     */
    var hotRetryPending = false

    /**
     * 最近歌曲列表，请求页数，从0开始
     */
    var recentPage = 0
    /**
     * Limit and offset step for recent pages; a shorter result marks the recent list as full.
     */
    val recentPageSize = 20
    private var recentSongs: MutableLiveData<RecentSongPage>? = null

    /**
     * 最近歌曲列表是否已经请求完毕
     */
    var recentFull = false
    /**
     * 最近歌曲列表是否正在请求数据
     */
    var recentLoading = false

    /**
     * Last code taken from the clipboard by readRoomCodeFromClipboard; it is set to null again
     * only by clearClipboard.
     */
    var roomCode: String? = null
        private set

    /**
     * page moves forward only after a successful response, so after a failure the same page is
     * asked for again. For example, with page = 2 a failed request for 3 leaves page at 2, and the
     * next call asks for 3 again.
     */
    fun nextHotPage() {
        requestHotPage(page + 1)
    }

    /**
     * Runs only when the list is neither full nor loading, and otherwise shows a toast. The offset
     * is hotPageSize * newPage, so newPage 3 requests 20 items starting at 60. Results are
     * observed on the main thread, so the flags, LiveData and ObservableFields change only there.
     */
    private fun requestHotPage(newPage: Int) {
        if (!hotListFull && !hotLoading) {
            hotLoading = true
            KLog.debug("LorvenorHomeViewModel", "requestNewHotDataPage begin Page: $newPage")
            // Cancels an older request before a new one starts, so resetHot can replace a request
            // in flight without its stale result arriving later.
            disposable?.dispose()
            HomeRepository
                .fetchHotSongList(hotPageSize * newPage, hotPageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<HomeHotSongListV2> {
                    // Empty because onNext and onError already handle every outcome, including
                    // clearing hotLoading.
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                    }

                    override fun onNext(homeHotSongList: HomeHotSongListV2) {
                        handleHot(homeHotSongList)
                    }

                    // Publishes a failed page, whose emptyDataBefore is true only for page 0. page
                    // is restored only for page 0, because resetHot had already set it to 0 before
                    // the request.
                    override fun onError(e: Throwable) {
                        hotSongs().value = HotSongPage(false, newPage == 0)
                        if (newPage == 0) {
                            // 首页请求失败时恢复重置前的页数
                            page = previousPage
                        }
                        // These view-flag changes happen only on a retry (hotRetryPending): show
                        // the error view, hide the empty view, and hide the loading view only when
                        // the network is down.
                        if (networkErrorVisible.get() == false && hotRetryPending) {
                            networkErrorVisible.set(true)
                        }
                        if (hotEmptyVisible.get() == true && hotRetryPending) {
                            hotEmptyVisible.set(false)
                        }

                        if (!NetworkUtil.isNetworkAvailable(AppContext.application()) && hotLoadingVisible.get() == true && hotRetryPending) {
                            hotLoadingVisible.set(false)
                        }

                        // The retry flag is one-shot; clearing hotLoading lets the next
                        // nextHotPage or resetHot call pass the guard.
                        if (hotRetryPending) {
                            hotRetryPending = false
                        }
                        hotLoading = false

                        KLog.error("LorvenorHomeViewModel", "home hot song list request page %s error", e, page)

                        // The same no-network toast is shown whatever the exception is.
                        val msg= AppContext.application().getString(R.string.no_network_connection)
                        ToastUtils.show(msg)
                    }

                    /**
                     * 处理热歌接口返回Bean
                     */
                    private fun handleHot(homeHotSongList: HomeHotSongListV2?) {
                        // A null body counts as a failure: a failed page is published, page does
                        // not advance and hotListFull is left unchanged.
                        if (homeHotSongList == null) {
                            hotSongs().value = HotSongPage(false, newPage == 0)
                            KLog.info(
                                "LorvenorHomeViewModel", "home hot song list request page %d failed -- homeHotSongList is null, uid = %d",
                                newPage,
                                AccountManager.getUserId()
                            )

                            if (networkErrorVisible.get() == false && hotRetryPending) {
                                networkErrorVisible.set(true)
                            }
                        } else {
                            // A non-zero code counts as a failure in the same way; the item count
                            // is only logged.
                            if (homeHotSongList.code != 0) {
                                hotSongs().value = HotSongPage(false, newPage == 0)
                                KLog.info(
                                    "LorvenorHomeViewModel", "home hot song list request page %d failed, code = %d, uid = %d, song item size = %d",
                                    newPage,
                                    homeHotSongList.code,
                                    AccountManager.getUserId(),
                                    homeHotSongList.data?.siteInfos?.size ?: 0
                                )
                                if (networkErrorVisible.get() == false && hotRetryPending) {
                                    networkErrorVisible.set(true)
                                }
                            } else {
                                // A result shorter than a page ends paging: 20 items keep the list
                                // open, 7 or 0 mark it full, and the guard then blocks any further
                                // nextHotPage calls.
                                val songsSize = homeHotSongList.data?.siteInfos?.size ?: 0
                                hotListFull = songsSize < hotPageSize
                                // From non-empty results only entries with type 1 that have an
                                // accompaniment are collected and passed to
                                // ISongDownloadService.syncAcpStatus; this step is skipped when
                                // that service is not registered.
                                if (!homeHotSongList.data?.siteInfos.isNullOrEmpty()) {
                                    val info = arrayListOf<HomeAccompanimentInfo>()
                                    homeHotSongList.data?.siteInfos?.filter { it.type == 1 }?.forEach { hotSongInfo ->
                                        if(hotSongInfo.accompaniment!=null) {
                                            info.add(hotSongInfo.accompaniment ?: HomeAccompanimentInfo())
                                        }
                                    }
                                    ServiceLocator.getService(ISongDownloadService::class.java)?.let {
                                        it.syncAcpStatus(info)
                                    }
                                }

                                // The only place where page advances, after the accompaniment sync
                                // and before publishing.
                                page = newPage
                                // A success page carries the raw site list and the full flag, and
                                // emptyDataBefore is true only for page 0.
                                hotSongs().value = HotSongPage(homeHotSongList.data?.siteInfos, true, hotListFull, newPage == 0)
                                KLog.info(
                                    "LorvenorHomeViewModel", "home hot song list request page %d success, uid = %d, song item size = %d",
                                    page,
                                    AccountManager.getUserId(),
                                    homeHotSongList.data?.siteInfos?.size ?: 0
                                )
                                // A non-empty page always hides the error view and fires
                                // guideEvent while the HOT_NEED_GUIDE pref is true or absent (it
                                // defaults to true). An empty successful page shows the error view
                                // only on a retry.
                                if ((homeHotSongList.data?.siteInfos?.size ?: 0) > 0) {
                                    if (networkErrorVisible.get() == true) {
                                        networkErrorVisible.set(false)
                                    }
                                    if (SharedPrefsCache.get()?.getBoolean("HOT_NEED_GUIDE", true) == true) {
                                        guideEvent.value = true
                                    }
                                } else if (networkErrorVisible.get() == false && hotRetryPending) {
                                    networkErrorVisible.set(true)
                                }
                            }
                        }

                        // Shared tail for every handleHot outcome: hide the empty view on a retry,
                        // show the loading view again whenever the network is up, then clear the
                        // retry and loading flags.
                        if (hotEmptyVisible.get() == true && hotRetryPending) {
                            hotEmptyVisible.set(false)
                        }
                        if (NetworkUtil.isNetworkAvailable(AppContext.application()) && hotLoadingVisible.get() == false) {
                            hotLoadingVisible.set(true)
                        }
                        if (hotRetryPending) {
                            hotRetryPending = false
                        }
                        hotLoading = false
                    }
                })
        } else {
            // Full is checked before loading, so a full list shows list_data_full even while a
            // request is running.
            if (hotListFull) {
                val msg = AppContext.application().getString(R.string.list_data_full)
                ToastUtils.show(msg)
            } else if (hotLoading) {
                val msg = AppContext.application().getString(R.string.ktv_mv_loading)
                ToastUtils.show(msg)
            }
        }
    }

    /**
     * 热歌tab分支点击进入，清空页数，重新请求新列表
     */
    fun resetHot() {
        // 记下重置前的页数，首页请求失败时恢复
        previousPage = page
        // The request for 0 then either succeeds and keeps 0, or fails and restores previousPage.
        // For example, page 4 is reset to 0, the fetch fails, and page is 4 again.
        page = 0

        // Clearing both flags by force lets the reset pass the guard even during a running
        // request, which requestHotPage then disposes.
        hotLoading = false
        hotListFull = false
        requestHotPage(0)
    }

    /**
     * Returns the same instance on every call, so the request callbacks and the observers share
     * one LiveData.
     */
    fun hotSongs():MutableLiveData<HotSongPage>{
        if (hotSongs == null) {
            hotSongs = MutableLiveData()
        }
        return hotSongs!!
    }

    /**
     * Lazily created in the same way as hotSongs().
     */
    fun recentSongs():MutableLiveData<RecentSongPage>{
        if (recentSongs == null) {
            recentSongs = MutableLiveData()
        }
        return recentSongs!!
    }

    /**
     * 最近歌曲tab分支点击进入，请求最近歌曲数据
     */
    fun requestRecent() {
        // Same guard as the hot list. queryPage gets the page size first and the offset second, so
        // recentPage 2 reads 20 rows after skipping 40.
        if (!recentFull && !recentLoading) {
            recentLoading = true
            KLog.debug("LorvenorHomeViewModel", "requestNewRecentDataPage begin")
            // Declared before it is assigned, so each callback can dispose its own subscription;
            // the null-safe calls skip this when the variable is not yet set.
            var subscription: Disposable? = null
            subscription = HomeAccompanimentRepo
                .queryPage(recentPageSize, recentPage * recentPageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { list ->
                    recentFullUpdate(list)
                    if (subscription?.isDisposed == false) {
                        subscription?.dispose()
                    }
                }, Consumer {
                    // On failure recentPage is not advanced, so the next call retries the same
                    // page; emptyDataBefore is true only for page 0.
                    recentSongs().value = RecentSongPage(false, recentPage == 0)
                    KLog.error(
                        "LorvenorHomeViewModel",
                        "home recent song list request page %d error",
                        it, recentPage
                    )
                    recentLoading = false
                    if (subscription?.isDisposed == false) {
                        subscription?.dispose()
                    }
                })
            // Stored so resetRecent can cancel this request before it starts a new one.
            recentDisposable = subscription
        } else {
            if (recentFull) {
                val msg = AppContext.application().getString(R.string.list_data_full)
                ToastUtils.show(msg)
            } else if (recentLoading) {
                // Unlike the hot list, this message is a literal string and not a resource.
                ToastUtils.show("Loading...")
            }
        }
    }

    /**
     * Sets the full flag, syncs download status, rewrites statuses and publishes the page, then
     * advances recentPage only when rows came back. For example, 20 rows leave the list open and
     * move recentPage from 0 to 1, 5 rows mark it full and move it from 1 to 2, and 0 rows mark it
     * full and leave the page unchanged.
     */
    private fun recentFullUpdate(list: List<HomeAccompanimentInfo>) {
        recentFull = list.size < recentPageSize
        if (list.isNotEmpty()) {
            ServiceLocator.getService(ISongDownloadService::class.java)?.let {
                it.syncAcpStatus(list)
            }
            list.forEach {
                // 下载状态为82或83时改为84
                if(it.downloadStatus==82 || it.downloadStatus==83){
                    it.downloadStatus = 84
                    // Both the plain field and its ObservableField are set, so views bound to the
                    // observable also see the new status.
                    it.downloadStatusObservable.set(84)
                }
            }
        }
        // A copy of the list is published, and fromSearch is always false on this path.
        recentSongs().value = RecentSongPage(list.toList(), true, recentFull, recentPage == 0, false)
        KLog.info(
            "LorvenorHomeViewModel", "home recent song list request page %d success, uid = %d, song item size = %d",
            recentPage,
            AccountManager.getUserId(),
            list.size
        )
        if (list.isNotEmpty()) {
            KLog.info("LorvenorHomeViewModel", "first song item id = %d", list[0].acpId)
            // Advances only for a non-empty page, which is also the only case that can fire
            // recentGuideEvent.
            recentPage++
            if (SharedPrefsCache.get()?.getBoolean("RECENT_NEED_GUIDE", true) == true) {
                recentGuideEvent.value = true
            }
        }
        // Cleared after publishing, so an observer that asks for the next page right away during
        // the LiveData update is still stopped by the guard.
        recentLoading = false
    }

    /**
     * 最近歌曲tab分支，点击进入，清空页数，重新请求新列表
     */
    fun resetRecent() {
        // Unlike resetHot, no earlier page is saved. A recent request still running is
        // cancelled, so its result cannot arrive after the reset.
        recentDisposable?.dispose()
        recentPage = 0
        recentLoading = false
        recentFull = false
        requestRecent()
    }

    /**
     * Sends an exposure report through HomeRepository.reportExpose with 1 as the first argument
     * and the given id string, and only logs the outcome; an empty string sends nothing and
     * nothing is published.
     */
    fun requestSongByAcpId(acpIdString: String) {
        if (acpIdString.isEmpty()) {
            return
        }
        var subscription: Disposable? = null
        subscription = HomeRepository.reportExpose(1, acpIdString)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                KLog.info("LorvenorHomeViewModel", "exposureRooms success")
                if (subscription?.isDisposed == false) {
                    subscription?.dispose()
                }
            }, Consumer {
                KLog.error("LorvenorHomeViewModel", "exposureRoomst error", it)
                if (subscription?.isDisposed == false) {
                    subscription?.dispose()
                }
            })
    }

    /**
     * Does nothing when the view's context does not resolve to an Activity. When logged in and
     * online with a KTV room in the background, the same room is reopened, an owner leaving for a
     * different room must confirm in a dialog first, and a non-owner leaves without asking. With
     * no background room it enters directly. When logged out, the room is stored and the login
     * screen opens with source "11".
     */
    fun enterRoomWithView(view: View, baseRoomInfo: BaseRoomInfo) {
        val activity = ActivityResolver.resolve(view.context) ?: return

        navigateWithLoginCheck(activity, {
                //当前是否在K歌房间
                val ktvBackgroundInterface = ServiceLocator.getService(IKtvBackgroundService::class.java)
                if (ktvBackgroundInterface != null && ktvBackgroundInterface.isKtvBackground()) {
                    // A missing background service counts as room id 0, so any real rid is treated
                    // as a different room.
                    if ((ServiceLocator.getService(IKtvBackgroundService::class.java)?.getRoomId() ?: 0L) != baseRoomInfo.rid) {
                        if (ServiceLocator.getService(IKtvBackgroundService::class.java)?.isRoomOwner(AccountManager.getUserId()) == true) {
                            AlertDialog.Builder(activity, R.style.CommonConfirmDialog)
                                .setMessage(R.string.room_close_dialog)
                                .setPositiveButton(R.string.room_close_dialog_confirm, DialogInterface.OnClickListener { _, which ->
                                    ServiceLocator.getService(IKtvBackgroundService::class.java)?.leaveKtvRoom()
                                    enterRoom(activity, baseRoomInfo)
                                })
                                .setNegativeButton(R.string.room_close_dialog_cancel, DialogInterface.OnClickListener { _, which -> })
                                .show()
                        } else {
                            ServiceLocator.getService(IKtvBackgroundService::class.java)?.leaveKtvRoom()
                            enterRoom(activity, baseRoomInfo)
                        }
                    } else {
                        ServiceLocator.getService(INavigator::class.java)?.navigateKtvRoomActivity(activity,
                            ServiceLocator.getService(IKtvBackgroundService::class.java)?.getRoomId() ?: 0L)
                    }
                } else {
                    enterRoom(activity, baseRoomInfo)
                }
        }, {
            pendingRoom = baseRoomInfo
        },"11", AppContext.application().getString(R.string.login_to_experience_ktv))
        // Reached on every path where the Activity resolved, including the logged-out and offline
        // cases, so the event counts taps and not room entries.
        val property = Property()
        property.putString("key1", baseRoomInfo.rid.toString())
        property.putString("key2", "1")
        property.putString("key3", baseRoomInfo.numOfUsers.toString())
        property.putString("key4", "2")
        HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7014", "0069", property)
    }

    /**
     * Does nothing when no INavigator is registered.
     */
    fun enterRoom(activity: Activity, baseRoomInfo: BaseRoomInfo) {
        ServiceLocator.getService(INavigator::class.java)?.let {
            it.navigateKtvRoomActivity(activity, baseRoomInfo.rid)
        }
    }

    /**
     * Mode 1 passes type through, mode 2 always sends type 0, and any other mode navigates nowhere
     * but is still reported. Each navigation goes through navigateActivityCheckIfKtvFloating, and
     * when logged out the request is stored and login opens with source "12".
     */
    fun enterMelodyWithView(view: View, mode: Int, type: Int) {
        val activity = ActivityResolver.resolve(view.context) ?: return
        navigateWithLoginCheck(activity, {
            when (mode) {
                1 -> {
                    ServiceLocator.getService(INavigator::class.java)?.navigateActivityCheckIfKtvFloating(activity, {
                        ServiceLocator.getService(INavigator::class.java)?.navigateMelodyMatchingActivity(activity, 1, type)
                    })
                }
                2 -> {
                    ServiceLocator.getService(INavigator::class.java)?.navigateActivityCheckIfKtvFloating(activity, {
                        ServiceLocator.getService(INavigator::class.java)?.navigateMelodyMatchingActivity(activity, 2, 0)
                    })
                }
            }
        }, {
                melodyRequest = MelodyRequest(mode, type)
        }, "12")
        val property = Property()
        // key1 is "1" for mode 2 and "2" for everything else, and key2 is added only for mode 1.
        property.putString("key1",
                if (mode == 2) {
                    "1"
                } else {
                    "2"
                })
        if (mode == 1) {
            property.putString("key2", type.toString())
        }
        property.putString("key3", "2")
        HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7019", "0132", property)
    }

    /**
     * When logged out, onNeedLogin runs before the login route is built, so the caller's state is
     * stored before the login screen appears; source and fromTitle are added only when they are
     * non-null. When logged in but offline, a toast is shown and onLoggedIn is not run.
     */
    private fun navigateWithLoginCheck(activity: Activity, onLoggedIn: () -> Unit, onNeedLogin: () -> Unit,
        source: String? = null, fromTitle: String? = null) {
        if (!AccountManager.isLoggedIn()) {
            onNeedLogin.invoke()
            val postcard = ARouter.getInstance().build("/Login/LoginActivity")
            if (source != null) {
                postcard.withString("source", source)
            }
            if (fromTitle != null) {
                postcard.withString("fromTitle", fromTitle)
            }
            postcard.navigation(activity)
        } else {
            if (!NetworkUtil.isNetworkAvailable(AppContext.application())) {
                ToastUtils.showRes(R.string.no_network_connection)
            } else {
                onLoggedIn.invoke()
            }
        }
    }

    /**
     * Holds the account name when logged in and the click-to-login text otherwise; init sets it,
     * and the login and logout handlers update it.
     */
    val nickname = ObservableField<String>()

    /**
     * Set to true by each navigation click handler just before it opens a screen.
     */
    private val clickEvent = MutableLiveData<Boolean>()

    /**
     * Fires ktvMoreClick and reports the song argument as key1.
     */
    fun onKtvMoreClick(v: View, song: Int) {
        ktvMoreClick.value = true
        val property = Property()
        property.putString("key1", song.toString())
        HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7014", "0163", property)
    }

    /**
     * Fires melodyMoreClick and reports the song argument as key1 under a different event id than
     * onKtvMoreClick.
     */
    fun onMelodyMoreClick(v: View, song: Int) {
        melodyMoreClick.value = true
        val property = Property()
        property.putString("key1", song.toString())
        HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7019", "0165", property)
    }

    /**
     * When logged out with a usable view, opens login with the slide animation. Otherwise it
     * reports the click and opens PersonalEditActivity for a result, passing the current nickname
     * and headImageUrl.
     */
    fun onPersonalClick(view: View?) {
        if (view != null && view.context != null && !AccountManager.isLoggedIn()) {
            val activity = ActivityResolver.resolve(view.context)
            if (activity != null) {
                clickEvent.value = true
                ARouter.getInstance().build("/Login/LoginActivity").navigation(activity)
                activity.overridePendingTransition(R.anim.activity_slide_right_in, R.anim.activity_slide_left_out)
            }
        } else {
            HiidoReporter.reportEvent("7011", "0054", mapOf("key1" to "6"))
            val activity = ActivityResolver.resolve(view!!.context)
            val intent = Intent(activity, PersonalEditActivity::class.java)
            intent.putExtra("mNickname", nickname.get())
            intent.putExtra("headImageUrl", headImageUrl)
            activity?.startActivityForResult(intent, 152)
        }
    }

    /**
     * Opens the search route with the slide animation; it is not gated by login.
     */
    fun onSearchClick(view: View?) {
        if (view == null || view.context == null) return
        val activity = ActivityResolver.resolve(view.context)
        if (activity != null) {
            clickEvent.value = true
            ARouter.getInstance().build("/Search/SearchActivity").navigation(activity)
            activity.overridePendingTransition(R.anim.activity_slide_right_in, R.anim.activity_slide_left_out)
        }
    }

    /**
     * Installs a listener that opens the START drawer only when it is closed, so repeated taps do
     * nothing while it is open.
     */
    fun setOpenDrawerOnClick(view: View, drawerLayout: DrawerLayout) {
        view.setOnClickListener {
            if (!drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.openDrawer(Gravity.START)
            }
        }
    }

    /**
     * The click is reported even when no Activity resolves from the view.
     */
    fun onMySongClick(view: View?) {
        if (view != null && view.context != null) {
            val activity = ActivityResolver.resolve(view.context)
            if (activity != null) {
                clickEvent.value = true
                val intent = Intent(activity, MySongActivity::class.java)
                intent.putExtra("from", "5")
                activity.startActivity(intent)
                activity.overridePendingTransition(R.anim.activity_slide_right_in, R.anim.activity_slide_left_out)
            }
        }
        HiidoReporter.reportEvent("7011", "0054", mapOf("key1" to "1"))
    }

    /**
     * Same pattern as onMySongClick, opening UploadActivity and reporting key1 "2".
     */
    fun onUploadClick(view: View?) {
        if (view != null && view.context != null) {
            val activity = ActivityResolver.resolve(view.context)
            if (activity != null) {
                clickEvent.value = true
                activity.startActivity(Intent(activity, UploadActivity::class.java))
                activity.overridePendingTransition(R.anim.activity_slide_right_in, R.anim.activity_slide_left_out)
            }
        }
        HiidoReporter.reportEvent("7011", "0054", mapOf("key1" to "2"))
    }

    /**
     * Same pattern, opening SettingActivity and reporting key1 "3".
     */
    fun onSettingClick(view: View?) {
        if (view != null && view.context != null) {
            val activity = ActivityResolver.resolve(view.context)
            if (activity != null) {
                clickEvent.value = true
                activity.startActivity(Intent(activity, SettingActivity::class.java))
                activity.overridePendingTransition(R.anim.activity_slide_right_in, R.anim.activity_slide_left_out)
            }
        }
        HiidoReporter.reportEvent("7011", "0054", mapOf("key1" to "3"))
    }

    fun onFeedbackClick(view: View?) {
        if (view != null && view.context != null) {
            val activity = ActivityResolver.resolve(view.context)
            if (activity != null) {
                clickEvent.value = true
                // Opens feedback with the view's context and the id from IFeedbackUI.getBizId(),
                // and then applies the transition on the resolved Activity.
                ServiceLocator.getService(IFeedbackUI::class.java)!!.openFeedbackActivity(view.context, IFeedbackUI.getBizId())
                activity.overridePendingTransition(R.anim.activity_slide_right_in, R.anim.activity_slide_left_out)
            }
        }
        HiidoReporter.reportEvent("7011", "0054", mapOf("key1" to "4"))
    }

    /**
     * Forwards back only when the hosting Activity is LorvenorHomeActivity; any other host ignores
     * the tap.
     */
    fun onBackClick(view: View?) {
        if (view == null || view.context == null) return
        val activity = ActivityResolver.resolve(view.context)
        if (activity != null) {
            if (activity is LorvenorHomeActivity) {
                activity.onBackPressed()
            }
        }
    }

    /**
     * Fires moreClick only when the view has a context.
     */
    fun onMoreClick(view: View?) {
        if (view == null || view.context == null) return
        moreClick.value = true
    }

    /**
     * When logged out, opens login and returns without reporting. When logged in, launches
     * FollowerActivity with 1L as the first argument; onFansClick differs only in 2L and its
     * report key.
     */
    fun onFollowerClick(view: View?) {
        if (!AccountManager.isLoggedIn()) {
            val activity = ActivityResolver.resolve(view?.context)
            if (activity != null) {
                ARouter.getInstance().build("/Login/LoginActivity").navigation(activity)
                activity.overridePendingTransition(R.anim.activity_slide_right_in, R.anim.activity_slide_left_out)
            }
            return
        }

        if (view == null || view.context == null) return
        FollowerActivity.launch(view.context, 1L, 1L, 0L)
        HiidoReporter.reportEvent("7011", "0054", mapOf("key1" to "9"))
    }

    fun onFansClick(view: View?) {
        if (!AccountManager.isLoggedIn()) {
            val activity = ActivityResolver.resolve(view?.context)
            if (activity != null) {
                ARouter.getInstance().build("/Login/LoginActivity").navigation(activity)
                activity.overridePendingTransition(R.anim.activity_slide_right_in, R.anim.activity_slide_left_out)
            }
            return
        }

        if (view == null || view.context == null) return
        FollowerActivity.launch(view.context, 2L, 1L, 0L)
        HiidoReporter.reportEvent("7011", "0054", mapOf("key1" to "8"))
    }

    /**
     * Returns hotLoadingVisible itself, so a write through it changes the hot tab's loading flag.
     */
    fun getHotLoginVisible(): ObservableField<Boolean> = hotLoadingVisible

    /**
     * Passed to PersonalEditActivity; it is never null, because updateHeadUrl stores null as "".
     */
    var headImageUrl: String = ""

    val ktvMoreClick = MutableLiveData<Boolean>()

    val melodyMoreClick = MutableLiveData<Boolean>()

    /**
     * Adds fromSearch to PagedList. The two-argument form builds a page without a list, not full
     * and not from search, and the no-argument form builds a failed empty page.
     */
    class RecentSongPage : PagedList<HomeAccompanimentInfo> {

        val fromSearch: Boolean

        constructor(list: List<HomeAccompanimentInfo>?, success: Boolean, full: Boolean, emptyDataBefore: Boolean,
                    fromSearch: Boolean) :
                super(list, success, full, emptyDataBefore) {
            this.fromSearch = fromSearch
        }

        constructor(success: Boolean, emptyDataBefore: Boolean)
                : this(null, success, false, emptyDataBefore, false)

        constructor()
                : this(null, false, false, false, false)
    }

    /**
     * Hot-tab page of site entries; the two-argument constructor is used for failures and carries
     * no list and full = false.
     */
    class HotSongPage : PagedList<HomeHotSongListV2.HotTabSiteInfo> {
        constructor(list: List<HomeHotSongListV2.HotTabSiteInfo>?, success: Boolean, full: Boolean, emptyDataBefore: Boolean)
                : super(list, success, full, emptyDataBefore)
        constructor(success: Boolean, emptyDataBefore: Boolean)
                : this(null, success, false, emptyDataBefore)

        constructor()
                : this(null, false, false, false)
    }

    /**
     * List page of accompaniments with no extra fields; the no-argument form is a failed empty
     * page.
     */
    class AccompanimentPage : PagedList<HomeAccompanimentInfo> {
        constructor(list: List<HomeAccompanimentInfo>?, success: Boolean, full: Boolean, emptyDataBefore: Boolean)
                : super(list, success, full, emptyDataBefore)
        constructor()
                : this(null, false, false, false)
    }

    /**
     * Same shape as AccompanimentPage, as a separate type.
     */
    class AccompanimentListPage : PagedList<HomeAccompanimentInfo> {
        constructor(list: List<HomeAccompanimentInfo>?, success: Boolean, full: Boolean, emptyDataBefore: Boolean)
                : super(list, success, full, emptyDataBefore)
        constructor()
                : this(null, false, false, false)
    }

    /**
     * The four tab states start as false in init, so observers get a value at once.
     */
    val hotTabState = MutableLiveData<Boolean>()
    val ktvTabState = MutableLiveData<Boolean>()
    val melodyTabState = MutableLiveData<Boolean>()
    val recentTabState = MutableLiveData<Boolean>()

    /**
     * 热歌tab显示或隐藏空白页、加载页或网络错误页
     */
    val hotRetryPendingFlag = MutableLiveData<Boolean>()
    /**
     * Hot-tab view flags, starting with loading shown, error hidden and empty shown; the hot
     * request callbacks change them, mostly only on a retry.
     */
    val hotLoadingVisible = ObservableField<Boolean>(true)
    val networkErrorVisible = ObservableField<Boolean>(false)
    val hotEmptyVisible = ObservableField<Boolean>(true)

    /**
     * Both fields default to 1 when they are left out.
     */
    class MelodyRequest(val mode: Int = 1, val type: Int = 1)

    val melodyEvent = MutableLiveData<MelodyRequest>()

    val recentEmptyVisible = ObservableField<Boolean>(false)

    val moreClick = MutableLiveData<Boolean>()

    val selectAllText = MutableLiveData<String>()

    val selectedCount = MutableLiveData<Int>()

    val guideEvent = MutableLiveData<Boolean>()

    /**
     * Starting values for the cache figures; this class never updates them.
     */
    val cacheSize = ObservableField<Long>(0)
    val cacheSizeText = ObservableField<String>("0M")

    val recentGuideEvent = MutableLiveData<Boolean>()

    val mySongClick = MutableLiveData<Boolean>()

    val uploadClick = MutableLiveData<Boolean>()

    val ktvGuideEvent = MutableLiveData<Boolean>()

    val melodyGuideEvent = MutableLiveData<Boolean>()

    val followerClick = MutableLiveData<Boolean>()

    val selectionMode = MutableLiveData<Boolean>()

    val editMode = MutableLiveData<Boolean>()

    val slideLocked = MutableLiveData<Boolean>()
    val profileNeedGuide = MutableLiveData<Boolean>()
    val bannerLoaded = MutableLiveData<Boolean>()
    val hasBanner = MutableLiveData<Boolean>()
    val expandAppBar = MutableLiveData<Boolean>()
    val messageClicked = MutableLiveData<Boolean>()
    val recentEditMode = MutableLiveData<Boolean>()

    /**
     * Stores null as "", so headImageUrl stays non-null.
     */
    fun updateHeadUrl(url: String?) {
        headImageUrl = url ?: ""
    }

    /**
     * Registers with EventBus and is paired with unregister in onCleared. It sets the nickname
     * from the login state and sets the boolean LiveData that observers read right away to false.
     */
    init {
        EventBus.register(this)
        if (AccountManager.isLoggedIn()) {
            nickname.set(AccountManager.getAccount().name)
        } else {
            nickname.set(AppContext.application().getString(R.string.personal_photo_click_login))
        }
        hotTabState.value = false
        ktvTabState.value = false
        melodyTabState.value = false
        recentTabState.value = false
        selectionMode.value = false
        editMode.value = false
        recentEditMode.value = false
        hotRetryPendingFlag.value = false
        selectAllText.value = AppContext.application().resources.getString(R.string.download_delete_select_all)
    }

    /**
     * Invoked on LoginEvent through the binder; it reads the name from AccountManager and not from
     * the event.
     */
    @RuntimeMethodAnnotation
    fun onLoginSuccess(event: LoginEvent) {
        nickname.set(AccountManager.getAccount().name)
    }

    @RuntimeMethodAnnotation
    fun onLogout(event: LogoutEvent) {
        nickname.set(AppContext.application().getString(R.string.personal_photo_click_login))
    }

    /**
     * 读取剪贴板中的进房口令
     */
    fun readRoomCodeFromClipboard(): String? {
        // Reads the clipboard only while the shared_new_user pref is true or absent. The first
        // item's text keeps only what follows the "Lorvenor" prefix, so "LorvenorAB12" gives
        // "AB12" and other text gives null. The clipboard is then overwritten and the pref set to
        // false, so later calls return the stored roomCode without reading it again.
        val isNewUser = SharedPrefsCache.get()?.getBoolean("shared_new_user", true)
        KLog.info("LorvenorHomeViewModel", "getEnterRoomCommand isNewUser = $isNewUser")
        if (isNewUser == true) {
            // 取之前，看是否为新用户
            val clipboardManager =
                AppContext.application().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            var command: String? = null
            // takeIf skips an empty clip so getItemAt(0) is never called on it; a null clip or
            // missing text leaves command null.
            clipboardManager.primaryClip?.takeIf { it.itemCount > 0 }?.let {
                val itemAt = it.getItemAt(0)
                if (itemAt != null) {
                    KLog.info("LorvenorHomeViewModel", "getEnterRoomCommand ClipData = $itemAt")
                    itemAt.text?.also { text ->
                        command = if (text.startsWith("Lorvenor")) {
                            text.subSequence("Lorvenor".length, text.length).toString()
                        } else null
                    }
                }
            }
            // Overwritten even when no code was found, so a stale code from earlier is replaced by
            // null.
            roomCode = command

            // 取之后，更新状态
            clipboardManager.setPrimaryClip(ClipData.newPlainText("", ""))
            SharedPrefsCache.get()?.let {
                it.put("shared_new_user", false)
            }
        }

        return roomCode
    }

    /**
     * Drops the stored code and overwrites the system clipboard, whatever the new-user pref says.
     */
    fun clearClipboard() {
        // reset
        roomCode = null
        val clipboardManager =
            AppContext.application().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // clear
        clipboardManager.setPrimaryClip(ClipData.newPlainText("", ""))
    }

    /**
     * get main tab position according to lorvenor-hiido id
     */
    fun getHomeMainTabIndex(): Int {
        // Reads the JSON config home_main_tab_config; a parse error is logged and treated as no
        // config, and no config returns 0 without a report.
        val config: MainTabConfig? = try {
            val mainTabConfigStr = AppConfig.getString("home_main_tab_config", "")
            KLog.info("LorvenorHomeViewModel", "home main tab config string=$mainTabConfigStr")
            Gson().fromJson(mainTabConfigStr, MainTabConfig::class.java)
        } catch (th: Throwable) {
            KLog.error("LorvenorHomeViewModel", "getHomeMainTabIndex error, cause=${th.cause}, message=${th.message}")
            null
        }
        return config?.run {
            // The returns inside run leave the whole function. An empty id, or a last character
            // that is not hex, returns 0 without a report. Otherwise an id ending in 'b' gives 11,
            // and if 11 is in mainTabDispatchGroup the configured mainTabIndex is reported and
            // returned; if not, 0 is.
            val hiidoId = ServiceLocator.getService(IHiidoService::class.java)?.getHiidoId() ?: ""
            if (hiidoId.isEmpty()) {
                return 0
            } else {
                val lastDigit = hiidoId.substring(hiidoId.length - 1)
                val hiidoHex: Int = try {
                    Integer.parseInt(lastDigit, 16)
                } catch (th: Throwable) {
                    KLog.error("LorvenorHomeViewModel", "getHomeMainTabIndex error, cause=${th.cause}, message=${th.message}")
                    return 0
                }
                for (tab in mainTabDispatchGroup) {
                    if (hiidoHex == tab) {
                        reportMainTabIndex(mainTabIndex)
                        return mainTabIndex
                    }
                }
                reportMainTabIndex(0)
                return 0
            }
        } ?: 0
    }

    /**
     * Reports the chosen tab index as key1 of a counting event.
     */
    fun reportMainTabIndex(index: Int) {
        val begin = Property()
        begin.putString("key1", index.toString())
        HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7018", "0128", begin)
    }

    companion object {}

    /**
     * Disposes the hot request and unregisters from EventBus before the superclass cleanup.
     */
    override fun onCleared() {
        disposable?.dispose()
        EventBus.unregister(this)
        super.onCleared()
    }
}
