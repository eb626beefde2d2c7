/*
 * Shows the progress and result of sound beautification. The fragment-scoped
 * BeautifySoundViewModel's state stream drives the screen: state 1 spins the icon, state 2 shows a
 * percentage, and state 5 stops the spin, shrinks the icon and switches the activity-scoped music
 * model to the beautified file. Completion runs as a chain: the shrink animation ends, the
 * completed view is inflated, the SVGA icon finishes, and then the texts fade in. Music is paused
 * when the view is created and resumed in onDestroy.
 */
package tv.lorvenor.tuning.ui

import tv.athena.util.view.requireView
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGACallback

import tv.athena.klog.api.KLog
import tv.lorvenor.basesdk.kpi.annotation.ActionResult
import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseFragment
import tv.lorvenor.main.R
import tv.lorvenor.tuning.viewmodel.BeautifySoundViewModel
import tv.lorvenor.tuning.viewmodel.TuningMusicViewModel
import tv.lorvenor.tuning.viewmodel.TuningViewModelFactory

class BeautifyProgressFragment : LorvenorBaseFragment() {

    /**
     * Activity-scoped, so it is the same instance other screens of the activity use, and it is
     * shared across recreations of this fragment.
     */
    private lateinit var mTuningMusicViewModel: TuningMusicViewModel
    /**
     * Fragment-scoped; only its beautifyState drives the observer below.
     */
    private lateinit var mBeautifySoundViewModel: BeautifySoundViewModel
    /**
     * Caches the layout inflated from the ViewStub, because a stub can be inflated only once.
     */
    private var completedView: View? = null
    private var closeButton: View? = null

    /**
     * The animators are kept in fields so that onDestroy can detach and cancel them.
     */
    private var iconRotationAnimator: ObjectAnimator? = null
    private var scaleOutAnimator: ValueAnimator? = null
    private var fadeInAnimator: ValueAnimator? = null

    private var completedIcon: SVGAImageView? = null

    /**
     * These views are looked up in fadeInCompletedViews and stay null until the fade-in runs.
     */
    private var titleView: TextView? = null
    private var descView: TextView? = null
    private var closeView: View? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs after super.onViewCreated because the observers and startRotation call
        // requireView.
        bindViewModels()
        // Pauses playback while processing; onDestroy makes the matching tempResume call.
        mTuningMusicViewModel.tempPause()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A fresh hierarchy has a new, uninflated stub, so the cached view from an earlier
        // hierarchy must not be reused.
        completedView = null
        return inflater.inflate(R.layout.fragment_tuning_beautifing_wrapper, container, false)
    }

    private fun bindViewModels() {
        // activity!! throws if the fragment is not attached.
        mTuningMusicViewModel = ViewModelProviders.of(activity!!, TuningViewModelFactory.getInstance()).get(TuningMusicViewModel::class.java)
        mBeautifySoundViewModel =
            ViewModelProviders.of(this, TuningViewModelFactory.getInstance()).get(BeautifySoundViewModel::class.java)
        // The observer runs only while this fragment is started, and it skips null values.
        mBeautifySoundViewModel.beautifyState.observe(this, Observer<ActionResult> {
            if (it == null) {
                return@Observer
            }
            // Any state other than 1, 2 or 5 leaves the UI unchanged.
            when (it.state) {
                1 -> {
                    startRotation()
                }
                2 -> {
                    requireView().findViewById<ConstraintLayout>(R.id.beautifyingProgressLayout).visibility =
                        View.VISIBLE
                    // A progress of 42 is shown as "42%".
                    requireView().findViewById<TextView>(R.id.tvBeautifyProgress).text = "${it.progress}%"
                    requireView().findViewById<TextView>(R.id.tvBeautifyProgress).visibility = View.VISIBLE
                }
                5 -> {
                    pauseRotation()
                    showSoundAdjustmentDone()
                    mTuningMusicViewModel.switchToBeautifiedFile()
                }
            }
        })

        // State 3: beautifying is running, so resume the animation and the processing
        if (mTuningMusicViewModel.beautifyState.value == 3) {
            startRotation()
        }
        if (mTuningMusicViewModel.beautifyState.value == 3) {
            mBeautifySoundViewModel.beautifySound(mTuningMusicViewModel.recordInfo, mTuningMusicViewModel.tuningInfo)
        }
        // A log line is written only when the shared state is non-null.
        mTuningMusicViewModel.beautifyState.value?.let { state ->
            KLog.i("BeautifyFragment", "BeautifyFragment Created $state")
        }
    }

    private fun startRotation() {
        // The animator is built once: a repeatCount of -1 repeats forever, and each full turn
        // takes 2000 ms at constant speed.
        if (iconRotationAnimator == null) {
            iconRotationAnimator =
                ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.ivBeautifyIcon), "rotation", 0f, 360f)
            iconRotationAnimator?.apply {
                repeatCount = -1
                interpolator = LinearInterpolator()
                duration = 2000L
                start()
            }
        }
        // Later calls restart the existing animator from 0 degrees.
        iconRotationAnimator?.start()
    }

    private fun pauseRotation() {
        // Animator.pause exists only from KitKat on, so older devices cancel the rotation instead
        // of holding its angle.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            iconRotationAnimator?.cancel()
        } else {
            iconRotationAnimator?.pause()
        }
    }

    private fun showSoundAdjustmentDone() {
        // Replaces the spinner with the completed background, and clears the indeterminate
        // drawable so the spinner image disappears.
        requireView().findViewById<ProgressBar>(R.id.iconSoundAdjustment)
            .setBackgroundResource(R.drawable.tuning_beautify_state_completed)
        requireView().findViewById<ProgressBar>(R.id.iconSoundAdjustment).indeterminateDrawable = null

        // One value, running from 1 to 0 over 500 ms, sets both the scale of the icon and its
        // background and the opacity of the progress layout. For example, at a value of 0.5 they
        // are half size and half transparent.
        scaleOutAnimator = ValueAnimator.ofFloat(1.0f, 0.0f)
        scaleOutAnimator?.apply {
            addUpdateListener {
                requireView().findViewById<ImageView>(R.id.ivBeautifyIcon).scaleX = it.animatedValue as Float
                requireView().findViewById<ImageView>(R.id.ivBeautifyIcon).scaleY = it.animatedValue as Float
                requireView().findViewById<ImageView>(R.id.ivBeautifyIconBg).scaleX = it.animatedValue as Float
                requireView().findViewById<ImageView>(R.id.ivBeautifyIconBg).scaleY = it.animatedValue as Float
                requireView().findViewById<ConstraintLayout>(R.id.beautifyingProgressLayout).alpha =
                    it.animatedValue as Float
            }
            duration = 500
            start()
            // The listener is added after start(), but it still fires, because the animation ends
            // on a later frame.
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    requireView().findViewById<ConstraintLayout>(R.id.beautifyingProgressLayout).visibility =
                        View.GONE
                    showCompletedView()
                }
            })
        }
    }

    private fun showCompletedView() {
        if (completedView == null) {
            completedView = requireView().findViewById<ViewStub>(R.id.viewStubBeautifyCompleted).inflate()
        }
        completedView?.visibility = View.VISIBLE
        closeButton = completedView?.findViewById(R.id.btnBeautifiedClosed)
        closeButton?.setOnClickListener {
            fragmentManager?.popBackStack()
        }

        val descTextView = completedView?.findViewById<TextView>(R.id.tvBeautifyDesc)
        // -2 gives the "wonderful" text, and -1 or 0 give the failure text. Any other value is
        // formatted into the normal text, so 85 is passed as "85".
        when (mTuningMusicViewModel.recordInfo.mBeautifyResult) {
            -2 -> {
                descTextView?.setText(R.string.edit_tuning_result_wonderful)
            }
            -1, 0 -> {
                descTextView?.setText(R.string.edit_tuning_result_failed)
            }
            else -> {
                descTextView?.setText(
                    getString(
                        R.string.edit_tuning_result_normal, mTuningMusicViewModel
                            .recordInfo.mBeautifyResult.toString()
                    )
                )
            }
        }

        completedIcon = completedView?.findViewById(R.id.ivBeautifyIconCompleted)
        // The SVGA animation plays once and keeps its last frame on screen when it stops.
        completedIcon?.loops = 1
        completedIcon?.clearsAfterStop = false
        // Only onFinished() does anything: it starts the fade-in of the completed texts.
        completedIcon?.callback = object : SVGACallback {
            override fun onStep(frame: Int, percentage: Double) {
            }

            override fun onFinished() {
                KLog.i("TuningActivity", "onFinished")
                fadeInCompletedViews()
            }

            override fun onRepeat() {
            }
        }

    }

    private fun fadeInCompletedViews() {

        // The title and description fade from 0 to 1 over 400 ms. The close button is only made
        // visible, not faded.
        fadeInAnimator = ValueAnimator.ofFloat(0f, 1f)
        fadeInAnimator?.addUpdateListener {
            titleView?.alpha = it.animatedValue as Float
            descView?.alpha = it.animatedValue as Float
        }
        // These are assigned before start(), so the update listener sees non-null views on its
        // first frame.
        titleView = completedView?.findViewById(R.id.tvBeautifyTitle)
        descView = completedView?.findViewById(R.id.tvBeautifyDesc)
        closeView = completedView?.findViewById(R.id.btnBeautifiedClosed)
        fadeInAnimator?.addListener(object : AnimatorListenerAdapter() {
            // The views become visible at the start while their alpha is still near 0, so they do
            // not flash at full opacity.
            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)
                closeView?.visibility = View.VISIBLE
                descView?.visibility = View.VISIBLE
                titleView?.visibility = View.VISIBLE
            }
        })
        fadeInAnimator?.duration = 400
        fadeInAnimator?.start()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        completedIcon?.stopAnimation()
        // Listeners are removed before cancel(), because cancel() calls onAnimationEnd. That would
        // otherwise hide the layout and inflate the completed view while the fragment is being
        // destroyed.
        scaleOutAnimator?.removeAllUpdateListeners()
        scaleOutAnimator?.removeAllListeners()
        scaleOutAnimator?.cancel()
        fadeInAnimator?.removeAllUpdateListeners()
        fadeInAnimator?.cancel()
        iconRotationAnimator?.removeAllListeners()
        iconRotationAnimator?.removeAllUpdateListeners()
        iconRotationAnimator?.cancel()

        // Undoes the tempPause from onViewCreated.
        mTuningMusicViewModel.tempResume()
        KLog.i("TuningActivity", "Beautify Destory")
    }
}
