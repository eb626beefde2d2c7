/*
 * Loads a user's followers or followings page by page into LiveData for the UI, along with loading
 * and end-of-list flags. getFollowers creates the list on first use and starts a reset load.
 * loadFollowers and refresh request a page on the IO scheduler and deliver it on the main thread
 * to successCallback or errorCallback. Both load and success share loadedCount: it is zeroed on
 * reset, grows with each page, and becomes the offset of the next request. Pending requests are
 * kept in disposables and dropped in onCleared.
 */
package tv.lorvenor.homeui.follow.viewmodules

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import tv.athena.auth.api.AccountManager
import tv.athena.auth.api.AuthManager
import tv.athena.klog.api.KLog
import tv.athena.util.NetworkUtil
import tv.lorvenor.homeui.bean.FollowListData
import tv.lorvenor.homeui.follow.livedata.append
import tv.lorvenor.homeui.follow2.FollowRepository

class FollowerViewModule(context: Application) : AndroidViewModel(context) {

    private val appContext = context

    // 为 1L 时请求粉丝列表，否则请求关注列表
    var uid: Long = 1L

    // 数据加载状态
    val loadingState = MutableLiveData<Boolean>()

    // 数据是否已全部加载
    val endState = MutableLiveData<Boolean>()

    /**
     * Runs on the main thread. A result code of -1 goes to errorCallback instead. On reset the
     * held list is cleared and paging restarts before the new page is merged.
     */
    private val successCallback: (followerListResult: FollowListData, reset: Boolean, limit: Int) -> Unit =
            { followerListResult, reset, limit ->
                if (followerListResult.code == -1) {
                    errorCallback.invoke(Throwable("result error"))
                } else {
                    loadingState.value = false

                    val users = followerListResult.data?.users ?: arrayListOf()

                    if (reset) {
                        getFollowers()?.value?.clear()
                        loadedCount = 0
                        endState.value = false
                    }
                    // Counts every user the server returned, before duplicates are dropped, so
                    // offsets follow server paging: a page of 20 with 2 uids already listed adds
                    // 18 rows but moves the next offset by 20.
                    loadedCount += users.size

                    // Keeps a user only if no user already in the list has the same uid.
                    val newUsers: List<FollowListData.User> = users.filter { user ->
                        if (getFollowers()?.value?.any { old ->
                                    old.userInfo.uid == user.userInfo.uid
                                } == true) {
                            false
                        } else {
                            true
                        }
                    }
                    getFollowers()?.append(ArrayList(newUsers))
                    // endState is set back to false only on reset.
                    if (followerListResult.data?.isEnd == true) {
                        endState.value = true
                    }
                }
            }

    /**
     * If nothing has been loaded yet, publishes an empty list and marks the end so observers can
     * leave the loading state; an existing list is kept.
     */
    private val errorCallback: (error: Throwable) -> Unit = { error ->
        loadingState.value = false
        val currFollowerNum = getFollowers()?.value?.size ?: 0
        if (currFollowerNum == 0) {
            getFollowers()?.value = arrayListOf()
            endState.value = true
        }
        KLog.error(TAG, "request follow data error, error is $error")
    }

    private val networkAvailable = MutableLiveData<Boolean>()
    /**
     * 关注数据liveData;
     */
    private var followers: MutableLiveData<ArrayList<FollowListData.User>>? = null

    /**
     * 用于reactiveX 管理;
     */
    private val disposables = io.reactivex.disposables.CompositeDisposable()

    private var loadedCount = 0


    /**
     * The first call creates the liveData and starts a reset load; later calls return the same
     * instance.
     */
    fun getFollowers(): MutableLiveData<ArrayList<FollowListData.User>>? {
        if (followers == null) {
            followers = MutableLiveData()
            refresh()
        }
        return followers
    }

    private fun fetchFollowers(uid: Long, offset: Int, limit: Int): Observable<FollowListData> {
        return if (this.uid == 1L) {
            FollowRepository.getFollowerUsers(uid, offset, limit, AuthManager.getAppToken(""))
        } else {
            FollowRepository.getFollowingUsers(uid, offset, limit, AuthManager.getAppToken(""))
        }
    }

    /**
     * 1. 无网络检测; -> feedbackView层做处理，没有更新UI
     * 2. 作更新动作;
     * 3. 作水位线判断动作，判断是否是loading 或者end状态;  -> feedbackView层做处理;
     */
    @JvmOverloads
    fun loadFollowers(reset: Boolean = false, limit: Int = LOAD_NUM) {
        // Without network no request is made and loadingState stays unchanged.
        if (!checkNetwork()) {
            return
        }
        this.loadingState.postValue(true)
        // A reset starts at 0; otherwise paging continues after what was counted, e.g. offset 40
        // after two pages of 20.
        val offset = if (reset) 0 else loadedCount
        val disposable = fetchFollowers(AccountManager.getUserId(), offset, limit)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result: FollowListData ->
                    successCallback(result, reset, limit)
                }, { error: Throwable ->
                    errorCallback(error)
                })
        disposables.add(disposable)
    }

    // 重置并重新加载
    @JvmOverloads
    fun refresh(limit: Int = LOAD_NUM) {
        loadFollowers(true, limit)
    }

    /**
     * Also stores the result in networkAvailable through setValue, so it must run on the main
     * thread.
     */
    fun checkNetwork(): Boolean {
        return NetworkUtil.isNetworkAvailable(appContext).also {
            networkAvailable.value = it
        }
    }


    /**
     * Disposing pending requests keeps callbacks from touching this model after it is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    companion object {
        private const val TAG = "FollowerViewModel"
        private const val LOAD_NUM = 20
    }
}
