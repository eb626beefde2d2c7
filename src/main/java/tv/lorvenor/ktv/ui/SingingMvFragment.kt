/*
 * Shows a singing screen that switches between an MV video player and an audio-only rotating cover
 * image, and overlays tap-activated control panels for the room owner, the current singer or the
 * audience. Two activity-scoped view models drive it: LiveData observers react to the MV switch,
 * play/pause state, song progress and tips requests, and the panels send user actions back through
 * MVControllerViewModel and AudioModel. Each panel is inflated from a ViewStub on first use, and
 * its property setter caches the panel's child views. All panels share one pending auto-hide task
 * and one fade animator, so showing or hiding one panel cancels the timer and fade of any other.
 * Two popups hang off the toggle labels: one to choose between MV and voice mode, and one tips
 * guide.
 */
package tv.lorvenor.ktv.ui

import tv.athena.util.view.requireView
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.widget.PopupWindowCompat
import android.support.v7.widget.CardView
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.SeekBar
import android.widget.TextView
import android.widget.ToggleButton
import com.google.android.exoplayer2.ui.PlayerView
import tv.athena.auth.api.AccountManager
import tv.athena.core.event.bus.EventBus
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.athena.util.taskexecutor.TaskExecutor
import tv.athena.util.taskexecutor.TaskHandle
import tv.athena.util.toast.ToastUtils
import tv.lorvenor.basesdk.kpi.IImageService
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.ktv.KtvRoomHolder
import tv.lorvenor.ktv.report.KtvEventReporter
import tv.lorvenor.ktv.viewmodel.BottomAreaViewModel
import tv.lorvenor.ktv.viewmodel.MVControllerViewModel
import tv.lorvenor.ktv.yylive.AudioModel
import tv.lorvenor.main.R
import tv.lorvenor.main.bean.Marker
import tv.lorvenor.roomchat.api.roomchatevent.SingMoreThanOneMinuteEvent
import tv.lorvenor.view.CheckedConstraintLayout
import tv.lorvenor.view.RoatedCircleImageView

class SingingMvFragment : BaseKtvRoomFragment() {

    private lateinit var mvControlViewModel: MVControllerViewModel
    private lateinit var bottomAreaViewModel: BottomAreaViewModel

    /**
     * Audience panel root. The setter caches its toggle label, and assigning null also clears that
     * label.
     */
    private var audienceControlLayout: View? = null
        set(value) {
            field = value
            audienceToggleText = value?.findViewById(R.id.tvControlToggleMV)
        }

    /**
     * Owner panel root. The setter writes pauseSingButton and settingCloseView, which the singing
     * panel's setter also writes, so those two fields point into whichever panel was assigned
     * last.
     */
    private var roomOwnerControlLayout: View? = null
        set(value) {
            field = value
            ownerNextSingButton = value?.findViewById(R.id.btnNextSing)
            pauseSingButton = value?.findViewById(R.id.btnPauseSing)
            ownerToggleText = value?.findViewById(R.id.tvControlToggleMvOwner)
            settingCloseView = value?.findViewById(R.id.settingClose)
        }

    /**
     * Singing panel root. The setter caches the pause, next, original-song and progress views, and
     * assigning null clears all of them.
     */
    private var singingControlLayout: View? = null
        set(value) {
            field = value
            nextSingButton = value?.findViewById(R.id.btnNextSing)
            pauseSingButton = value?.findViewById(R.id.btnPauseSing)
            originalToggle = value?.findViewById(R.id.btnControlToggleOrigin)
            originalProgressText = value?.findViewById(R.id.tvOriginalProgress)
            originalProgressContainer = value?.findViewById(R.id.originalProgressContainer)
            settingCloseView = value?.findViewById(R.id.settingClose)
        }

    private var nextSingButton: Button? = null
    private var pauseSingButton: Button? = null
    private var ownerNextSingButton: Button? = null
    private var settingCloseView: ImageView? = null

    private var audienceToggleText: TextView? = null
    private var originalToggle: ToggleButton? = null
    private var ownerToggleText: TextView? = null
    private var originalProgressText: TextView? = null
    private var originalProgressContainer: View? = null

    /**
     * The only pending auto-hide. Every panel schedules through this handle, so a new schedule or
     * a cancel affects whichever panel set it last.
     */
    private var hideTask: TaskHandle? = null
    /**
     * Shared by every show and hide fade. Each new fade cancels the one before it.
     */
    private var fadeAnimator: ObjectAnimator? = null

    /**
     * Built once on the first mode-popup request and reused by later popups. It is not cleared
     * when the view is destroyed.
     */
    private var audioModeContainerView: View? = null
    private var audioModeAudioLayout: CheckedConstraintLayout? = null
    private var audioModeMvLayout: CheckedConstraintLayout? = null
    private var audioModePopup: PopupWindow? = null
    private var guidePopup: PopupWindow? = null

    /**
     * Set the first time progress reaches the one-minute window, so the event is posted at most
     * once per fragment instance. It is not reset in onDestroyView.
     */
    private var hasSingOneMinute = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        KLog.i("BaseKtvRoomFragment", "onCreateView")
        return inflater.inflate(R.layout.fragment_playing_mv, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tapping tuning in the top area opens the singing panel, the same one a tap on the screen
        // gives the current singer.
        val topAreaFragment = TopAreaFragment().apply {
            setListener(object : TopAreaFragment.Listener {
                override fun onTuningClicked() {
                    setupSingingControls()
                }
            })
        }
        // commitAllowingStateLoss lets the transaction go through even if the activity state has
        // already been saved, in which case the transaction is not restored.
        childFragmentManager
            .beginTransaction()
            .replace(R.id.singing_info_layout, topAreaFragment, "Singing_Info_top")
            .commitAllowingStateLoss()
        // Both view models are scoped to the activity, so they are shared with other fragments of
        // that activity. activity!! requires the fragment to be attached.
        bottomAreaViewModel = ViewModelProviders.of(activity!!).get(BottomAreaViewModel::class.java)
        mvControlViewModel = ViewModelProviders.of(activity!!).get(MVControllerViewModel::class.java)
        mvControlViewModel.mMvSwitchLiveData.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                updateMvSwitch(it)
            }
        })
        mvControlViewModel.isSinging.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                KLog.i("BaseKtvRoomFragment", "SingingMvFragment $it")
                updatePauseState(it)
            }
        })
        // The displayed text comes from getProgressText(), not from the emitted value. The value
        // is used only for the one-minute check.
        mvControlViewModel.singProgressLiveData.observe(viewLifecycleOwner, Observer {
            it?.let { progress ->
                requireView().findViewById<TextView>(R.id.tvProgress).apply {
                    val progressText = mvControlViewModel.getProgressText()
                    text = progressText
                }
                KLog.i("BaseKtvRoomFragment", "MV play progress is: ${progress / 1000}, hasSingOneMinute: $hasSingOneMinute")
                // Integer division means any progress from 60000 to 60999 matches, for example
                // 60500 / 1000 = 60. An update must land in that window for the event to be
                // posted.
                if (progress / 1000 == 60L && !hasSingOneMinute) {
                    hasSingOneMinute = true
                    // If the room or its singerUid is null, 0 is passed as the uid.
                    val singerInfo = KtvRoomHolder.getRoom()?.getUserInfo2(KtvRoomHolder.getRoom()?.singerUid
                            ?: 0)
                    val followAndGiftStatusMap = bottomAreaViewModel.followAndGiftStatusMap
                    EventBus.post(SingMoreThanOneMinuteEvent(singerInfo, followAndGiftStatusMap))
                }
            }
        })
        mvControlViewModel.audienceShowCatonTipsLiveData.observe(viewLifecycleOwner, Observer {
            if (it == true) {
                // The current singer never gets the tips guide.
                if (KtvRoomHolder.getRoom()?.isCurrentSinger(AccountManager.getUserId()) == true) {
                    return@Observer
                }

                var tips: TextView? = null
                var controllerContainer: View? = null
                if (KtvRoomHolder.getRoom()?.isOwner(AccountManager.getUserId()) == true) {
                    // The setup methods toggle visibility, so they are called only when the panel
                    // is not already visible. Otherwise the call would hide the panel that is
                    // about to anchor the guide.
                    if (roomOwnerControlLayout?.visibility != View.VISIBLE) {
                        setupOwnerControls()
                    }
                    controllerContainer = roomOwnerControlLayout
                    tips = ownerToggleText
                } else {
                    if (audienceControlLayout?.visibility != View.VISIBLE) {
                        setupAudienceControls()
                    }
                    controllerContainer = audienceControlLayout
                    tips = audienceToggleText
                }
                // Cancelling the auto-hide keeps the panel up while the guide is shown. The
                // guide's close button restarts the timer.
                tips?.let { textView ->
                    hideTask?.cancel()
                    showGuidePopupFor(textView, controllerContainer)
                }
            }
        })

        view.setOnClickListener {
                // Checks run in this order: an owner who is not singing gets owner controls, the
                // current singer gets singing controls, and others get audience controls only while
                // MV is on. If room is null, the first two checks fail and the MV flag decides.
                if (KtvRoomHolder.getRoom()?.isOwner(AccountManager.getUserId()) == true && KtvRoomHolder.getRoom()?.isCurrentSinger(AccountManager.getUserId()) == false){
                    setupOwnerControls()
                }
            else if (KtvRoomHolder.getRoom()?.isCurrentSinger(AccountManager.getUserId()) == true) {
                setupSingingControls()
            }else if (mvControlViewModel.mMvSwitchLiveData.value == true) {
                setupAudienceControls()
            } else {
                    // When MV is off and the user is neither owner nor singer, a tap only fades
                    // out the audience panel.
                    hideWithFade(audienceControlLayout)
                    hideTask?.cancel()
            }
        }

        // The mode popup opened from this label gets a null panel, so dismissing it fades nothing
        // out.
        val mvModeSwitch = requireView().findViewById<TextView>(R.id.tvMvOffToggleMV)
        mvModeSwitch.setOnClickListener {
            val tv = it as TextView
            showAudioModePopupFor(tv, null)
        }
        // Applies the current switch right away, which needs mMvSwitchLiveData to hold a value
        // already. The observer also delivers the current value once the view lifecycle starts, so
        // updateMvSwitch can run twice with the same value.
        updateMvSwitch(mvControlViewModel.mMvSwitchLiveData.value!!)
        KLog.i("BaseKtvRoomFragment", "on SingMV ViewCreated")
    }

    /**
     * true shows the video card, attaches the player view, preloads the playable MV and seeks it
     * to the current sing progress so video and song line up. false hides the video, detaches and
     * stops the player, shows the singer avatar with the song's cover, and spins it only while
     * singing.
     */
    private fun updateMvSwitch(mvSwitch: Boolean) {
        if (mvSwitch) {
            requireView().findViewById<View>(R.id.mvOffContainer).setVisibility(View.GONE)
            requireView().findViewById<TextView>(R.id.tvMvOffToggleMV).setVisibility(View.GONE)
            requireView().findViewById<RoatedCircleImageView>(R.id.singerAvatar).setVisibility(View.GONE)
            requireView().findViewById<CardView>(R.id.videoContainer).setVisibility(View.VISIBLE)
            requireView().findViewById<View>(R.id.mvPlayShadow).setVisibility(View.VISIBLE)
            requireView().findViewById<TextView>(R.id.tvMvOffToggleMV).setText(R.string.mv_video_button)
            mvControlViewModel.audioModel.attachView(requireView().findViewById<PlayerView>(R.id.player_view))
            mvControlViewModel.audioModel.preloadMedia(mvControlViewModel.getPlayableMv())
            // A paused session stays paused after switching MV on. Only an explicit false pauses
            // playback; a null value leaves it as it is.
            if (mvControlViewModel.isSinging.value == false) {
                mvControlViewModel.audioModel.pause()
            }
            KLog.i("Ktv", "SingingMvFragment updateMvSwitch  ${mvControlViewModel.isSinging.value}")
            // Needs singProgressLiveData to hold a value, because !! throws on null.
            val progress = mvControlViewModel.singProgressLiveData.value!!
            mvControlViewModel.audioModel.seekTo(progress)
            requireView().findViewById<RoatedCircleImageView>(R.id.singerAvatar).pauseRotation()
        } else {
            requireView().findViewById<TextView>(R.id.tvMvOffToggleMV).setVisibility(View.VISIBLE)
            requireView().findViewById<View>(R.id.mvOffContainer).setVisibility(View.VISIBLE)
            requireView().findViewById<RoatedCircleImageView>(R.id.singerAvatar).setVisibility(View.VISIBLE)
            requireView().findViewById<CardView>(R.id.videoContainer).setVisibility(View.GONE)
            requireView().findViewById<View>(R.id.mvPlayShadow).setVisibility(View.VISIBLE)
            mvControlViewModel.audioModel.detachView(requireView().findViewById<PlayerView>(R.id.player_view))
            mvControlViewModel.audioModel.stop()
            val nowPlayingSong = mvControlViewModel.getRequestedSong()
            val coverUrl = nowPlayingSong?.mv?.coverUrl
            requireView().findViewById<TextView>(R.id.tvMvOffToggleMV).setText(R.string.mv_voice_button)
            // With no cover URL the avatar keeps whatever image it already shows.
            if (!TextUtils.isEmpty(coverUrl)) {
                val imageService = ServiceLocator.get(IImageService::class.java)!!
                imageService.loadUrl(coverUrl!!, requireView().findViewById<RoatedCircleImageView>(R.id.singerAvatar))
            }
            val isSinging = mvControlViewModel.isSinging.value!!
            if (isSinging) {
                requireView().findViewById<RoatedCircleImageView>(R.id.singerAvatar).startRotation()
            } else {
                requireView().findViewById<RoatedCircleImageView>(R.id.singerAvatar).pauseRotation()
            }
            KLog.i("BaseKtvRoomFragment", "SingingMvFragment updateMvSwitch $mvSwitch")
        }
    }


    /**
     * The first call inflates the owner ViewStub, wires its buttons, fades it in and starts the
     * auto-hide. Later calls toggle the panel: GONE fades it in and restarts the timer, anything
     * else fades it out. The toggle label is then set from the MV switch on every call.
     */
    private fun setupOwnerControls() {
        if (roomOwnerControlLayout == null) {
            // A ViewStub can be inflated only once, which is why the root is kept and checked for
            // null instead of inflating again.
            roomOwnerControlLayout = requireView().findViewById<ViewStub>(R.id.stubRoomOwnerControlLayout).inflate()
            // Runs after the setter has cached pauseSingButton, so the new button shows the
            // current play or pause state.
            updatePauseState(mvControlViewModel.isSinging.value!!)
            ownerToggleText?.setOnClickListener {
                hideTask?.cancel()
                guidePopup?.dismiss()
                val tv = it as TextView
                showAudioModePopupFor(tv, roomOwnerControlLayout)
            }
            settingCloseView?.setOnClickListener {
                hideWithFade(roomOwnerControlLayout)
            }
            // Cutting the song does not restart the auto-hide, unlike pause.
            ownerNextSingButton!!.setOnClickListener {
                mvControlViewModel.cutSongs()
            }

            pauseSingButton!!.setOnClickListener {
                mvControlViewModel.toggleSing()
                startDelayDismissTask(roomOwnerControlLayout)
            }
            showWithFadeView(roomOwnerControlLayout)
            startDelayDismissTask(roomOwnerControlLayout)

            mvControlViewModel.reportSingEvent("8")
        } else {
            if (roomOwnerControlLayout!!.visibility == View.GONE) {
                showWithFadeView(roomOwnerControlLayout)
                startDelayDismissTask(roomOwnerControlLayout)
            }else{
                hideTask?.cancel()
                hideWithFade(roomOwnerControlLayout)
            }
        }
        ownerToggleText?.apply {
            val mvSwitch = mvControlViewModel.mMvSwitchLiveData.value!!
            setText(if (mvSwitch) R.string.mv_video_button else R.string.mv_voice_button)
        }
    }

    /**
     * Works like setupOwnerControls, but for the current singer. It also wires the original-song
     * toggle with its download-progress feedback, and on every call it rebinds the accompaniment
     * and voice seek bars and the pitch buttons to AudioModel.
     */
    private fun setupSingingControls() {
        if (singingControlLayout == null) {
            singingControlLayout = requireView().findViewById<ViewStub>(R.id.stubSingingControlLayout).inflate()
            updatePauseState(mvControlViewModel.isSinging.value!!)
            settingCloseView?.setOnClickListener {
                hideWithFade(singingControlLayout)
            }
            nextSingButton!!.setOnClickListener {
                mvControlViewModel.cutSongs()
            }

            pauseSingButton!!.setOnClickListener {
                mvControlViewModel.toggleSing()
                startDelayDismissTask(singingControlLayout)
            }

            originalToggle!!.setOnClickListener {
                mvControlViewModel.reportSingEvent("4")
                mvControlViewModel.toggleOriginalSong()
                startDelayDismissTask(singingControlLayout)

            }

            // These observers are registered only when this view's layout is inflated, so repeated
            // calls do not stack them.
            mvControlViewModel.originalSongOnLiveData.observe(viewLifecycleOwner, Observer {
                it?.let {
                    originalToggle?.isChecked = it
                }
            })
            // The progress row starts hidden and only appears for toast state 2.
            originalProgressContainer?.setVisibility(View.GONE)
            mvControlViewModel.toastLiveData.observe(viewLifecycleOwner, Observer {
                if (it == null) {
                    return@Observer
                }
                // State 2 shows it.progress as a percent, for example 45 gives "45%", and disables
                // the toggle. State 5 or 6 re-enables the toggle, hides the row and shows it.tips
                // only when it is positive. Other states change nothing.
                when (it.state) {
                    5, 6 -> {
                        originalToggle?.setEnabled(true)
                        originalProgressContainer?.setVisibility(View.GONE)
                        if (it.tips > 0) {
                            ToastUtils.show(it.tips)
                        }
                    }
                    2 -> {
                        originalProgressContainer?.setVisibility(View.VISIBLE)
                        originalToggle?.setEnabled(false)
                        originalProgressText?.text = "${it.progress}%"
                    }
                }
            })
            originalToggle?.isEnabled = true
            // Reads the value with !!, so originalSongOnLiveData must hold a value before the
            // panel is first built.
            originalToggle?.isChecked = mvControlViewModel.originalSongOnLiveData.value!!
            showWithFadeView(singingControlLayout)
            startDelayDismissTask(singingControlLayout)

            mvControlViewModel.reportSingEvent("8")
        } else {
            if (singingControlLayout!!.visibility == View.GONE) {
                showWithFadeView(singingControlLayout)
                startDelayDismissTask(singingControlLayout)
                // Reopening resets the progress row and the toggle, because a state-2 update may
                // have left them disabled or showing.
                originalProgressContainer?.setVisibility(View.GONE)
                originalToggle?.isEnabled = true
                originalToggle?.isChecked = mvControlViewModel.originalSongOnLiveData.value!!
                mvControlViewModel.reportSingEvent("8")
            }else{
                hideTask?.cancel()
                hideWithFade(singingControlLayout)
            }
        }
        // Runs on every call, in both branches. The preceding code guarantees the root is
        // non-null, and the seek bars are reloaded from AudioModel's current volumes.
        singingControlLayout!!.apply {

            val instrumentalSeekBar = findViewById<SeekBar>(R.id.instrumental_seekbar)
            val volumeSeekBar = findViewById<SeekBar>(R.id.volume_seekbar)
            val pitchSubtract = findViewById<ImageView>(R.id.pitch_subtract)
            val pitchAdd = findViewById<ImageView>(R.id.pitch_add)
            val pitchValue = findViewById<TextView>(R.id.pitch_value)

            instrumentalSeekBar.progress = AudioModel.accompanyVolume
            instrumentalSeekBar.setPadding(0, 0, 0, 0)
            instrumentalSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // The fromUser check keeps the programmatic progress assignment above from
                    // being written back to AudioModel.
                    if (fromUser) {
                        AudioModel.accompanyVolume = progress
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    // In this and the next three reports, the room is null-safe: key1 and key3
                    // become the string "null" when there is no room, and key2 is "2" for any
                    // roomType other than 1, including a null room.
                    HiidoReporter.reportEvent("7016", "0092", mapOf(
                            Pair("key1", KtvRoomHolder.getRoom()?.roomUid.toString()),
                            Pair("key2", if (KtvRoomHolder.getRoom()?.roomType==1) "1" else "2"),
                            Pair("key3", KtvRoomHolder.getRoom()?.audienceCount.toString()),
                            Pair("key4", "3")))
                    // Cancelled while dragging so the panel cannot fade out mid-gesture.
                    // onStopTrackingTouch schedules a fresh 3000 delay.
                    hideTask?.cancel()
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    startDelayDismissTask(singingControlLayout)
                }
            })

            volumeSeekBar.progress = AudioModel.voiceVolume
            volumeSeekBar.setPadding(0, 0, 0, 0)
            volumeSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    if (fromUser) {
                        AudioModel.voiceVolume = progress
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    HiidoReporter.reportEvent("7016", "0092", mapOf(
                            Pair("key1", KtvRoomHolder.getRoom()?.roomUid.toString()),
                            Pair("key2", if (KtvRoomHolder.getRoom()?.roomType==1) "1" else "2"),
                            Pair("key3", KtvRoomHolder.getRoom()?.audienceCount.toString()),
                            Pair("key4", "2")))
                    hideTask?.cancel()
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    startDelayDismissTask(singingControlLayout)
                }
            })
            pitchSubtract.setOnClickListener {
                AudioModel.decreaseSemitone()
                HiidoReporter.reportEvent("7016", "0092", mapOf(
                        Pair("key1", KtvRoomHolder.getRoom()?.roomUid.toString()),
                        Pair("key2", if (KtvRoomHolder.getRoom()?.roomType==1) "1" else "2"),
                        Pair("key3", KtvRoomHolder.getRoom()?.audienceCount.toString()),
                        Pair("key4", "1")))
                startDelayDismissTask(singingControlLayout)
            }
            pitchAdd.setOnClickListener {
                AudioModel.increaseSemitone()
                HiidoReporter.reportEvent("7016", "0092", mapOf(
                        Pair("key1", KtvRoomHolder.getRoom()?.roomUid.toString()),
                        Pair("key2", if (KtvRoomHolder.getRoom()?.roomType==1) "1" else "2"),
                        Pair("key3", KtvRoomHolder.getRoom()?.audienceCount.toString()),
                        Pair("key4", "1")))
                startDelayDismissTask(singingControlLayout)
            }
            // Keeps the label and the bound buttons in step with AudioModel's tone, disabling a
            // button at the matching end. For example, a tone of 12 disables pitchAdd and enables
            // pitchSubtract. A null value throws because of !!.
            AudioModel.getToneData().observe(viewLifecycleOwner, Observer {
                pitchValue.text = it!!.toString()
                // pitch range is -12..12
                if (12 == it) {
                    pitchAdd.isEnabled = false
                } else {
                    pitchAdd.isEnabled = true
                }
                if (-12 == it) {
                    pitchSubtract.isEnabled = false
                } else {
                    pitchSubtract.isEnabled = true
                }
            })
            // Sets the label right away from the current tone, which must be non-null.
            pitchValue.text = AudioModel.getToneData().value!!.toString()
        }
    }

    /**
     * Schedules hideWithFade(layout) through TaskExecutor with a 3000 delay and replaces any
     * pending hide. When the layout is null or not VISIBLE, nothing is scheduled and the existing
     * task is left as it is.
     */
    private fun startDelayDismissTask(layout: View?) {
        if (layout != null && layout.visibility == View.VISIBLE) {
            hideTask?.cancel()
            hideTask = TaskExecutor.create({}).next { hideWithFade(layout) }.delay(3000)
        }

    }

    /**
     * Fades alpha from 0 to 1 over 400. Cancelling an ObjectAnimator also fires onAnimationEnd, so
     * cancelling a running hide can set its target GONE. Visibility is therefore set to VISIBLE
     * only after the cancel, which keeps the target shown.
     */
    private fun showWithFadeView(showTarget: View?) {
        if (showTarget != null) {
            fadeAnimator?.cancel()
            fadeAnimator = ObjectAnimator.ofFloat(showTarget, "alpha", 0f, 1f).apply {
                duration = 400
            }
            showTarget.visibility = View.VISIBLE
            fadeAnimator!!.start()
        }

    }

    /**
     * Fades alpha from 1 to 0 over 400, then sets the target GONE in onAnimationEnd. Because a
     * cancel also ends the animation, an interrupted hide still leaves its target GONE. It also
     * drops any pending auto-hide and dismisses both popups.
     */
    private fun hideWithFade(hideTarget: View?) {
        if (hideTarget != null) {
            hideTask?.cancel()
            fadeAnimator?.cancel()
            fadeAnimator = ObjectAnimator.ofFloat(hideTarget, "alpha", 1f, 0f).apply {
                duration = 400
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        hideTarget.visibility = View.GONE
                    }
                })
            }
            fadeAnimator!!.start()
            guidePopup?.dismiss()
            audioModePopup?.dismiss()
        }
    }

    /**
     * Updates whichever pause button was cached last, shows or hides the pause overlay, and starts
     * or pauses playback. The avatar rotation changes only while MV is off, because with MV on the
     * avatar is hidden. Needs mMvSwitchLiveData to hold a value.
     */
    private fun updatePauseState(isSinging: Boolean) {
        if (isSinging) {
            pauseSingButton?.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ktv_mv_btn_pause, 0, 0, 0)
            pauseSingButton?.setText(R.string.ktv_mv_pause)
            requireView().findViewById<ConstraintLayout>(R.id.mvPauseContainer).setVisibility(View.GONE)
            mvControlViewModel.audioModel.startPlayback()
            val mvSwitch = mvControlViewModel.mMvSwitchLiveData.value!!
            if (!mvSwitch) {
                requireView().findViewById<RoatedCircleImageView>(R.id.singerAvatar).startRotation()
            }
        } else {
            pauseSingButton?.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ktv_mv_btn_play, 0, 0, 0)
            pauseSingButton?.setText(R.string.ktv_mv_resume)
            mvControlViewModel.audioModel.pause()
            requireView().findViewById<ConstraintLayout>(R.id.mvPauseContainer).setVisibility(View.VISIBLE)
            requireView().findViewById<TextView>(R.id.tvMvPause).setVisibility(View.VISIBLE)
            val mvSwitch = mvControlViewModel.mMvSwitchLiveData.value!!
            if (!mvSwitch) {
                requireView().findViewById<RoatedCircleImageView>(R.id.singerAvatar).pauseRotation()
            }
        }
    }

    /**
     * Shows the MV-or-voice chooser below clickedView, with the current mode checked. Choosing a
     * mode sets the switch, dismisses the popup, which fades out controlLayout when one was given,
     * refreshes every mode label and reports the choice.
     */
    private fun showAudioModePopupFor(clickedView: TextView, controlLayout: View?) {
        if (audioModeContainerView == null) {
            audioModeContainerView = LayoutInflater.from(context).inflate(R.layout.view_audio_mode_container, null)
            audioModeAudioLayout = audioModeContainerView!!.findViewById(R.id.modeAudioLayout)
            audioModeMvLayout = audioModeContainerView!!.findViewById(R.id.modeMvLayout)
            audioModeMvLayout!!.apply {
                findViewById<TextView>(R.id.audioModeIcon).setBackgroundResource(R.drawable.selector_audio_mode_mv)
                findViewById<TextView>(R.id.audioModeTitle).setText(R.string.mv_video_button)
                findViewById<TextView>(R.id.audioModeSubTitle).setText(R.string.mv_mode_choose_video)
            }

            audioModeAudioLayout!!.apply {
                findViewById<TextView>(R.id.audioModeIcon).setBackgroundResource(R.drawable.selector_audio_mode_voice)
                findViewById<TextView>(R.id.audioModeTitle).setText(R.string.mv_voice_button)
                findViewById<TextView>(R.id.audioModeSubTitle).setText(R.string.mv_mode_choose_voice)
                setOnClickListener {
                    mvControlViewModel.setMvSwitch(false)
                    audioModePopup?.dismiss()
                    refreshModeLabels()
                    KtvEventReporter.reportModeEvent("2")
                }
            }

            audioModeMvLayout!!.setOnClickListener {
                mvControlViewModel.setMvSwitch(true)
                audioModePopup?.dismiss()
                refreshModeLabels()
                KtvEventReporter.reportModeEvent("1")
            }
        }

        // The check states are refreshed on each call because the container is reused across
        // popups.
        val mvEnable = mvControlViewModel.mMvSwitchLiveData.value!!
        audioModeAudioLayout!!.isChecked = !mvEnable
        audioModeMvLayout!!.isChecked = mvEnable

        // Dismissing an open popup runs its listener, which fades out the panel that popup was
        // opened for before the new popup replaces it.
        audioModePopup?.dismiss()
        audioModePopup = PopupWindow().apply {
            width = ViewGroup.LayoutParams.WRAP_CONTENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            contentView = audioModeContainerView!!
            // With a background drawable set, touches outside the popup dismiss it.
            isOutsideTouchable = true
            setBackgroundDrawable(BitmapDrawable())
            // The field is cleared first, so the audioModePopup?.dismiss() inside hideWithFade
            // finds null and does not dismiss again.
            setOnDismissListener {
                audioModePopup = null
                hideWithFade(controlLayout)
            }
        }.apply {
            audioModeContainerView!!.run {
                // An unmeasured view reports width 0, so it is measured with UNSPECIFIED to get
                // its natural size before computing the offset.
                if (measuredWidth <= 0) {
                    val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    measure(measureSpec, measureSpec)
                }
            }
            // Shifts the popup left by its own width relative to the END-aligned anchor. For
            // example, a container measured at 300 px gives xOff -300.
            val xOff = -audioModeContainerView!!.measuredWidth
            PopupWindowCompat.showAsDropDown(this, clickedView, xOff, 0, Gravity.END)
        }
    }

    /**
     * Reads the switch back after a mode click and applies it to both checkable rows and to every
     * toggle label that exists. The null-safe view access skips the MV-off label when there is no
     * view.
     */
    private fun refreshModeLabels() {
        val mvSwitch = mvControlViewModel.mMvSwitchLiveData.value!!
        audioModeAudioLayout?.isChecked = !mvSwitch
        audioModeMvLayout?.isChecked = mvSwitch
        audienceToggleText?.setText(if (mvSwitch) R.string.mv_video_button else R.string.mv_voice_button)
        ownerToggleText?.setText(if (mvSwitch) R.string.mv_video_button else R.string.mv_voice_button)
        view?.findViewById<TextView>(R.id.tvMvOffToggleMV)?.setText(if (mvSwitch) R.string.mv_video_button else R.string.mv_voice_button)

    }

    /**
     * Inflates a new guide on each call and anchors it the same way as the mode popup. It is
     * neither focusable nor dismissed by outside touches, so it stays until its close button,
     * hideWithFade or onDestroy dismisses it.
     */
    private fun showGuidePopupFor(clickedView: TextView, controlLayout: View?) {
        val catonContainerLayout = LayoutInflater.from(context).inflate(R.layout.view_guide_close_mv, null)
        catonContainerLayout.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            guidePopup?.dismiss()
            // restart the auto-hide of the control layout once the guide is closed
            startDelayDismissTask(controlLayout)
        }

        guidePopup?.dismiss()
        guidePopup = PopupWindow().apply {
            width = ViewGroup.LayoutParams.WRAP_CONTENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            contentView = catonContainerLayout
            isOutsideTouchable = false
            isFocusable = false
            setBackgroundDrawable(BitmapDrawable())
            setOnDismissListener {
                guidePopup = null
            }
        }.apply {
            catonContainerLayout.run {
                if (measuredWidth <= 0) {
                    val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    measure(measureSpec, measureSpec)
                }
            }
            val xOff = -catonContainerLayout.measuredWidth
            PopupWindowCompat.showAsDropDown(this, clickedView, xOff, 0, Gravity.END)
        }
    }

    /**
     * The audience version of the panel toggle. It has only the mode label, which opens the
     * chooser and fades this panel out when the chooser closes.
     */
    private fun setupAudienceControls() {
        if (audienceControlLayout == null) {
            audienceControlLayout = requireView().findViewById<ViewStub>(R.id.stubAudienceControlLayout).inflate()
            audienceToggleText?.setOnClickListener {
                hideTask?.cancel()
                guidePopup?.dismiss()
                val tv = it as TextView
                showAudioModePopupFor(tv, audienceControlLayout)
            }

            mvControlViewModel.reportSingEvent("8")
            // Scheduled before the fade-in, so the timer is set only if the freshly inflated panel
            // is already VISIBLE, as startDelayDismissTask requires.
            startDelayDismissTask(audienceControlLayout)
            showWithFadeView(audienceControlLayout)

        } else {
            if (audienceControlLayout!!.visibility == View.GONE) {
                audienceControlLayout!!.visibility = View.VISIBLE
                showWithFadeView(audienceControlLayout)
                startDelayDismissTask(audienceControlLayout)
                mvControlViewModel.reportSingEvent("8")
            }else{
                hideWithFade(audienceControlLayout)
                hideTask?.cancel()
            }
        }
        audienceToggleText?.apply {
            setText(if (mvControlViewModel.mMvSwitchLiveData.value!!) R.string.mv_video_button else R.string.mv_voice_button)
        }
    }

    /**
     * Stops the pending hide, the fade and the player. Nulling the three panel roots also clears
     * every child view the setters cached.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        hideTask?.cancel()
        fadeAnimator?.cancel()
        mvControlViewModel.audioModel.detachView(requireView().findViewById<PlayerView>(R.id.player_view))
        mvControlViewModel.audioModel.stop()
        // The control layouts were inflated into this view, so the next view inflates its own.
        audienceControlLayout = null
        roomOwnerControlLayout = null
        singingControlLayout = null
        KLog.i("BaseKtvRoomFragment", "onDestroy Singing Mv View")
    }

    /**
     * The popups are dismissed here, after the view is gone, so neither is left showing once the
     * fragment itself is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        audioModePopup?.dismiss()
        guidePopup?.dismiss()
    }

    /**
     * Closes the dialog whichever button was pressed.
     */
    private object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * Switches the player to the marker chosen in a dialog list, keeping the playback time: it
     * reads the current position, stops, plays videos[position] and seeks back. The position must
     * be a valid index into videos.
     */
    private class VideoSelectClickListener(private val fragment: SingingMvFragment, private val videos: ArrayList<Marker>) : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, position: Int) {
            val currentPosition = fragment.mvControlViewModel.audioModel.currentPosition
            fragment.mvControlViewModel.audioModel.stop()
            fragment.mvControlViewModel.audioModel.play(videos[position])
            fragment.mvControlViewModel.audioModel.seekTo(currentPosition)
        }
    }
}
