/*
 * Backs the KTV room list screen: it pages through the room list and fetches the followed-room
 * list from KtvRoomRepository, publishes results to observers through LiveData, and reports rooms
 * newly shown on screen. refresh resets paging and reloads both lists, loadNextPage continues from
 * the current page, and once scheduleRefresh is called a Handler re-runs refresh every minute
 * until cancelRefresh or onCleared. The loading flag, shared by refresh and loadRoomList, keeps
 * only one room-list request in flight. Entering or creating a room checks network, login and any
 * room running in the background; when login is needed it records pendingLoginAction and
 * pendingRoom before opening the login screen.
 */
package tv.lorvenor.homeui.ktvlist

import android.app.Activity
import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.os.Handler
import android.support.v4.app.FragmentManager
import android.support.v7.app.AlertDialog

import com.alibaba.android.arouter.launcher.ARouter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe

import tv.athena.auth.api.AccountManager
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.athena.util.AppContext
import tv.athena.util.NetworkUtil
import tv.lorvenor.homeui.R
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.homeui.ktvlist.data.BaseRoomInfo
import tv.lorvenor.homeui.ktvlist.data.CreateLimit
import tv.lorvenor.homeui.ktvlist.data.KtvFolloeResult
import tv.lorvenor.homeui.ktvlist.data.KtvItem
import tv.lorvenor.homeui.ktvlist.data.KtvListResult
import tv.lorvenor.homeui.ktvlist.data.KtvRoomRepository
import tv.lorvenor.homeui.ktvlist.data.RoomFollowInfo
import tv.lorvenor.main.kpi.IKtvBackgroundService
import tv.lorvenor.main.kpi.INavigator

class KtvListViewModel(context: Application) : AndroidViewModel(context) {

    /**
     * Set from each successful page response; loadNextPage requests more only while it is true,
     * and refresh clears it.
     */
    var hasNext = false
    /**
     * True while a room-list request is outstanding; both the result and error handlers clear it,
     * so a failed request does not block later loads.
     */
    var loading = false
    var autoLoadEnabled = true
    /**
     * Zero-based index of the next page to fetch; the offset is page * pageSize, so page 2 starts
     * at item 80. It advances only on a successful response.
     */
    var page = 0
    private val pageSize = 40
    /**
     * Replaced by roomUserLimit from each successful list response.
     */
    var defaultUserLimit = "10"
    /**
     * When true, the periodic runnable skips the refresh but still reschedules itself.
     */
    var refreshBlocked = false

    //登录之后进行的操作 0 -无 、1 -加入ktv 2-创建ktv
    var pendingLoginAction = 0
    /**
     * Room to join after login, set together with pendingLoginAction = 1 in joinRoom.
     */
    var pendingRoom: BaseRoomInfo? = null
    /**
     * Holds only the create-limit query, so starting a new query disposes the previous one.
     */
    private var disposable: Disposable? = null

    /**
     * Receives the private-room seconds value when neither room type is allowed.
     */
    val createSecondsLiveData = MutableLiveData<Int>()
    val createLimitLiveData = MutableLiveData<CreateLimit.CreateLimitData>()

    val toastLiveData = MutableLiveData<String>()

    /**
     * Holds the room ids of the most recent exposure batch only; each exposeKtvItems call replaces
     * the contents rather than adding to them.
     */
    val exposedRoomIds = mutableListOf<Long>()
    private val exposedUserIds = mutableListOf<Long>()

    val stateLiveData = MutableLiveData<ListState>()
    val followLiveData = MutableLiveData<FollowState>()

    /**
     * Handler() with no Looper argument binds to the thread that constructs the view model, so the
     * runnable and its refresh run there.
     */
    private val handler = Handler()
    /**
     * Each run posts itself again 60 seconds later, so the cycle keeps going until the callback is
     * removed.
     */
    private val refreshRunnable = object : Runnable {
        override fun run() {
            if (!refreshBlocked) {
                refresh()
            }
            scheduleRefresh()
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Stops the refresh loop so the Handler no longer holds this view model after it is
        // cleared.
        handler.removeCallbacks(refreshRunnable)
    }

    fun scheduleRefresh() {
        // Removing first leaves at most one pending post, so repeated calls do not stack timers.
        handler.removeCallbacks(refreshRunnable)
        handler.postDelayed(refreshRunnable, 60 * 1000)
    }

    fun cancelRefresh() {
        handler.removeCallbacks(refreshRunnable)
    }

    /**
     * Synchronized on this instance, like loadRoomList. While a room load runs it returns without
     * loading the follow list either; otherwise it resets to page 0 and reloads the first page and
     * the followed rooms.
     */
    @Synchronized
    fun refresh() {
        if (loading) {
            KLog.info(TAG, "loading data")
            return
        }
        page = 0
        hasNext = false
        KLog.info(TAG, "fistList")
        loadRoomList()
        loadFollowList()
    }

    /**
     * Fetches the page indexed by page; loadRoomList's own loading guard drops the call if a
     * request is already running.
     */
    fun loadNextPage() {
        if (hasNext) {
            loadRoomList()
            KLog.info(TAG, "hasNext page=${page}")
        }
    }

    /**
     * On code 0 it publishes rooms and hasMore and advances page; on a nonzero code or an error it
     * publishes a failed state with null rooms and leaves page unchanged, so the next call asks
     * for the same offset.
     */
    @Synchronized
    fun loadRoomList() {
        if (loading) {
            KLog.info(TAG, "loading data")
            return
        }
        loading = true
        KLog.debug(TAG, "getListRoom begin")
        // Declared before assignment so the callbacks can dispose their own subscription; if a
        // callback ran before subscribe returned, the variable would still be null and the check
        // skips disposal.
        var subscription: Disposable? = null
        subscription = KtvRoomRepository.listRooms(page * pageSize, pageSize).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<KtvListResult> { ktv ->
                    KLog.info(TAG, "get ktv list data")
                    if (ktv.code != 0) {
                        // firstPage is true when the request was for page 0.
                        stateLiveData.value = ListState(null, false, false, page == 0)
                        KLog.info(TAG, "ktv list request page ${page} failed, code = ${ktv.code}, uid = ${AccountManager.getUserId()}")
                    } else if (ktv.code == 0) {
                        hasNext = ktv.data!!.hasNext
                        defaultUserLimit = ktv.data!!.roomUserLimit
                        stateLiveData.value = ListState(ktv.data?.krs, true, hasNext, page == 0)
                        KLog.info(TAG, "ktv list request page ${page} success, size = ${ktv.data?.krs!!.size}" + ", hasNext=${hasNext}")
                        KLog.debug(TAG, "ktv list data=${ktv.data!!.krs}")
                        // Incremented after publishing, so the published firstPage flag refers to
                        // the page just loaded.
                        page++
                    }
                    loading = false
                    if (subscription != null && !subscription!!.isDisposed) {
                        subscription?.dispose()
                    }
                }, Consumer<Throwable> { e ->
                    stateLiveData.value = ListState(null, false, false, page == 0)
                    loading = false
                    KLog.error(TAG, "get ktv list request error", e)
                    if (subscription != null && !subscription!!.isDisposed) {
                        subscription?.dispose()
                    }
                })
    }

    /**
     * Runs on an io thread. Collects room ids and owner uids of KTV-type items, using 0 for a
     * missing owner, then drops ids that were in the previous batch. Example: previous batch
     * {1,2}, visible rooms {2,3}: only 3 is reported and exposedRoomIds becomes {3}. The uid list
     * is passed on unfiltered.
     */
    fun exposeKtvItems(ktvItems: List<KtvItem>) {
        Observable.create<Any>(ObservableOnSubscribe<Any> {
            val ids = arrayListOf<Long>()
            val uids = arrayListOf<Long>()
            ktvItems.forEach { item ->
                if (item.type == KtvItem.getKtvType()) {
                    ids.add((item.data as BaseRoomInfo).rid)
                    uids.add((item.data as BaseRoomInfo).roomOwnerUserInfo?.uid ?: 0L)
                }
            }
            ids.removeAll(exposedRoomIds)
            exposedRoomIds.clear()
            exposedRoomIds.addAll(ids)
            if (ids.isNotEmpty()) {
                //初始化上报数据，ids、uids，比较，过滤已上报内容

                reportExposure(ids, uids)
            }
            // Completes the stream; an exception such as a failed cast goes to the error consumer
            // instead.
            it.onComplete()
        }).subscribeOn(Schedulers.io())
                .subscribe(Consumer<Any> { }, Consumer<Throwable> { e ->
                    KLog.error(TAG, "exposeKtvItems error", e)
                })
    }

    /**
     * Joins the ids into a comma-terminated string, e.g. [5,7] gives "5,7,", sends it to
     * exposureRooms and passes the same string to HiidoReporter. It also removes uids seen in the
     * previous call and stores this call's remaining uids.
     */
    fun reportExposure(rids: ArrayList<Long>, uids: ArrayList<Long>) {
        var ktvIds = ""
        rids.forEach {
            ktvIds += it.toString() + ","
        }
        KLog.debug(TAG, "exposureRooms ids=$ktvIds")

        var subscribe: Disposable? = null
        // Disposes itself in either callback, as in loadRoomList.
        subscribe = KtvRoomRepository.exposureRooms(ktvIds).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Any> {
                    KLog.info(TAG, "exposureRooms success")
                    if (subscribe != null && !subscribe!!.isDisposed) {
                        subscribe?.dispose()
                    }
                }, Consumer<Throwable> {
                    KLog.error(TAG, "exposureRoomst error", it)
                    if (subscribe != null && !subscribe!!.isDisposed) {
                        subscribe?.dispose()
                    }
                })
        //是否需要排除已上报过的相同内容
        uids.removeAll(exposedUserIds)
        exposedUserIds.clear()
        exposedUserIds.addAll(uids)
        var owners = ""
        uids.forEach {
            owners += it.toString() + ","
        }

        HiidoReporter.reportEvent("7014", "0065", mapOf("key1" to ktvIds))
    }

    /**
     * Checks in order: network first, then login (recording pendingLoginAction = 2), and only then
     * queries the creation limits.
     */
    fun onCreateKtvClick(activity: Activity) {
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            toastLiveData.value = AppContext.getContext().getString(R.string.ktv_create_network_error)//网络异常
        } else if (!AccountManager.isLoggedIn()) {
            pendingLoginAction = 2
            navigateToLogin(activity, "3")
        } else {
            loadCreateLimit()
        }
    }

    /**
     * On code 0, if either room type is accessible the full limits go to createLimitLiveData;
     * otherwise only the private-room seconds go to createSecondsLiveData. A nonzero code or an
     * error shows the interface-error toast.
     */
    fun loadCreateLimit() {
        disposable?.dispose()
        disposable = KtvRoomRepository.queryAccess()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<CreateLimit> { info ->
                    KLog.error(TAG, "getCreateKtvLimit success result=$info")
                    if (info.code.toInt() == 0) {
                        if (info.data.privateRoom.access || info.data.publicRoom.access) {
                            createLimitLiveData.value = info.data
                            HiidoReporter.reportEvent("7014", "0066", mapOf("key1" to "1"))
                        } else {
                            createSecondsLiveData.value = info.data.privateRoom.seconds
                            HiidoReporter.reportEvent("7014", "0066", mapOf("key1" to "0"))
                        }
                    } else {
                        toastLiveData.value = AppContext.getContext().getString(R.string.ktv_create_interface_error)//创建ktv接口错误
                    }
                }, Consumer<Throwable> { t ->
                    KLog.error(TAG, "getCreateKtvLimit error=$t")
                    toastLiveData.value = AppContext.getContext().getString(R.string.ktv_create_interface_error)//创建ktv接口错误
                })
    }

    /**
     * Requires login and fetches up to 200 followed rooms in one request with no paging; publishes
     * a FollowState with null follows on a nonzero code or an error.
     */
    fun loadFollowList() {
        if (!AccountManager.isLoggedIn()) {
            KLog.debug(TAG, "getFollowList notLogin")
            return
        }

        KLog.debug(TAG, "getFollowList begin")
        var disposable: Disposable? = null
        disposable = KtvRoomRepository.listFollowRooms(0, 200).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<KtvFolloeResult> { ktv ->
                    KLog.info(TAG, "get follow list data")
                    if (ktv.code == 0) {
                        followLiveData.value = FollowState(ktv.data.krs, true)
                        KLog.info(TAG, "follow list request success, size = ${ktv.data.krs.size}")
                    } else {
                        followLiveData.value = FollowState(null, false)
                        KLog.info(TAG, "follow list request failed, code = ${ktv.code}, uid = ${AccountManager.getUserId()}")
                    }
                    if (disposable != null && !disposable!!.isDisposed) {
                        disposable?.dispose()
                    }
                }, Consumer<Throwable> { e ->
                    followLiveData.value = FollowState(null, false)
                    KLog.error(TAG, "get ktv list request error", e)
                    if (disposable != null && !disposable!!.isDisposed) {
                        disposable?.dispose()
                    }
                })
    }


    /**
     * Background room absent: join directly. Same room running in background: reopen it by its id
     * without leaving it. Different room and the current user owns the background room: ask first,
     * and on confirm leave it and join; cancel does nothing. Different room, not owner: leave and
     * join without asking.
     */
    fun enterRoom(activity: Activity, baseRoomInfo: BaseRoomInfo) {
        var ktvService = ServiceLocator.getService(IKtvBackgroundService::class.java)
        if (ktvService?.isKtvBackground() == true) {
            ktvService = ServiceLocator.getService(IKtvBackgroundService::class.java)
            // A null service or room id compares as 0.
            if (ktvService?.getRoomId() ?: 0L != baseRoomInfo.rid) {
                ktvService = ServiceLocator.getService(IKtvBackgroundService::class.java)
                if (ktvService != null && ktvService.isRoomOwner(AccountManager.getUserId())) {
                    AlertDialog.Builder(activity, R.style.CommonConfirmDialog)
                            .setMessage(R.string.room_close_dialog)
                            .setPositiveButton(R.string.room_close_dialog_confirm) { _, _ ->
                                val service = ServiceLocator.getService(IKtvBackgroundService::class.java)
                                service?.leaveKtvRoom()
                                joinRoom(activity, baseRoomInfo)
                            }
                            .setNegativeButton(R.string.room_close_dialog_cancel) { _, _ -> }
                            .show()
                } else {
                    ktvService = ServiceLocator.getService(IKtvBackgroundService::class.java)
                    ktvService?.leaveKtvRoom()
                    joinRoom(activity, baseRoomInfo)
                }
            } else {
                var navigator = ServiceLocator.getService(INavigator::class.java)
                if (navigator != null) {
                    ktvService = ServiceLocator.getService(IKtvBackgroundService::class.java)
                    navigator.navigateKtvRoomActivity(activity, ktvService?.getRoomId() ?: 0L)
                }
            }
        } else {
            joinRoom(activity, baseRoomInfo)
        }
    }

    /**
     * When logged in, opens the room by rid; otherwise it stores the room and action 1 and opens
     * login.
     */
    private fun joinRoom(activity: Activity, room: BaseRoomInfo) {
        if (AccountManager.isLoggedIn()) {
            val navigator = ServiceLocator.getService(INavigator::class.java)
            navigator?.navigateKtvRoomActivity(activity, room.rid)
        } else {
            pendingLoginAction = 1
            pendingRoom = room
            navigateToLogin(activity, "4")
        }
    }

    /**
     * Opens the login route through ARouter with the source tag and a title string, then applies
     * the slide transition right after starting navigation.
     */
    fun navigateToLogin(activity: Activity, source: String) {
        ARouter.getInstance()
                .build("/Login/LoginActivity")
                .withString("source", source)
                .withString("fromTitle", AppContext.getContext().getString(R.string.login_to_experience_ktv))
                .navigation(activity)
        activity.overridePendingTransition(R.anim.activity_slide_right_in,
                R.anim.activity_slide_left_out)
    }
    /**
     * The dialog is shown only if newInstance returns non-null.
     */
    fun showReqCreateLimitDialog(fragmentManager: FragmentManager, seconds: Int) {
        ReqCreateKtvLimitDialog.newInstance(seconds)?.let {
            it.show(fragmentManager, "ReqCreateKtvLimitDialog")
        }
    }

    /**
     * Forwards access and seconds for both room types plus dismissCallback; shown only if
     * createDialog returns non-null.
     */
    fun showCreateKtvDialog(fragmentManager: FragmentManager,
                            limit: CreateLimit.CreateLimitData,
                            dismissCallback: (() -> Unit)) {
        KtvCreateDialog.createDialog(
                limit.privateRoom.access,
                limit.privateRoom.seconds,
                limit.publicRoom.access,
                limit.publicRoom.seconds,
                dismissCallback)?.let {
            it.show(fragmentManager, "KtvCreateDialog")
        }
    }

    companion object {
        private const val TAG = "KtvListViewModel"
    }

    /**
     * rooms is null on failure; firstPage is true when the response was for page 0.
     */
    class ListState(val rooms: List<BaseRoomInfo>? = null, val success: Boolean = false, val hasMore: Boolean = false, val firstPage: Boolean = false)
    /**
     * follows is null when the request failed or returned a nonzero code.
     */
    class FollowState(val follows: List<RoomFollowInfo>? = null, val success: Boolean = false)
}
