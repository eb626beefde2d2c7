/*
 * Drives the floating rob/submit button of a melody room from the countdown stages that the shared
 * MelodyViewModel publishes. The countDownStatus observer picks a countdown digit, a rob button, a
 * submit button or a hidden state for each stage. The visible control is chosen through
 * updateVisibility, which also scales float_btn in or out. The same button's click sends a rob
 * request or starts recognition, depending on the current status. Per-round flags (submitted,
 * robRequested, countdownStarted, singingStarted) are shared between the observer and the click
 * handler, and they stop requests, countdown animations and PCM capture from being repeated.
 */
package tv.lorvenor.melody.ui

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.annotation.IdRes
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation
import kotlinx.android.synthetic.main.fragment_melodyroom_floating.*
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.athena.util.toast.ToastUtils
import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseFragment
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.homeui.bean.melody.Status
import tv.lorvenor.main.R
import tv.lorvenor.main.kpi.IAppflyerEventReporter
import tv.lorvenor.melody.RoomHolder
import tv.lorvenor.melody.util.MelodySound
import tv.lorvenor.melody.viewmodel.AudioViewModel
import tv.lorvenor.melody.viewmodel.MelodyViewModel

class FloatingFragment : LorvenorBaseFragment() {

    private var melodyViewModel: MelodyViewModel? = null
    private var audioViewModel: AudioViewModel? = null
    private var countdownAnimator: ValueAnimator? = null
    private var alphaAnimation: AlphaAnimation? = null

    /**
     * Set true when recognition is started by a click, so the automatic start in the last second
     * of singing is skipped; cleared when a new PREROB "3" is shown.
     */
    private var submitted = false
    /**
     * Lets only the first rob click of a round call requestRob; cleared on "3", on SINGING and on
     * any other stage.
     */
    private var robRequested = false
    /**
     * Set when the singer's countdown starts, and not on click, so every submit click in the first
     * 6000 ms of singing only shows a toast.
     */
    private var lastSubmitTime = 0L

    /**
     * 当前是否已经开始倒计时
     */
    private var countdownStarted = false;

    /**
     * 是否已开始唱歌
     */
    private var singingStarted = false;


    companion object {
        val TAG = "FloatingFragment"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_melodyroom_floating, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModels()
        setupObservers()
    }

    /**
     * Resets the per-round click flags, because the "3" digit marks the start of a new round.
     */
    private fun showCountdownThree() {
        submitted = false
        robRequested = false
        updateVisibility(tv_rob_countdown.id)
        tv_rob_countdown.text = "3"
    }

    private fun showCountdownTwo() {
        updateVisibility(tv_rob_countdown.id)
        tv_rob_countdown.text = "2"

    }

    private fun showCountdownOne() {
        updateVisibility(tv_rob_countdown.id)
        tv_rob_countdown.text = "1"
    }

    /**
     * A remaining time of exactly 0 hides everything instead of showing the button.
     */
    private fun showSubmitButton(delayTime: Long) {
        if (delayTime == 0L) {
            resetCountdown()
            return;
        }
        updateVisibility(cpb_countdown.id)
        tv_rob.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        tv_rob.text = getString(R.string.room_submit_button)
    }

    private fun showRobButton(delayTime: Long) {
        if (delayTime == 0L) {
            resetCountdown()
            return;
        }
        updateVisibility(cpb_countdown.id)
        //设置大号字体
        tv_rob.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        tv_rob.text = getString(R.string.room_rob_button)
    }

    private fun resetCountdown() {
        updateVisibility(0)
    }

    /**
     * Shows the rob label without calling updateVisibility, so float_btn is not scaled in here; it
     * only pulses if it is already visible.
     */
    private fun playRobPulse() {
        tv_rob.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        tv_rob.text = getString(R.string.room_rob_button)
        tv_rob_countdown.visibility = View.INVISIBLE
        tv_rob.visibility = View.VISIBLE
        //抢歌脉冲动画
        val scaleXAnimator: ObjectAnimator = ObjectAnimator.ofFloat(float_btn, "scaleX", 1f, 1.2f, 0.8f, 1f)
        val scaleYAnimator: ObjectAnimator = ObjectAnimator.ofFloat(float_btn, "scaleY", 1f, 1.2f, 0.8f, 1f)
        scaleXAnimator.duration = 400
        scaleXAnimator.interpolator = LinearInterpolator()
        scaleYAnimator.duration = 400
        scaleYAnimator.interpolator = LinearInterpolator()
        scaleXAnimator.start()
        scaleYAnimator.start()

    }

    /**
     * Only the ids of tv_rob_countdown and cpb_countdown show anything; any other id, such as the
     * 0 passed by resetCountdown, hides float_btn and makes all three views invisible. Passing
     * cpb_countdown's id shows both the progress bar and the tv_rob label.
     */
    private fun updateVisibility(@IdRes viewId: Int) {
        if (viewId != tv_rob_countdown.id && viewId != cpb_countdown.id) {
            animateHideFloatBtn()
        } else {
            animateShowFloatBtn()
        }
        tv_rob_countdown.visibility = if (tv_rob_countdown.id == viewId) View.VISIBLE else View.INVISIBLE
        tv_rob.visibility = if (cpb_countdown.id == viewId) View.VISIBLE else View.INVISIBLE
        cpb_countdown.visibility = if (cpb_countdown.id == viewId) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Tracks the direction last requested, so repeated show or hide calls do not restart the scale
     * animation.
     */
    private var floatBtnShown: Boolean = false

    /**
     * Scales from 0 to full size around the button centre over 300 ms; fillAfter keeps the final
     * scale after the animation ends.
     */
    private fun animateShowFloatBtn() {
        if (float_btn.visibility == View.VISIBLE) {
            return
        }
        if (floatBtnShown) {
            return
        }
        floatBtnShown = true
        KLog.i(TAG, "animShowFloatBtn")
        val animation = ScaleAnimation(0f, 1.0f, 0f, 1.0f, (float_btn.width / 2).toFloat(), (float_btn.height / 2).toFloat())
        animation.duration = 300
        animation.fillAfter = true
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                float_btn.visibility = View.VISIBLE

            }

            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
            }

        })
        float_btn.startAnimation(animation)
    }

    /**
     * Mirror of animateShowFloatBtn: the button is made INVISIBLE as soon as the shrink starts.
     */
    private fun animateHideFloatBtn() {
        if (float_btn.visibility != View.VISIBLE) {
            return
        }
        if (!floatBtnShown) {
            return
        }
        floatBtnShown = false
        KLog.i(TAG, "animHideFloatBtn")
        val animation = ScaleAnimation(1.0f, 0f, 1f, 0f, (float_btn.width / 2).toFloat(), (float_btn.height / 2).toFloat())
        animation.duration = 300
        animation.fillAfter = true
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                float_btn.visibility = View.INVISIBLE
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
            }

        })
        float_btn.startAnimation(animation)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onDestroy() {
        KLog.i(TAG, "onDestroy")
        alphaAnimation?.cancel()
        // Listeners are removed first, so cancelling the animator cannot push further progress
        // into cpb_countdown.
        countdownAnimator?.removeAllUpdateListeners()
        countdownAnimator?.cancel()
        super.onDestroy()
    }

    private fun setupObservers() {
        // In ROBBING, every click marks robSuccess, but the sound, report and request happen once
        // per round. In SINGING, only the singer can submit.
        float_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (melodyViewModel?.status === Status.ROBBING) {
                    melodyViewModel?.robSuccess = true
                    if (!robRequested) {
                        reportStats()
                        MelodySound.playSound("rob")
                        melodyViewModel?.requestRob()
                        robRequested = true
                        melodyViewModel?.robbing = true
                        resetCountdown()
                    }
                } else if (melodyViewModel?.status === Status.SINGING && melodyViewModel != null && melodyViewModel!!.isSinger()) {
                    if (System.currentTimeMillis() - lastSubmitTime < 6000) {
                        ToastUtils.show(R.string.room_submit_toast)
                        return
                    }
                    submitted = true
                    melodyViewModel?.startRecognizing()
                }
            }
        })

        // Starts hidden until the first stage arrives; if melodyViewModel is null, no observer is
        // registered.
        resetCountdown()
        melodyViewModel?.countDownStatus?.observe(this, Observer { countDownStatus ->
            countDownStatus?.let {
                when (countDownStatus.stageId) {
                    // PREROB stage -> 3 - 2 - 1
                    Status.PREROB -> {
                        if (melodyViewModel!!.hp > 0) {
                            // Remaining time is bucketed by whole seconds: for example, 2500 ms
                            // shows "2", 1200 ms shows "1" and 800 ms plays the pulse; nothing
                            // happens when hp is 0 or below.
                            if (countDownStatus.remainingTime >= 3000) {
                                showCountdownThree()
                            } else if (countDownStatus.remainingTime >= 2000) {
                                showCountdownTwo()
                            } else if (countDownStatus.remainingTime >= 1000) {
                                showCountdownOne()
                            } else {
                                playRobPulse()
                            }
                        }
                    }
                    // ROBBING stage -> start rob countdown
                    Status.ROBBING -> {
                        if (melodyViewModel!!.hp > 0) {
                            // The progress animation starts only on the first ROBBING update,
                            // while every update refreshes the button. countdownStarted is cleared
                            // only in the fallback branch.
                            if (!countdownStarted) {
                                // Start countdown for ROBBING stage
                                animateCountdown(countDownStatus.remainingTime)
                                countdownStarted = true
                            }
                            showRobButton(countDownStatus.remainingTime)
                        }
                    }
                    // SINGING stage -> start sing countdown
                    Status.SINGING -> {
                        // Leaving ROBBING ends any pending rob, so the next round can request
                        // again.
                        robRequested = false
                        melodyViewModel?.robbing = false

                        if (melodyViewModel?.isSinger() == true) {
                            // The first SINGING update for the singer starts the progress bar, the
                            // submit cooldown and PCM capture, each only once per singing stage.
                            if (!singingStarted) {
                                // Start countdown for SINGING stage
                                animateCountdown(countDownStatus.remainingTime)
                                // 记录最后一次提交时间
                                lastSubmitTime = System.currentTimeMillis()
                                RoomHolder.getRoom()?.startPcmCapture()
                                singingStarted = true
                            } else if (countDownStatus.remainingTime < 1000
                                    && melodyViewModel != null
                                    && melodyViewModel!!.isSinger()
                                    && !submitted) {
                                // Auto-submits in the final second if the singer has not pressed
                                // submit.
                                melodyViewModel?.startRecognizing()
                            }
                            showSubmitButton(countDownStatus.remainingTime)
                        } else {
                            // Non-singers see no button during singing.
                            resetCountdown()
                        }
                    }
                    // Other stages -> reset countdown to default state
                    else -> {
                        // Any other stage clears all per-round state, so the next ROBBING or
                        // SINGING stage restarts its animation.
                        melodyViewModel?.robbing = false
                        robRequested = false
                        countdownStarted = false
                        singingStarted = false
                        resetCountdown()
                    }
                }
            }
        })
    }

    /**
     * One animator is reused, counting 100 → 0 into cpb_countdown. start() restarts it from 100
     * with a duration of remainingTime + 1000. For example, 5000 ms remaining gives a 6000 ms
     * sweep.
     */
    private fun animateCountdown(remainingTime: Long) {
        if (countdownAnimator == null) {
            countdownAnimator = ValueAnimator.ofInt(100, 0).apply {
                addUpdateListener { valueAnimator ->
                    // 使用插值器动画获取当前动画值并更新进度
                    val animatedValue = valueAnimator.animatedValue as Int
                    cpb_countdown.setProgress(animatedValue)
                }
            }
        }

        // 重新设置动画的剩余时间并重新启动动画
        countdownAnimator?.duration = remainingTime + 1000
        countdownAnimator?.start()
    }

    private fun initViewModels() {
        // Scoped to the activity, so these instances are shared with anything else in the activity
        // that asks for the same classes.
        melodyViewModel = ViewModelProviders.of(activity!!).get(MelodyViewModel::class.java)
        audioViewModel = ViewModelProviders.of(activity!!).get(AudioViewModel::class.java)
    }

    private fun reportStats() {

        /**
         * MelodyRoom report
         */
        ServiceLocator.getService(IAppflyerEventReporter::class.java)?.reportEvent("melody_rob")

        // Nullable values are turned into text with toString, so a missing room or song gives the
        // string "null" rather than dropping the key.
        val postData = mapOf(
                "key1" to (RoomHolder.getRoom()?.status).toString(),
                "key2" to (RoomHolder.getRoom()?.roomType).toString(),
                "key3" to (RoomHolder.getRoom()?.roomId).toString(),
                "key4" to (RoomHolder.getRoom()?.remainingSeconds).toString(),
                "key5" to (melodyViewModel?.getSongDetail()?.mrsId).toString(),
                "key6" to (RoomHolder.getRoom()?.round).toString(),
                "key7" to (melodyViewModel?.hp).toString()
        )
        HiidoReporter.reportEvent("7023", "0143", postData)
    }
}
