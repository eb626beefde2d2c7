/*
 * Runs the bottom bar of a KTV room: the text-input entry, room sharing, the gift and shortcut
 * views, and a mic toggle. The toggle calls SeatRepository to open or close the mic on an IO
 * thread and applies the reply on the main thread. State comes from two activity-scoped view
 * models. SeatRequestViewModel's micState and firstOnMic and BottomAreaViewModel's stayTimer and
 * currentSingerLive drive the observers that show or hide the mic button, the pulsing introduction
 * circle and two popups. Speaker start and stop events for the current user start and stop the
 * wave animation. onDestroyView releases the bound views, cancels the pending tip retry and
 * disposes the open Rx subscriptions.
 */
package tv.lorvenor.ktv.ui

import tv.athena.util.view.requireView
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.TextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import tv.athena.annotations.RuntimeMethodAnnotation
import tv.athena.auth.api.AccountManager
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.athena.share.ui.api.IShareView
import tv.athena.share.ui.api.ShareRequest
import tv.athena.util.ActivityHelper
import tv.athena.util.taskexecutor.TaskExecutor
import tv.athena.util.taskexecutor.TaskHandle
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.ktv.api.SeatRepository
import tv.lorvenor.ktv.event.SpeakerStartEvent
import tv.lorvenor.ktv.event.SpeakerStopEvent
import tv.lorvenor.ktv.KtvRoomHolder
import tv.lorvenor.ktv.report.KtvEventReporter
import tv.lorvenor.ktv.ui.audiencearea.CircleWaveView
import tv.lorvenor.ktv.ui.gift.GiftView
import tv.lorvenor.ktv.ui.shortcut.ShortCutView
import tv.lorvenor.ktv.ui.view.FirstOnMicIntroductionPopupMenu
import tv.lorvenor.ktv.viewmodel.BottomAreaViewModel
import tv.lorvenor.ktv.viewmodel.SeatRequestViewModel
import tv.lorvenor.main.R
import tv.lorvenor.main.kpi.IAppflyerEventReporter
import tv.lorvenor.main.kpi.INavigator

class BottomAreaFragment : BaseKtvRoomFragment() {

    /**
     * Activity-scoped, so it is shared with any other fragment of the same activity. It is null
     * until observeViewModels runs from onViewCreated.
     */
    var bottomAreaViewModel: BottomAreaViewModel? = null
        private set

    var seatRequestViewModel: SeatRequestViewModel? = null
        private set

    private var inputFragment: InputFragment? = null

    /**
     * Mirrors whether the current user's mic is open, and picks close or open when the mic button
     * is tapped. refreshMicStatus sets it from the room, and the mic callbacks change it only on a
     * reply with code 0.
     */
    var micOpen = false
    /**
     * Popup for the first-on-mic and share guides. It is created lazily, reused, and its dismissal
     * resets firstOnMic.
     */
    private var micStatusTips: FirstOnMicIntroductionPopupMenu? = null
    /**
     * Separate popup for the close-mic guide, so it can be shown and dismissed apart from
     * micStatusTips.
     */
    private var popupTips: FirstOnMicIntroductionPopupMenu? = null
    /**
     * Pending retry from showTipsDelayed. Each new call and onDestroyView cancel it, so at most
     * one retry chain is live.
     */
    private var tipsTask: TaskHandle? = null

    /**
     * Anchor for the close-mic guide, captured once in onCreateView. showCloseMicGuide
     * dereferences it with !!.
     */
    private var stubView: View? = null

    /**
     * Holds the open and close mic subscriptions. Clearing it in onDestroyView disposes requests
     * still in flight.
     */
    private val disposables = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        val contentView = inflater.inflate(
            R.layout.fragment_ktvroom_bottomarea, container, false)
        stubView = contentView.findViewById(R.id.stub)
        return contentView
    }

    /**
     * 1.初始化ViewModel
     * 2.初始化各种输入按钮
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews first hides the mic views. observeViewModels then sets their visibility from
        // micState, so this order decides the final state.
        initViews()
        observeViewModels()
        ActivityHelper.setupInputView(
            requireActivity(), requireView().findViewById(R.id.bottom_input_tv))
    }

    override fun onDestroyView() {
        // Releases the gift and shortcut views bound to this fragment at the end of initViews.
        requireView().findViewById<GiftView>(R.id.bottom_gift)
            .release()
        requireView().findViewById<ShortCutView>(R.id.shortcut)
            .release()
        tipsTask?.cancel()
        // clear() disposes the subscriptions but leaves the container usable for a later view.
        disposables.clear()
        super.onDestroyView()
    }

    private fun initViews() {
        inputFragment = InputFragment()
        // 初始化时麦位文案及背景都不显示
        listOf(
            requireView().findViewById<ImageView>(R.id.bottom_mic_status),
            requireView().findViewById<ImageView>(R.id.introductionCircle),
            requireView().findViewById<CircleWaveView>(R.id.waveView)
        ).forEach { it.visibility = View.GONE }

        // fragmentManager!! throws if the fragment is not attached when the tap arrives.
        requireView().findViewById<TextView>(R.id.bottom_input_tv).setOnClickListener {
            val navigator = ServiceLocator.getService(INavigator::class.java)
            navigator?.navigateInputFragmen(fragmentManager!!, null)
        }

        requireView().findViewById<ImageView>(R.id.invite_iv).setOnClickListener {
            val shareRequest = ShareRequest()
            val title = getString(R.string.Karaoke_share_text)
            shareRequest.title =
                String.format(title, AccountManager.getAccount().name)
            shareRequest.url = KtvRoomHolder.getRoom()?.shareUrl + "?uid=" + AccountManager.getUserId() +
                    "&key=" + KtvRoomHolder.getRoom()?.roomNo
            val shareDialog = ServiceLocator.getService(IShareView::class.java)
            // When no room is held, 0L is passed as the room uid.
            shareDialog?.showShareDialog(requireActivity(), shareRequest,
                KtvRoomHolder.getRoom()?.roomUid ?: 0L)

            // Both reports fire when the share button is tapped, whatever the user then does in
            // the dialog.
            KtvEventReporter.reportSourceEvent("2")
            ServiceLocator.getService(IAppflyerEventReporter::class.java)?.reportEvent("share_room")
        }

        // Syncs micOpen and the button's selected state with the room before the click listener
        // can read micOpen.
        refreshMicStatus()

        requireView().findViewById<ImageView>(R.id.bottom_mic_status).setOnClickListener {
            // Runs whenever the guide popup has ever been created, showing or not. Writing false
            // to firstOnMic also makes the firstOnMic observer hide the circle.
            micStatusTips?.run {
                dismiss()
                requireView().findViewById<ImageView>(R.id.introductionCircle).clearAnimation()
                requireView().findViewById<ImageView>(R.id.introductionCircle).visibility = View.GONE
                seatRequestViewModel?.firstOnMic?.value = false
            }

            if (micOpen) {
                KLog.i("BottomAreaFragment", "closeMic ${KtvRoomHolder.getRoom()?.roomUid}")
                requireView().findViewById<ImageView>(R.id.bottom_mic_status).run {
                    // The button stays unclickable until the success or error callback turns it
                    // back on, so a second tap cannot send another request.
                    isClickable = false
                    val disposable = SeatRepository.closeMic(KtvRoomHolder.getRoom()?.roomUid ?: 0L)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            {
                                // A non-zero code is only logged. micOpen, the selected state and
                                // the wave stay unchanged.
                                if (it.code != 0) {
                                    KLog.e("BottomAreaFragment", "closeMic Error，code=${it.code},message=${it.message}")
                                } else {
                                    KLog.i("BottomAreaFragment", "closeMic ${KtvRoomHolder.getRoom()?.roomUid} success")
                                    // The view is read as nullable because the callback may run
                                    // after the fragment's view is gone.
                                    view?.findViewById<ImageView>(R.id.bottom_mic_status)?.isSelected = false
                                    micOpen = false
                                    view?.findViewById<CircleWaveView>(R.id.waveView)?.stopWave()
                                }
                                view?.findViewById<ImageView>(R.id.bottom_mic_status)?.isClickable = true
                            },
                            {
                                view?.findViewById<ImageView>(R.id.bottom_mic_status)?.isClickable = true
                                KLog.e("BottomAreaFragment", "KtvRoom closeMic exception message:${it.message},cause:${it.cause}", it)
                            })
                    disposables.add(disposable)
                }

                // key2 is "1" for a room of type 1 and "2" otherwise. key3 is "0" for close and
                // "1" for open.
                HiidoReporter.reportEvent(
                    "7016",
                    "0088",
                    mapOf(
                        "key1" to KtvRoomHolder.getRoom()?.roomUid.toString(),
                        "key2" to if (KtvRoomHolder.getRoom()?.roomType == 1) "1" else "2",
                        "key3" to "0"
                    )
                )

            } else {
                // Mirrors the close branch: the request result sets the selected state and
                // micOpen, and the report below is sent on tap, before any reply.
                KLog.i("BottomAreaFragment", "openMic ${KtvRoomHolder.getRoom()?.roomUid}")
                requireView().findViewById<ImageView>(R.id.bottom_mic_status).run {
                    isClickable = false
                    val disposable = SeatRepository.openMic(KtvRoomHolder.getRoom()?.roomUid ?: 0L)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            {
                                if (it.code != 0) {
                                    KLog.e("BottomAreaFragment", "openMic Error，code=${it.code},message=${it.message}")
                                } else {
                                    KLog.i("BottomAreaFragment", "openMic success")
                                    view?.findViewById<ImageView>(R.id.bottom_mic_status)?.isSelected = true
                                    micOpen = true
                                    // 添加第一次开启麦克风波动动图
                                    val room = KtvRoomHolder.getRoom()
                                    // The wave starts only if the room reports the user speaking
                                    // and firstOnMic is exactly false. A null value keeps it off
                                    // here.
                                    if (room?.isSpeaking(AccountManager.getUserId()) == true) {
                                        if (seatRequestViewModel?.firstOnMic?.value == false) {
                                            view?.findViewById<CircleWaveView>(R.id.waveView)?.startWave()
                                        }
                                    }
                                }
                                view?.findViewById<ImageView>(R.id.bottom_mic_status)?.isClickable = true
                            },
                            {
                                view?.findViewById<ImageView>(R.id.bottom_mic_status)?.isClickable = true
                                KLog.e("BottomAreaFragment", "KtvRoom openMic exception message:${it.message},cause:${it.cause}", it)
                            })
                    disposables.add(disposable)
                }

                // Same event as in the close branch, with key3 "1".
                HiidoReporter.reportEvent(
                    "7016",
                    "0088",
                    mapOf(
                        "key1" to KtvRoomHolder.getRoom()?.roomUid.toString(),
                        "key2" to if (KtvRoomHolder.getRoom()?.roomType == 1) "1" else "2",
                        "key3" to "1"
                    )
                )
            }
        }

        // Both bindings are undone by release() in onDestroyView.
        requireView().findViewById<GiftView>(R.id.bottom_gift).bindFragment(this)
        requireView().findViewById<ShortCutView>(R.id.shortcut).bindTo(this)
    }

    private fun refreshMicStatus() {
        // A missing room gives null, which falls to the closed branch below.
        val currentMicOpen = KtvRoomHolder.getRoom()?.isMicOpen(AccountManager.getUserId())
        KLog.i("BottomAreaFragment", "currentMicOpen is: $currentMicOpen")

        requireView().findViewById<ImageView>(R.id.bottom_mic_status).run {
            if (currentMicOpen == true) {
                micOpen = true
                isSelected = true
            } else {
                micOpen = false
                isSelected = false
            }
        }
    }

    private fun observeViewModels() {
        // Both providers use the activity, so these instances outlive the fragment's view.
        seatRequestViewModel = ViewModelProviders.of(requireActivity())
            .get(SeatRequestViewModel::class.java)
        bottomAreaViewModel = ViewModelProviders.of(requireActivity())
            .get(BottomAreaViewModel::class.java).apply {
                stayTimer.observe(this@BottomAreaFragment, Observer {
                    //房间停留计时弹出分享弹窗
                    if (it != null && it == 60) {
                        // Shows the share guide once stayTimer emits exactly 60. If popupTips is
                        // null, the check short-circuits before the !!.
                        if(popupTips==null || popupTips?.isShowing?.not()!!) {
                            showMicStatusTips(requireView().findViewById(R.id.invite_iv), getString(R.string.share_guide))
                        }
                    }
                })

                // When nobody is singing live and the user's mic is open, show the close-mic guide.
                // When someone goes live, drop the popup tips.
                currentSingerLive.observe(this@BottomAreaFragment, Observer {
                    // Requires currentSingerLive to be exactly false, and skips if the guide popup
                    // is already up.
                    if ((micStatusTips?.isShowing != true) && (it == false)) {
                        val room = KtvRoomHolder.getRoom()
                        if (room?.isMicOpen(AccountManager.getUserId()) == true) {
                            showCloseMicGuide()
                        }
                    }
                    // A singer going live drops the close-mic popup.
                    if(popupTips?.isShowing==true && it==true){
                        dismissPopupTips()
                    }
                })
            }

        seatRequestViewModel?.run {
            // Each mic-state change updates the mic views first. It then re-checks the close-mic
            // guide, and hides the popup tips once the user's mic is no longer open.
            micState.observe(this@BottomAreaFragment, Observer {
                // Updates visibility and micOpen first, so the checks below see the new state.
                updateMicStatus(it)

                // Same close-mic check as the currentSingerLive observer, run here because a mic
                // change can also make it apply.
                if ((micStatusTips?.isShowing != true) && (bottomAreaViewModel?.currentSingerLive?.value == false)) {
                    val room = KtvRoomHolder.getRoom()
                    if (room?.isMicOpen(AccountManager.getUserId()) == true) {
                        showCloseMicGuide()
                    }
                }
                if(popupTips?.isShowing==true){
                    val room= KtvRoomHolder.getRoom()
                    // Requires an explicit false. With no room the result is null, and the popup
                    // stays.
                    if(room?.isMicOpen(AccountManager.getUserId())==false){
                        dismissPopupTips()
                    }
                }
            })

            firstOnMic.observe(this@BottomAreaFragment, Observer {
                // Both the popup and the pulsing circle are shown, unless a guide is already
                // showing.
                if (it == true && micStatusTips?.isShowing != true) {
                    val room = KtvRoomHolder.getRoom()
                    // For the room owner the guide is posted 50 ms later on the current thread's
                    // looper. Other users get it at once.
                    if (room != null &&
                        room.ownerInfo != null &&
                        room.ownerInfo?.uid == AccountManager.getUserId()
                    ) {
                        Handler().postDelayed(
                            {
                                showMicStatusTips(
                                    requireView().findViewById(R.id.stub),
                                    getString(R.string.room_first_onmic_guide))
                            }, 50)
                    } else {
                        showMicStatusTips(requireView().findViewById(R.id.stub), getString(R.string.room_first_onmic_guide))
                    }
                    requireView().findViewById<ImageView>(R.id.introductionCircle).run {
                        visibility = View.VISIBLE
                        val scaleAnimation = createPulseAnimation()
                        setAnimation(scaleAnimation)
                    }
                } else {
                    // Any other value, false or null, hides the circle and stops its pulse.
                    requireView().findViewById<ImageView>(R.id.introductionCircle).clearAnimation()
                    requireView().findViewById<ImageView>(R.id.introductionCircle).run {
                        visibility = View.GONE
                    }
                }
            })
        }

        // Applies the current micState right away. LiveData delivers to the observer only once the
        // fragment is started, which is after onViewCreated.
        updateMicStatus(seatRequestViewModel?.micState?.value)
    }

    private fun showCloseMicGuide() {
        // The close-mic guide needs all four: the user is on mic, has the mic open, and another user
        // (non-zero playerUid, not self) is the player.
        if (seatRequestViewModel?.micState?.value == SeatRequestViewModel.MIC_ON &&
            KtvRoomHolder.getRoom()?.isMicOpen(AccountManager.getUserId()) == true &&
            KtvRoomHolder.getRoom()?.singerUid != 0L &&
            KtvRoomHolder.getRoom()?.singerUid != AccountManager.getUserId()) {
            // Relies on onCreateView having set stubView. It allows two retries for the anchor to
            // get a position.
            stubView!!.let {
                showTipsDelayed(it, getString(R.string.sing_close_mic_guide), 2)
            }
        }
    }

    /**
     * 延迟显示提示
     * @param stubView 锚点
     * @param message 提示文案
     * @param maxRetryCount 最大重试数
     */
    private fun showTipsDelayed(stubView: View, message: String, maxRetryCount: Int) {
        // An x of 0 or less in the window is taken to mean the anchor is not placed yet. The
        // method then retries after 50 ms until the budget runs out. With maxRetryCount 2 and x
        // staying 0, it checks three times (2, 1, 0) and then logs and gives up.
        val location = IntArray(2)
        stubView.getLocationInWindow(location)
        // Cancels the earlier chain so that a new call restarts the retry budget instead of
        // running alongside it.
        if (tipsTask != null) {
            tipsTask?.cancel()
        }
        if (location[0] <= 0) {
            if (maxRetryCount > 0) {
                KLog.i("BottomAreaFragment", "Delay show Tips $maxRetryCount  Show Tips:$message")
                // The chain schedules the next attempt with delay(50) and one fewer retry.
                tipsTask = TaskExecutor.execute { }
                    .then { showTipsDelayed(stubView, message, maxRetryCount - 1) }
                    .delay(50)
            } else {
                KLog.i("BottomAreaFragment", "Retry Too much,Skip Location X = 0 Show Tips:$message")
            }
        } else {
            showPopupTips(stubView, message)
        }
    }

    private fun showPopupTips(view: View, message: String) {
        // Created once and reused. The check below keeps a showing popup from being re-anchored or
        // re-texted.
        if (popupTips == null) {
            popupTips = FirstOnMicIntroductionPopupMenu(requireContext())
        }
        popupTips?.let { popupTips ->
            if (!popupTips.isShowing) {
                popupTips.contentView?.findViewById<TextView>(R.id.first_onMic_tips)?.apply {
                    // Tapping the text or the close icon only dismisses the popup. It does not
                    // touch firstOnMic.
                    setOnClickListener { this@BottomAreaFragment.popupTips?.dismiss() }
                    text = message
                }
                popupTips.contentView?.findViewById<ImageView>(R.id.first_onmic_close)?.apply {
                    setOnClickListener { this@BottomAreaFragment.popupTips?.dismiss() }
                }
                popupTips.show(view, Gravity.TOP)
            }
        }
    }

    private fun dismissPopupTips(){
        popupTips?.dismiss()
    }

    /**
     * 指引文案
     */
    private fun showMicStatusTips(view: View, message: String) {
        if (micStatusTips == null) {
            micStatusTips = FirstOnMicIntroductionPopupMenu(requireContext())
        }
        micStatusTips?.let { tips ->
            if (!tips.isShowing) {
                // Shared by the text and the close icon. It dismisses the popup, hides the circle
                // and clears firstOnMic.
                val onClick = View.OnClickListener {
                    micStatusTips?.dismiss()
                    this@BottomAreaFragment.view?.findViewById<ImageView>(R.id.introductionCircle)?.clearAnimation()
                    this@BottomAreaFragment.view?.findViewById<ImageView>(R.id.introductionCircle)?.visibility = View.GONE
                    seatRequestViewModel?.firstOnMic?.value = false
                }
                tips.contentView?.findViewById<TextView>(R.id.first_onMic_tips)
                    ?.apply {
                        setOnClickListener(onClick)
                        text = message
                    }
                tips.contentView?.findViewById<ImageView>(R.id.first_onmic_close)
                    ?.setOnClickListener(onClick)
                tips.show(view, Gravity.TOP)
                // Any dismissal, including one from updateMicStatus or the mic button, hides the
                // circle and resets firstOnMic through the LiveData.
                tips.setOnDismissListener {
                    this@BottomAreaFragment.view?.findViewById<ImageView>(R.id.introductionCircle)?.visibility = View.GONE
                    this@BottomAreaFragment.view?.findViewById<ImageView>(R.id.introductionCircle)?.clearAnimation()
                    seatRequestViewModel?.firstOnMic?.value = false
                }
            }
        }
    }

    private fun createPulseAnimation(): ScaleAnimation {
        // Scales from 1.0 to 1.2 about the view's centre. Each leg takes 1000 ms and the animation
        // reverses forever, so one full pulse lasts 2 s.
        val scaleAnimation = ScaleAnimation(
            1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        scaleAnimation.apply {
            duration = 1000
            repeatMode = Animation.REVERSE
            repeatCount = Animation.INFINITE
        }
        return scaleAnimation
    }

    private fun updateMicStatus(integer: Int?) {
        KLog.i("BottomAreaFragment", "micStatus is : $integer")
        // MIC_ON shows the mic button and wave, marks the bottom area visible and re-syncs
        // micOpen. Any other value, null included, takes the else branch.
        if (integer == SeatRequestViewModel.MIC_ON) {
            requireView().findViewById<ImageView>(R.id.bottom_mic_status).visibility = View.VISIBLE
            requireView().findViewById<CircleWaveView>(R.id.waveView)?.visibility = View.VISIBLE
            bottomAreaViewModel?.bottomVisible = true
            refreshMicStatus()
        } else {
            // 非已上麦状态隐藏麦位
            requireView().findViewById<ImageView>(R.id.bottom_mic_status).visibility = View.GONE
            requireView().findViewById<CircleWaveView>(R.id.waveView)?.visibility = View.GONE
            // Leaving the mic resets the first-on-mic flow: the flag, the guide popup and the
            // circle.
            seatRequestViewModel?.firstOnMic?.value = false
            micStatusTips?.dismiss()
            requireView().findViewById<ImageView>(R.id.introductionCircle).also {
                it.visibility = View.GONE
                it.clearAnimation()
            }
        }
    }

    @RuntimeMethodAnnotation
    fun onSpeakStart(event: SpeakerStartEvent) {
        // Only the current user's speaking events drive the wave, and only while the room reports
        // the user's mic as open. The wave is held back while the first-on-mic guide is showing.
        if (event.uid == AccountManager.getUserId()) {
            val room = KtvRoomHolder.getRoom()
            if (room != null && room.isMicOpen(AccountManager.getUserId())) {
                // Here a null firstOnMic still lets the wave start, while the open-mic success
                // path needs an explicit false.
                if (seatRequestViewModel?.firstOnMic?.value != true) {
                    view?.findViewById<CircleWaveView>(R.id.waveView)?.startWave()
                }
            }
        }
    }

    @RuntimeMethodAnnotation
    fun onSpeakStop(event: SpeakerStopEvent) {
        // Stops the wave for the user's own stop events, whatever the mic state.
        if (event.uid == AccountManager.getUserId()) {
            view?.findViewById<CircleWaveView>(R.id.waveView)?.stopWave()
        }
    }

    companion object
}
