/*
 * Runs the top strip of a KTV room: the host's avatar, name and follow button, a count of
 * requested songs, a tuning button, and one text line that switches between the current and the
 * next song. Input arrives from three activity-scoped view models, observed in observeViewModels,
 * and from bus events that the binder class hands to the annotated on… methods. refreshSongInfo
 * builds the song texts; a main-thread handler runnable reads them every 4 seconds, and
 * refreshHostInfo loads the host's profile and follow state over the network. observeViewModels
 * must run before initialize, because refreshSongInfo reads the view model fields and does nothing
 * while they are null. The handler, the avatar animator and the Rx subscriptions are all released
 * in onDestroyView and onDestroy.
 */
package tv.lorvenor.ktv.ui

import android.animation.ObjectAnimator
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.TextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import tv.athena.annotations.RuntimeMethodAnnotation
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.core.event.bus.EventBus
import tv.athena.klog.api.KLog
import tv.athena.auth.api.AccountManager
import tv.athena.auth.api.AuthManager
import tv.athena.util.toast.ToastUtils
import tv.athena.widget.image.CircleImageView
import tv.lorvenor.basesdk.kpi.IImageService
import tv.lorvenor.homeui.follow2.FollowRepository
import tv.lorvenor.ktv.KtvRoomActivity
import tv.lorvenor.ktv.KtvRoomHolder
import tv.lorvenor.ktv.event.SpeakerStartEvent
import tv.lorvenor.ktv.event.SpeakerStopEvent
import tv.lorvenor.ktv.report.KtvEventReporter
import tv.lorvenor.ktv.span.RoundedTagSpan
import tv.lorvenor.ktv.ui.audiencearea.MusicAnimView
import tv.lorvenor.ktv.viewmodel.BottomAreaViewModel
import tv.lorvenor.ktv.viewmodel.MVControllerViewModel
import tv.lorvenor.ktv.viewmodel.songselection.SongSelectionViewModel
import tv.lorvenor.main.R
import tv.lorvenor.main.kpi.IAppflyerEventReporter
import tv.lorvenor.main.kpi.INavigator
import tv.lorvenor.main.service.RequestedSongChangedEvent
import tv.lorvenor.main.service.RequestedSongChangedRespData
import tv.lorvenor.roomchat.api.roomchatevent.LongPairEvent
import tv.lorvenor.roomchat.api.roomchatevent.SecondLongEvent

/**
 * 顶部区域 分为两栏，
 * 第一栏显示主持人信息，歌单入口，调音按钮
 * 第二栏轮流显示当前歌曲和下一首歌曲
 */
class TopAreaFragment : BaseKtvRoomFragment() {
    /**
     * Callback for the tuning button. The owner sets it with setListener, and onDestroy clears it;
     * taps before setListener or after onDestroy do nothing.
     */
    interface Listener {
        fun onTuningClicked()
    }

    private var listener: Listener? = null

    companion object {
        const val TAG = "TopAreaFragment"
    }

    /**
     * MV 控制器 view model
     */
    private var mvControllerViewModel: MVControllerViewModel? = null

    /**
     * 底部区域 view model
     */
    private var bottomAreaViewModel: BottomAreaViewModel? = null

    /**
     * 歌曲选择 view model
     */
    private var songSelectionViewModel: SongSelectionViewModel? = null

    /**
     * 唱歌圈icon 旋转动画
     */
    private var avatarAnimator: ObjectAnimator? = null

    /**
     * 是否正在播放音乐
     */
    private var isMusicPlaying = false;

    /**
     * Tick counter for the song rotation: an even value shows the current song and an odd value
     * shows the next one, so ticks 0, 1, 2 show current, next, current.
     */
    private var tempIndex: Int = 0
    /**
     * Only refreshSongInfo writes these three texts; the runnable reads them. styledSongName is
     * used when singMode is 1 and songNameText otherwise.
     */
    var styledSongName: SpannableString? = null
        private set
    var songNameText: String = ""
        private set
    var nextSongText: String = ""
        private set

    /**
     * The handler is bound to the main looper, so the runnable can touch views from the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    // 每隔 4 秒在当前歌曲与下一首歌曲之间轮换显示
    private val runnable = object : Runnable {
        override fun run() {
            try {
                // Reposting before the work means a throw in the body, which the catch swallows,
                // never stops the 4-second rotation. Only removing the callbacks, in onDestroyView
                // or onDestroy, ends it.
                handler.postDelayed(this, 4000)
                KLog.info("runnable", "temp i is: $tempIndex")
                // The post-increment tests the old value. With tempIndex at 3, 3 % 2 is 1, so the
                // next song is shown and tempIndex becomes 4.
                if (tempIndex++ % 2 == 0) {
                    if (bottomAreaViewModel?.singMode?.value == 1) {
                        view!!.findViewById<TextView>(R.id.room_info_two_songs).text = styledSongName
                    } else {
                        view!!.findViewById<TextView>(R.id.room_info_two_songs).text = songNameText
                    }
                } else {
                    view!!.findViewById<TextView>(R.id.room_info_two_songs).text = nextSongText
                }
                // The three durations passed here add up to 4000, which matches the repost delay
                // above.
                bottomAreaViewModel?.showWithFadeAnimation(view!!.findViewById<TextView>(R.id.room_info_two_songs), 500, 3000, 500, null)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * attachToRoot is false, so container only supplies layout params and the fragment system adds
     * the view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ktvroom_toparea, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs first so the view model fields are set before initialize calls
        // refreshSongInfo.
        observeViewModels()
        initialize()
    }

    private fun initialize() {
        setupClickListeners()
        KtvRoomHolder.getRoom()?.let {
            if (it.isSongLoaded()) {
                refreshSongInfo()
                // The rotation starts here if a song is already loaded when the view is created;
                // otherwise the song list observer starts it.
                startSongRotation()
            }
        }
    }

    /**
     * Removing pending callbacks first keeps a single rotation chain no matter how often this is
     * called. Posting with no delay shows new text at once instead of after up to 4 seconds.
     */
    private fun startSongRotation() {
        handler.removeCallbacks(runnable)
        handler.post(runnable)
    }

    private fun setupClickListeners() {
        view!!.findViewById<CircleImageView>(R.id.host_avatar).apply {
            setOnClickListener {
                // If no navigator service is registered, the tap does nothing.
                ServiceLocator.getService(INavigator::class.java)?.let { navigator ->
                    navigator.navigatePersonalMaterialDialogFragment(fragmentManager!!,
                            KtvRoomHolder.getRoom()?.getSingerUid())
                }
            }
        }

        view!!.findViewById<TextView>(R.id.selectedSongsEntrance).apply {
            setOnClickListener {
                // The flag is set on the room view model; whatever observes it reacts to the
                // change.
                getRoomViewModel()?.openMvChosenFlag?.value = true
                KtvEventReporter.reportEvent0118()
            }
        }

        view!!.findViewById<ImageView>(R.id.top_tuning).apply {
            setOnClickListener {
                listener?.onTuningClicked()
                KtvEventReporter.reportEvent0119()
            }
        }
    }

    /**
     * 更新房主信息 主持人头像 昵称 关注与否
     */
    private fun refreshHostInfo() {
        // With no room the uid falls back to 0, and the host's avatar is reset to the default
        // portrait below.
        val singerUid = KtvRoomHolder.getRoom()?.getSingerUid() ?: 0L
        val hostInfo = KtvRoomHolder.getRoom()?.getUserInfo2(singerUid)
        if (hostInfo != null) {
            // The image service is required (!!). A null avatar URL is passed as an empty string,
            // with the default portrait as placeholder.
            ServiceLocator.getService(IImageService::class.java)!!.loadUrl(hostInfo.avatarUrl
                    ?: "", view!!.findViewById(R.id.host_avatar), R.drawable.default_portrait)
            view!!.findViewById<TextView>(R.id.host_name).text = hostInfo.nickName
        } else {
            view!!.findViewById<CircleImageView>(R.id.host_avatar).setImageResource(R.drawable.default_portrait)
        }

        /**
         * 关注 ui
         */
        view!!.findViewById<TextView>(R.id.host_follow).setOnClickListener {
            // The button stays disabled until the request succeeds, fails, or is rejected by the
            // connection check, so repeated taps cannot stack requests.
            view!!.findViewById<TextView>(R.id.host_follow).isEnabled = false
            KtvEventReporter.reportFollowStatus(hostInfo?.uid ?: 0L, "1", "1")
            val room = KtvRoomHolder.getRoom()
            // Following needs a room that reports isConnected. Otherwise a toast is shown and the
            // button is enabled again.
            if (room != null && room.isConnected()) {
                // A missing host uid or room uid is sent as -1.
                FollowRepository.follow(
                        hostInfo?.uid ?: -1L,
                        1,
                        KtvRoomHolder.getRoom()?.getRoomUid() ?: -1L, AuthManager.getAppToken(""))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ it ->
                            view!!.findViewById<TextView>(R.id.host_follow).isEnabled = true
                            // Code 0 means success: the button shrinks and fades out, the follow
                            // status is fetched again, and a LongPairEvent of (current user,
                            // singer) is posted. That event type is also one the binder routes to
                            // onKrFollowSingerSuccess.
                            if (it.code == 0) {
                                KLog.info(TAG, "Follow success, message is ${it.message}")
                                view!!.findViewById<TextView>(R.id.host_follow).visibility = View.INVISIBLE
                                view!!.findViewById<TextView>(R.id.host_follow).startAnimation(createScaleFadeAnimation(1F, 0F))
                                bottomAreaViewModel?.fetchFollowAndGiftStatus(hostInfo?.uid ?: -1L)
                                EventBus.post(LongPairEvent(AccountManager.getUserId(), KtvRoomHolder.getRoom()?.getSingerUid() ?: 0L))
                            } else {
                                KLog.info(TAG, "Follow failed, message is ${it.message}, code is ${it.code}")
                            }
                        }, { throwable ->
                            view!!.findViewById<TextView>(R.id.host_follow).isEnabled = true
                            KLog.info(TAG, "NetWork error, ${throwable}")
                        }).let {
                            // Collected so that onDestroy disposes any request still in flight.
                            disposables.add(it)
                        }
            } else {
                view!!.findViewById<TextView>(R.id.host_follow).isEnabled = true
                ToastUtils.show(R.string.network_disconnected)
            }
        }

        // 獲取關注狀態
        FollowRepository.getFollowRelationShip(AccountManager.getUserId(), hostInfo?.uid
                ?: -1L).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // For a user who is not the current singer, the state is mapped onto
                    // micEnabled: 0 and 2 give false, and 1 and 3 give true. The micEnabled
                    // observer then hides the follow button when the value is true, so state 1
                    // leaves the button invisible. Other states are only logged.
                    if ((it.code == 0 && !(KtvRoomHolder.getRoom()?.isCurrentSinger(AccountManager.getUserId())!!))) {
                        KLog.info(TAG, "followStateWithUser: ${it.code},${it.data.state}")
                        when (it.data.state) {
                            0 -> {
                                bottomAreaViewModel?.micEnabled?.value = false
                            }

                            1 -> {
                                bottomAreaViewModel?.micEnabled?.value = true
                            }

                            2 -> {
                                bottomAreaViewModel?.micEnabled?.value = false
                            }

                            3 -> {
                                bottomAreaViewModel?.micEnabled?.value = true
                            }

                            else -> {
                                KLog.info(TAG, "followState error: ${it.data.state}")
                            }
                        }
                        // Returning here keeps the non-singer case out of the singer branch below.
                        return@subscribe
                    }
                    // When the current user is the current singer, the button is hidden without changing
                    // micEnabled.
                    if (it.code == 0) {
                        if (KtvRoomHolder.getRoom()?.isCurrentSinger(AccountManager.getUserId())!!) view!!.findViewById<TextView>(R.id.host_follow).visibility = View.INVISIBLE
                    }
                }, {
                    KLog.info(TAG, "followState error: $it")
                })
                .let {
                    disposables.add(it)
                }
    }

    /**
     * 唱歌圈icon 旋转动画
     */
    private fun updateAvatarAnimation(hostId: Long) {
        // Rotation applies only when isCurrentSinger(hostId) is true. It runs while music plays, pauses
        // when it stops, and is torn down otherwise.
        if (KtvRoomHolder.getRoom()?.isCurrentSinger(hostId) == true) {
            if (isMusicPlaying) {
                if (avatarAnimator == null) {
                    startAvatarRotation()
                } else {
                    resumeAvatarRotation()
                }
            } else {
                if (avatarAnimator != null) {
                    if (avatarAnimator!!.isRunning) {
                        pauseAvatarRotation()
                    }
                }
            }
        } else {
            stopAvatarRotation()
        }
    }

    /**
     * end() jumps the animator to its final value. Clearing the field afterwards makes the next
     * playing update build a fresh animator through startAvatarRotation.
     */
    private fun stopAvatarRotation() {
        avatarAnimator?.end()
        avatarAnimator = null
        view?.findViewById<MusicAnimView>(R.id.mMusicAnimView)?.releaseAnimatorSet()
    }

    /**
     * On API 19 and above the animator pauses in place. Below that it is cancelled but kept, so
     * resumeAvatarRotation's start() begins again at 0 degrees.
     */
    private fun pauseAvatarRotation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            avatarAnimator?.pause()
        } else {
            avatarAnimator?.cancel()
        }
        view!!.findViewById<MusicAnimView>(R.id.mMusicAnimView).pauseAnimation()
    }

    private fun resumeAvatarRotation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            avatarAnimator?.resume()
        } else {
            avatarAnimator?.start()
        }
        view!!.findViewById<MusicAnimView>(R.id.mMusicAnimView).startAnimation()
    }

    /**
     * Property "Rotation" is resolved to the view's setRotation. Each 360-degree turn takes 10000
     * ms, which is 36 degrees per second, and it repeats without end.
     */
    private fun startAvatarRotation() {
        avatarAnimator = ObjectAnimator.ofFloat(view!!.findViewById<CircleImageView>(R.id.host_avatar),
                "Rotation", 0f, 360f).apply {
            duration = 10000 // 10秒转一圈
            repeatCount = ObjectAnimator.INFINITE
            interpolator = LinearInterpolator()
            start()
        }
        view!!.findViewById<MusicAnimView>(R.id.mMusicAnimView).startAnimation()

    }

    /**
     * The scale always runs from full size to zero around the view's centre; only the alpha range
     * comes from the arguments. Both parts last 500 ms and share the set's interpolator. Every
     * caller here passes 1 to 0.
     */
    private fun createScaleFadeAnimation(fromAlpha: Float, toAlpha: Float): AnimationSet {
        val result = AnimationSet(true)
        val scaleAnimation = ScaleAnimation(1F, 0F, 1F, 0F, // 中心点缩放
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F).apply {
            duration = 500
        }
        val alphaAnimation = AlphaAnimation(fromAlpha, toAlpha).apply {
            duration = 500
        }
        result.addAnimation(scaleAnimation)
        result.addAnimation(alphaAnimation)
        return result
    }

    /**
     * Index 0 of the requested list is the current song and index 1 is the next. A null page or
     * null data leaves all three texts unchanged.
     */
    private fun refreshSongInfo() {
        val init = getString(R.string.top_sing_source)
        val requestedSongsDataPage = songSelectionViewModel?.requestedSongsDataPage?.value
        if (requestedSongsDataPage != null) {
            val songList = requestedSongsDataPage.data
            if (songList != null) {
                KLog.debug(TAG, "mSingMode ${bottomAreaViewModel?.singMode?.value}, mRequestedSongsDataPage change $songList")
                view!!.findViewById<TextView>(R.id.room_info_two_songs).visibility = View.VISIBLE
                if (songList.size > 0) {
                    if (bottomAreaViewModel?.singMode?.value == 1) {
                        // The span covers the first init.length characters, so only the prefix
                        // gets the rounded tag and the song name stays plain.
                        styledSongName = SpannableString("$init" + songList[0].mv.songName)
                        val background = Color.parseColor("#77FFFFFF")
                        val textColor = Color.parseColor("#77FFFFFF")
                        val roundedTagSpan = RoundedTagSpan(background, textColor,
                                1, 8f, 10f)
                        styledSongName?.setSpan(roundedTagSpan, "".length, "".length + init.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    } else {
                        // Only one of styledSongName or songNameText is updated per call; the
                        // other keeps its old value. The runnable picks between them by singMode
                        // each time it shows the text.
                        songNameText = "" + (songList[0].mv.songName)
                    }
                }
                // Elvis binds tighter than >=, so this reads (size ?: 0) >= 2. A one-song list
                // gives the no-next-song text. Two or more give "Next: " plus the second song's
                // name and its requester's nickname, which is empty when the audience lookup finds
                // nobody.
                if (songList?.size ?: 0 >= 2) {
                    val uid = songList?.get(1)?.uid
                    val audience = KtvRoomHolder.getRoom()?.getAudience2(uid!!)
                    val nickname = audience?.userInfo?.nickName
                    nextSongText = "Next: " + songList?.get(1)?.mv?.songName + " - " + (nickname ?: "")
                } else {
                    nextSongText = getString(R.string.sing_no_next_song)
                }
            }
        }
    }

    /**
     * Both checks run independently: the button is hidden when the followed uid is the room's
     * singer, and the "follow" report is sent when the follower is the current user.
     */
    @RuntimeMethodAnnotation
    fun onKrFollowSingerSuccess(e: LongPairEvent) {
        KLog.debug(TAG, "onKrFollowSingerSuccess event: $e")
        val followSingerId = e.second
        // The event applies only when its second value equals getSingerUid(), the same value passed
        // to updateAvatarAnimation as hostId.
        if (followSingerId == KtvRoomHolder.getRoom()?.getSingerUid()) {
            view?.findViewById<TextView>(R.id.host_follow)?.visibility = View.INVISIBLE
            view?.findViewById<TextView>(R.id.host_follow)?.startAnimation(createScaleFadeAnimation(1F, 0F))
        }
        if (e.first == AccountManager.getUserId()) {
            ServiceLocator.getService(IAppflyerEventReporter::class.java)?.reportEvent("follow")
        }
    }

    /**
     * When the unfollowed uid is the room's singer, the follow button is shown again with no
     * animation.
     */
    @RuntimeMethodAnnotation
    fun onKrUnfollowSingerSuccess(e: SecondLongEvent) {
        KLog.debug(TAG, "onKrUnfollowSingerSuccess event: $e")
        val followSingerId = e.second
        if (followSingerId == KtvRoomHolder.getRoom()?.getSingerUid()) {
            view?.findViewById<TextView>(R.id.host_follow)?.visibility = View.VISIBLE
        }
    }

    /**
     * Requests a fresh song list for the room's uid, or -1 when there is no room.
     */
    @RuntimeMethodAnnotation
    fun onRequestedSongChanged(e: RequestedSongChangedEvent) {
        KLog.debug(TAG, "onRequestedSongChanged ${e.data as RequestedSongChangedRespData}")
        bottomAreaViewModel?.fetchRequestedSongs((KtvRoomHolder.getRoom()?.getRoomUid()
                ?: -1L))
    }

    /**
     * Speaker events drive only the music animation view. Avatar rotation follows isSinging
     * through updateAvatarAnimation instead.
     */
    @RuntimeMethodAnnotation
    fun onSpeakStart(e: SpeakerStartEvent) {
        KtvRoomHolder.getRoom()?.let {
            if (it.isCurrentSinger(e.uid)) {
                view?.findViewById<MusicAnimView>(R.id.mMusicAnimView)?.startAnimation()
            }
        }
    }

    @RuntimeMethodAnnotation
    fun onSpeakStop(e: SpeakerStopEvent) {
        KtvRoomHolder.getRoom()?.let {
            if (it.isCurrentSinger(e.uid)) {
                view?.findViewById<MusicAnimView>(R.id.mMusicAnimView)?.stopAnimation()
            }
        }
    }

    private fun observeViewModels() {
        // The view models are scoped to the activity, so other fragments of the same activity
        // share these instances and their LiveData values. The observers are tied to this
        // fragment's lifecycle.
        activity!!.let {
            mvControllerViewModel = ViewModelProviders.of(it).get(MVControllerViewModel::class.java).apply {
                isSinging.observe(this@TopAreaFragment, Observer {
                    // A null value counts as not playing. Each switch to playing reloads the
                    // host's info, which sets the follow click listener again and starts a new
                    // follow-state request.
                    isMusicPlaying = it ?: false
                    if (!isMusicPlaying) {
                        view!!.findViewById<MusicAnimView>(R.id.mMusicAnimView).stopAnimation()
                    } else {
                        refreshHostInfo()
                    }
                    KtvRoomHolder.getRoom()?.getSingerUid()?.let { hostId ->
                        updateAvatarAnimation(hostId)
                    }
                })

                stageLiveData.observe(this@TopAreaFragment, Observer {
                    // Only stage value 2 acts here: it shows this fragment, committing even after
                    // state is saved. Other values leave visibility as it is.
                    if (it == 2) {
                        requireFragmentManager().beginTransaction().show(this@TopAreaFragment).commitAllowingStateLoss()
                    }
                })
            }

            bottomAreaViewModel = ViewModelProviders.of(it).get(BottomAreaViewModel::class.java).apply {
                // The new texts appear on the runnable's next tick; the rotation is not restarted
                // here.
                singMode.observe(this@TopAreaFragment, Observer {
                    KLog.debug(TAG, "it.mSingMode.observe change $it")
                    refreshSongInfo()
                })
                micEnabled.observe(this@TopAreaFragment, Observer {
                    // True hides the follow button; false or null shows it.
                    view!!.findViewById<TextView>(R.id.host_follow).visibility = if (it == true) View.INVISIBLE else View.VISIBLE
                })
                currentSingerLive.observe(this@TopAreaFragment, Observer {
                    if (it == true) {
                        view!!.findViewById<ImageView>(R.id.top_tuning).visibility = View.VISIBLE
                    } else {
                        view!!.findViewById<ImageView>(R.id.top_tuning).visibility = View.GONE
                    }
                })
            }

            songSelectionViewModel = ViewModelProviders.of(it).get(SongSelectionViewModel::class.java).apply {
                // A non-empty list refreshes the texts and restarts the rotation. An empty list
                // still sets the count, shown as "0", but leaves the old texts and rotation alone.
                requestedSongsDataPage.observe(this@TopAreaFragment, Observer {
                    it?.data?.let {
                        KLog.debug(TAG, "mRequestedSongsDataPage change")
                        if (it.size > 0) {
                            refreshSongInfo()
                            startSongRotation()
                        }
                        view!!.findViewById<TextView>(R.id.selectedSongsEntrance).text = it.size.toString()
                    }
                })
            }
        }
    }

    /**
     * Stops the rotation before the view goes away, since the runnable dereferences view with !!.
     */
    override fun onDestroyView() {
        handler.removeCallbacks(runnable)
        super.onDestroyView()
    }

    /**
     * removeCallbacksAndMessages(null) clears everything queued on this handler. After dispose,
     * the CompositeDisposable disposes anything added later at once, so requests that finish
     * afterwards are dropped.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
        stopAvatarRotation()
        disposables.dispose()
        listener = null
    }

    /**
     * Property initialisers run at construction, so this is ready before any method above uses it,
     * even though it is declared last.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Replaces any earlier listener; only one is kept.
     */
    fun setListener(listener: Listener) {
        this.listener = listener
    }

}
