/*
 * Shows the countdown and next-song views of a melody room, driven by the countDownStatus LiveData
 * of the activity-scoped MelodyViewModel. Each status update picks one target view id, and
 * updateCountdownViews shows the views whose id matches it and hides the rest. The previous stage
 * is kept in status, so the ready sound and countdown animation start only when PREPARE is
 * entered, not on repeated PREPARE updates. The next button fades in and out with animations that
 * are created lazily and are cancelled and dropped in onDestroyView.
 */
package tv.lorvenor.melody.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.annotation.IdRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import kotlinx.android.synthetic.main.fragment_melodyroom_state.*
import tv.athena.klog.api.KLog
import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseFragment
import tv.lorvenor.homeui.bean.melody.Status
import tv.lorvenor.main.R
import tv.lorvenor.melody.data.CountDownStatus
import tv.lorvenor.melody.ui.anim.createFadeInFromLeft
import tv.lorvenor.melody.ui.anim.createFadeOutToRight
import tv.lorvenor.melody.util.MelodySound
import tv.lorvenor.melody.viewmodel.MelodyViewModel

class StateFragment : LorvenorBaseFragment() {

    private var melodyViewModel: MelodyViewModel? = null

    private var showAnimation: Animation? = null

    private var hideAnimation: Animation? = null

    /**
     * Stage from the previous update; null until the first update arrives.
     */
    private var status: Status? = null

    companion object {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_melodyroom_state, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model has to be fetched before observeCountDown subscribes to it.
        initViewModel()
        observeCountDown()
    }

    override fun onDestroyView() {
        showAnimation?.cancel()
        hideAnimation?.cancel()
        hideAnimation = null
        showAnimation = null
        super.onDestroyView()
    }

    private fun initViewModel() {
        // Scoped to the activity, so this is the same instance TopFragment gets.
        melodyViewModel = ViewModelProviders.of(activity!!).get(MelodyViewModel::class.java)
    }

    private fun observeCountDown() {
        // Every countdown view starts hidden until the first status arrives.
        hideAllCountdown()
        melodyViewModel?.countDownStatus?.observe(this, Observer<CountDownStatus> {
            // Also returns when activity is null, because a null result compared with false counts
            // as different.
            if (activity?.isFinishing != false || activity?.isDestroyed != false) {
                return@Observer
            }

            KLog.info("StateFragment", "CountDown Status:  $status -> $it")

            when (it?.stageId) {
                Status.PREPARE -> {
                    // Skips repeats: a second PREPARE update right after PREPARE plays no sound
                    // and leaves the views alone.
                    if (status != it?.stageId) {
                        MelodySound.playSound("ready")
                        updateCountdownViews(svga_countdown.id)
                    }
                }
                Status.SWITCHROUND -> {
                    refreshNextButton()
                }
                else -> {
                    hideAllCountdown()
                }
            }
            // Stored for every update, including null stages, so leaving PREPARE and entering it
            // again replays the sound.
            status = it?.stageId
        })
    }

    private fun refreshNextButton() {
        val nextButton = iv_next
        updateCountdownViews(nextButton.id)
    }

    private fun hideAllCountdown() {
        // No view id equals 0, so every view is hidden.
        updateCountdownViews(0)
    }

    /**
     * Each group is shown only when its id equals targetId and hidden otherwise, and bg_countdown
     * and iv_countdown share one condition.
     */
    private fun updateCountdownViews(@IdRes targetId: Int) {
        // 默认动画
        if (bg_countdown.id == targetId) {
            bg_countdown.visibility = View.VISIBLE
            iv_countdown.visibility = View.VISIBLE
        } else {
            bg_countdown.visibility = View.GONE
            iv_countdown.visibility = View.GONE
        }

        // SVGA 动画
        if (svga_countdown.id == targetId) {
            svga_countdown.visibility = View.VISIBLE
        } else {
            svga_countdown.visibility = View.GONE
        }

        // 默认播放器 开始唱歌
        if (iv_countdown_ready.id == targetId) {
            iv_countdown_ready.visibility = View.VISIBLE
        } else {
            iv_countdown_ready.visibility = View.GONE
        }

        // 默认播放器 继续演唱
        if (iv_countdown_go.id == targetId) {
            iv_countdown_go.visibility = View.VISIBLE
        } else {
            iv_countdown_go.visibility = View.GONE
        }

        // Next切歌按钮
        val nextIcon = iv_next
        val nextText = tv_next
        if (nextIcon.id == targetId) {
            // Animations run only when the visibility actually changes, so repeated SWITCHROUND
            // updates do not restart the fade-in.
            if (nextIcon.visibility == View.GONE) {
                startShowAnimation(iv_next)
                startShowAnimation(tv_next)
            }
            iv_next.visibility = View.VISIBLE
            tv_next.visibility = View.VISIBLE
        } else {
            if (nextIcon.visibility == View.VISIBLE) {
                startHideAnimation(iv_next)
                startHideAnimation(tv_next)
            }
            iv_next.visibility = View.GONE
            nextText.visibility = View.GONE
        }
    }

    private fun startShowAnimation(targetView: View) {
        // Created once and reused for both next views.
        if (showAnimation == null) {
            showAnimation = createFadeInFromLeft()
        }
        targetView.startAnimation(showAnimation)
    }

    private fun startHideAnimation(targetView: View) {
        if (hideAnimation == null) {
            hideAnimation = createFadeOutToRight()
        }
        targetView.startAnimation(hideAnimation)
    }
}
