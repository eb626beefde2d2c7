/*
 * Holds the state behind the KTV room's bottom area: whether the local user is the current singer,
 * the sing mode, the requested-song list, a per-audience follow and gift cache, and a seconds
 * counter. Room events arrive through the EventBus registration made in init and update LiveData
 * or the cache. The fetch and follow methods run repository calls on the io scheduler and apply
 * results on the main thread. A chained fade-in, hold and fade-out sequence animates a caller's
 * view. onCleared undoes init's registration, stops pending Rx work held in disposables, and stops
 * the timer.
 */
package tv.lorvenor.ktv.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import tv.athena.annotations.MessageBinding
import tv.athena.auth.api.AccountManager
import tv.athena.auth.api.AuthManager
import tv.athena.core.event.bus.EventBus
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.lorvenor.homeui.bean.Audience
import tv.lorvenor.homeui.follow2.FollowRepository
import tv.lorvenor.ktv.api.GiftRepository
import tv.lorvenor.ktv.api.KtvRepository
import tv.lorvenor.ktv.data.songselection.RequestedSongsList
import tv.lorvenor.ktv.event.SingerChangedEvent
import tv.lorvenor.ktv.KtvRoomHolder
import tv.lorvenor.main.bean.FollowAndGiftStatus
import tv.lorvenor.main.kpi.IKtvRoomService
import tv.lorvenor.main.service.CutSongEvent
import tv.lorvenor.main.service.EnterEvent
import tv.lorvenor.main.service.RequestedSong
import tv.lorvenor.main.service.SendGiftEvent
import tv.lorvenor.main.service.SwitchSingModeEvent
import tv.lorvenor.roomchat.api.roomchatevent.UpdateChatRoomAdapterEvent

class BottomAreaViewModel(application: Application) : AndroidViewModel(application) {
    // 当前是否在演唱
    val currentSingerLive = MutableLiveData<Boolean>()

    // 点唱列表
    val requestedSongs = MutableLiveData<List<RequestedSong>>()

    // 演唱模式
    val singMode = MutableLiveData<Int>()

    val micEnabled = MutableLiveData<Boolean>()

    /**
     * Cache keyed by audience uid. Entries are created only by a successful follow or gift
     * response, and gift events update them afterwards.
     */
    val followAndGiftStatusMap: MutableMap<Long, FollowAndGiftStatus> = HashMap()

    var sourceTag = ""

    var pendingSingerId:Long = -1

    /**
     * Holds the follow, gift and follow-action subscriptions so onCleared can stop them.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Posts to the main looper, so the timer runnable can set LiveData values directly.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    var lastShownTime: Long = 0
    var bottomVisible = false
    var fadeOutAnimation: AlphaAnimation? = null
    var holdAnimation: AlphaAnimation? = null
    private var fadeInAnimation: AlphaAnimation? = null

    /**
     * Seconds counted from construction. It stops at 60.
     */
    val stayTimer = MutableLiveData<Int>() // 留守时长
    private val stayTimerRunnable: Runnable = Runnable {
        KLog.w("BottomAreaViewModel", "stayTimer.value is : ${stayTimer.value}")
        // The !! relies on init setting the value to 0 before the first post.
        stayTimer.value = stayTimer.value!! + 1
        mainHandler.postDelayed(stayTimerRunnable, 1000L)
        // The repost happens before this check, so at 60 the just-queued run is removed. For
        // example, 59 becomes 60, the runnable is posted and then removed, and the value stays 60.
        if (stayTimer.value == 60) {
            mainHandler.removeCallbacks(stayTimerRunnable)
        }
    }

    /**
     * The initial values must be set before the runnable is posted, because the runnable reads
     * stayTimer unchecked.
     */
    init {
        EventBus.register(this)
        currentSingerLive.value = false
        stayTimer.value = 0
        mainHandler.post(stayTimerRunnable)
    }

    fun initData(){
        val room = KtvRoomHolder.getRoom()
        // With no room, room?. yields null, so the value becomes null rather than false.
        currentSingerLive.value = room?.isCurrentSinger(AccountManager.getUserId())
        KLog.i(TAG, "initData mIsCurrentSinger:${currentSingerLive.value}")

    }

    @MessageBinding
    fun onSingerChange(singerChangedEvent: SingerChangedEvent) {
        KLog.i(TAG, "onSingerChange singerChangedEvent:$singerChangedEvent")
        // True only when the event's uid matches the logged-in user. Any other singer sets false.
        currentSingerLive.value = singerChangedEvent.uid == AccountManager.getUserId()
    }

    @MessageBinding
    fun onSingModeChangedEvent(event: SwitchSingModeEvent) {
        KLog.i(TAG, "onSingModeChangedEvent event:${event.data}")
        // A missing payload or mode falls back to 0, the same value a cut song sets.
        singMode.value = event.data?.singMode?:0
    }

    @MessageBinding
    fun onCutSongEvent(event: CutSongEvent) {
        KLog.i(TAG, "onCutSongEvent event:${event.data}")
        singMode.value = 0
    }

    @MessageBinding
    fun onEnterKtv(event: EnterEvent) {
        KLog.i(TAG, "onEnterKtv event:${event.data}")
        val audiences = event.data?.audiences
        // Nothing is fetched when the event carries no audience list.
        audiences?.let {
            fetchFollowStatusForAudiences(audiences)
        }
    }

    @MessageBinding
    fun krSendGift(event: SendGiftEvent){
        KLog.i(TAG,"krSendGift event:${event.data}")
        val data = event.data
        if (data != null) {
            // Only recipients already in the cache are counted. A gift to an uncached uid is
            // ignored.
            followAndGiftStatusMap[data.userInfoTo.uid]?.let {
                it.receiveCount += 1
            }
        }
    }

    /**
     * Skips uids that already have a cache entry. A uid whose earlier requests have not answered
     * yet is not in the map, so it is fetched again.
     */
    fun fetchFollowStatusForAudiences(audiences: List<Audience>?) {
        audiences?.filter {
            !followAndGiftStatusMap.containsKey(it.uid)
        }?.forEach {
            fetchFollowAndGiftStatus(it.uid)
        }
    }

    fun fetchFollowAndGiftStatus(uid: Long) {
        // Starts two independent requests, follow relation and gift count. Either may finish
        // first, and each creates or updates the same entry.
        var disposable = FollowRepository.getFollowRelationShip(AccountManager.getUserId(), uid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.code == 0) {
                    followAndGiftStatusMap[uid]?.let { status ->
                        status.followStatus = it.data.state
                    } ?: run {
                        // A new entry gets receiveCount 0 until the gift response fills it. For
                        // example, if the follow state returns first, the entry is (state, 0), and
                        // a later gift reply of 3 makes it (state, 3).
                        followAndGiftStatusMap[uid] = FollowAndGiftStatus(it.data.state, 0)
                    }
                    KLog.w("BottomAreaViewModel", "followStateWithUser: ${it.code},${it.data.state}")
                } else {
                    KLog.w("BottomAreaViewModel", "followStateWithUser error, score error")
                }
            }, {
                KLog.w("BottomAreaViewModel", "followState error: $it")
            })
        disposables.add(disposable)


        disposable = GiftRepository.getUserGift(uid, 1)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.code == 0) {
                    followAndGiftStatusMap[uid]?.let { status ->
                        status.receiveCount = it.data.receiveCount
                    } ?: run {
                        // A gift reply that arrives first creates the entry with follow status 0,
                        // which the follow reply overwrites.
                        followAndGiftStatusMap[uid] = FollowAndGiftStatus(0, it.data.receiveCount)
                    }
                    KLog.w("PersonalMaterialDialog", "Getting gift succeed, ${it.message}")
                } else {
                    KLog.w("PersonalMaterialDialog", "Getting gift error, score error")
                }
            }, {
                KLog.w("PersonalMaterialDialog", "Network error when getting gift, ${it.message}")
            })
        disposables.add(disposable)
    }

    /**
     * This subscription is kept only by the anonymous observer, not by disposables. A non-zero
     * code leaves requestedSongs unchanged.
     */
    fun fetchRequestedSongs(roomId: Long) {
        KtvRepository.listRequestedSongs(roomId).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : io.reactivex.Observer<RequestedSongsList> {
                private var disposable: Disposable? = null

                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {
                    disposable = d
                }

                override fun onNext(response: RequestedSongsList) {
                    if (response?.code == 0) {
                        requestedSongs.value = response.data?.requestedSongs
                    } else {
                        KLog.w("BottomAreaViewModel", "Request code error, message: ${response?.message}")
                    }
                    // Disposes after the first response, so at most one list is delivered per
                    // call.
                    disposable?.dispose()
                }

                override fun onError(throwable: Throwable) {
                    KLog.w("BottomAreaViewModel", "Network error, message: ${throwable?.message}")
                    disposable?.dispose()
                }
            })
    }

    fun followUser(targetUid: Long){
        val ktvRoomService = ServiceLocator.getService(IKtvRoomService::class.java)
        // Falls back to room id 0 when no IKtvRoomService is found.
        val disposable = FollowRepository.follow(targetUid, 1L, ktvRoomService?.getRoomId() ?: 0L, AuthManager.getAppToken(""))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ followResult ->
                if (followResult.code == 0) {
                    KLog.i("BaseKtvRoomFragment", "krFollow success")

                    // Only a code of 0 posts the update event with the followed uid. Other codes
                    // and errors are only logged.
                    EventBus.post(UpdateChatRoomAdapterEvent(targetUid))
                } else {
                    KLog.i("BaseKtvRoomFragment", "krFollow failed code:${followResult.code}, message:${followResult.message}")
                }
            }, {
                KLog.i("BaseKtvRoomFragment", "krFollow error ${it.message}")
            })
        disposables.add(disposable)
    }


    /**
     * Runs three stages in sequence: fade in over duration1, stay opaque for delay1, then fade out
     * over duration2. The listener is attached only to the last stage. For example, (300, 2000,
     * 500) gives 300 ms in, 2000 ms hold and 500 ms out, then the listener's callbacks.
     */
    fun showWithFadeAnimation(
        view: View, duration1: Int, delay1: Int, duration2: Int,
        listener: Animation.AnimationListener?
    ) {
        // A non-positive duration stops the chain at that stage. The same check in later stages
        // means a zero hold or fade-out never reaches the listener.
        if (duration1 <= 0) {
            return
        }
        // Cancels the previous fade-in before a new one replaces it.
        if (fadeInAnimation != null) {
            fadeInAnimation?.cancel()
        }
        fadeInAnimation = AlphaAnimation(0.0f, 1.0f)
        fadeInAnimation?.setDuration(duration1.toLong())
        // With fillAfter false, the view does not keep the animation's final alpha once each stage
        // ends.
        fadeInAnimation?.fillAfter = false
        fadeInAnimation?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                // The next stage starts only from this end callback, which is what orders the
                // three stages.
                showHold(view, delay1, duration2, listener)
            }

            override fun onAnimationStart(animation: Animation) {

            }
        })
        view.animation = fadeInAnimation
    }

    private fun showHold(view: View, duration1: Int, duration2: Int, listener: Animation.AnimationListener?) {
        if (duration1 <= 0) {
            return
        }
        if (holdAnimation != null) {
            holdAnimation?.cancel()
        }
        // Alpha goes from 1 to 1, so this stage only delays the fade-out while the view stays
        // fully visible.
        holdAnimation = AlphaAnimation(1.0f, 1.0f)
        holdAnimation?.setDuration(duration1.toLong())
        holdAnimation?.fillAfter = false
        holdAnimation?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                showFadeOut(view, duration2, listener)
            }

            override fun onAnimationStart(animation: Animation) {

            }
        })
        view.animation = holdAnimation
    }

    /**
     * The view is nullable here although the earlier stages always pass a non-null view. Both
     * guards end the chain silently.
     */
    private fun showFadeOut(view: View?, duration: Int, listener: Animation.AnimationListener?) {
        if (view == null) {
            return
        }
        if (duration <= 0) {
            return
        }
        if (fadeOutAnimation != null) {
            fadeOutAnimation?.cancel()
        }
        fadeOutAnimation = AlphaAnimation(1.0f, 0.0f)
        fadeOutAnimation?.setDuration(duration.toLong())
        fadeOutAnimation?.fillAfter = false
        // The caller's listener receives start and end events for this last stage only.
        fadeOutAnimation?.setAnimationListener(listener)
        view.animation = fadeOutAnimation
    }

    /**
     * Reverses init: unregisters from EventBus, cancels the tracked requests and removes any
     * queued timer run.
     */
    override fun onCleared() {
        super.onCleared()
        EventBus.unregister(this)
        disposables.clear()
        mainHandler.removeCallbacks(stayTimerRunnable)
    }

    companion object {
        const val TAG = "BottomAreaViewModel"
    }
}
