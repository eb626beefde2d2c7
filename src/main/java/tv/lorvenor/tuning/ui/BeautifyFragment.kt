/*
 * Drives a one-tap voice beautify screen from a state number in a TuningMusicViewModel that is
 * shared with the host activity. State 2 shows the start button. State 3 inflates a progress stub
 * and asks BeautifySoundViewModel to process the recording and tuning info. State 4 inflates a
 * completed stub, plays a one-shot SVGA animation and then fades in the contrast and cancel
 * controls. Results from the processing model (5, 2 and 6) are passed back to the shared model
 * rather than changing these views directly. Views inflated from stubs are cached in fields, and
 * those fields are reset whenever a new layout is created.
 */
package tv.lorvenor.tuning.ui

import tv.athena.util.view.requireView
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGACallback
import tv.athena.klog.api.KLog
import tv.athena.util.toast.ToastUtils
import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseFragment
import tv.lorvenor.main.R
import tv.lorvenor.tuning.viewmodel.BeautifySoundViewModel
import tv.lorvenor.tuning.viewmodel.TuningMusicViewModel
import tv.lorvenor.tuning.viewmodel.TuningViewModelFactory
import tv.lorvenor.utils.ReportHelper

/**
 * 一键美声功能
 *
 */
class BeautifyFragment : LorvenorBaseFragment() {
    private lateinit var mTuningMusicViewModel: TuningMusicViewModel
    private lateinit var mBeautifyViewModel: BeautifySoundViewModel
    /**
     * Null means the matching ViewStub has not been inflated for the current layout. A ViewStub
     * can be inflated only once, so these fields are the only guard against inflating it a second
     * time.
     */
    private var completedView: View? = null
    private var beautifyingView: View? = null
    // 美声完成视图的取消按钮
    private var cancelButton: TextView? = null
    // 美声完成视图的对比Switch
    private var contrastSwitch: Switch? = null
    // 对比说明
    private var contrastDescView: TextView? = null
    // 美声中进度条
    private var beautifyProgress: ProgressBar? = null
    // 美声进度条中的百分比文字
    private var progressText: TextView? = null
    // 美声完成动画
    private var completedAnimView: SVGAImageView? = null
    // 美声完成后控件的渐显动画
    private var fadeAnimator: ValueAnimator? = null

    /**
     * A new layout makes the old stub views detached, so they are cleared here. Without this,
     * applyState would skip inflation and change visibility on views that are no longer shown.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // 清除缓存的View
        completedView = null
        beautifyingView = null
        return inflater.inflate(R.layout.fragment_tuning_beauty_wrapper, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This must run after the view exists, because binding uses viewLifecycleOwner and
        // requireView().
        bindViewModels()
    }

    private fun bindViewModels() {
        // 跟Activity共享ViewModel
        mTuningMusicViewModel = ViewModelProviders.of(activity!!, TuningViewModelFactory.getInstance()).get(TuningMusicViewModel::class.java)
        mBeautifyViewModel = ViewModelProviders.of(activity!!, TuningViewModelFactory.getInstance()).get(BeautifySoundViewModel::class.java)

        // 一键美声：状态观察
        mTuningMusicViewModel.beautifyState.observe(viewLifecycleOwner, Observer {
            state -> run {
                // Null states are ignored. Any number other than 2, 3 or 4 is also a no-op in
                // applyState.
                state?.let { applyState(it) }
            }
        })

        // 一键美声：对比原唱
        mTuningMusicViewModel.mOriginSoundContrastLiveData.observe(viewLifecycleOwner, Observer {
            isOriginSound -> run {
                isOriginSound?.let {
                    // contrastSwitch stays null until the completed view is bound, so earlier
                    // updates are dropped. bindCompletedView reads the current value itself to
                    // cover this.
                    contrastSwitch?.setChecked(it)
                }
            }
        })

        // 根据用户离开页面时的状态就地恢复
        mTuningMusicViewModel.beautifyState.value?.let {
            KLog.debug("BeautifyFragment", "BeautifyFragment Created $it")
            applyState(it)
        }

        // 一键美声按钮
        requireView().findViewById<Button>(R.id.btnOneKeyBeauty).setOnClickListener {
            // KPI 之 效果
            mTuningMusicViewModel.checkBeautifyResult()
            ReportHelper.reportEffect(mTuningMusicViewModel.recordInfo.acpId, "")
        }
    }

    /**
     * Each branch hides or shows the start layout, the progress view and the completed view. This
     * leaves one of them visible for states 2, 3 and 4.
     */
    private fun applyState(state : Int) {
        when(state) {
            // 未美声：显示一键美声按钮
            2 -> {
                // These controls are enabled again because the user may be returning to state 2
                // after a cancel or a failure.
                requireView().findViewById<Button>(R.id.btnOneKeyBeauty).isEnabled = true
                requireView().findViewById<View>(R.id.beautifyIcon).isEnabled = true
                requireView().findViewById<TextView>(R.id.tvBeautyDesc).isEnabled = true
                completedView?.visibility = View.GONE
                beautifyingView?.visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.tuningBeautyLayout).visibility = View.VISIBLE
            }
            // 美声中
            3 -> {
                requireView().findViewById<ConstraintLayout>(R.id.tuningBeautyLayout).visibility = View.GONE
                showBeautifyingView()
                mBeautifyViewModel.beautifySound(mTuningMusicViewModel.recordInfo, mTuningMusicViewModel.tuningInfo)
                beautifyingView?.visibility = View.VISIBLE
            }
            // 美声完成
            4 -> {
                if (completedView == null) {
                    // The stub is inflated only when no completed view is cached for this layout.
                    completedView = requireView().findViewById<ViewStub>(R.id.viewStubBeautyCompleted).inflate()
                }
                // This runs on every entry to state 4. It looks up the controls again and replaces
                // their listeners and the animation callback.
                bindCompletedView()
                // The non-null assertion relies on bindCompletedView having just set
                // completedAnimView, which it does whenever completedView is non-null.
                completedAnimView!!.startAnimation()
                // These controls are hidden here and shown again by startFadeAnimation once the
                // SVGA animation is near its end.
                contrastSwitch?.visibility = View.GONE
                contrastDescView?.visibility = View.GONE
                cancelButton?.visibility = View.GONE
                completedView?.visibility = View.VISIBLE
                beautifyingView?.visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.tuningBeautyLayout).visibility = View.GONE
            }
        }
    }

    private fun showBeautifyingView() {
        // The early return means the observer below is registered at most once per layout, since
        // beautifyingView is reset in onCreateView.
        if (beautifyingView != null) {
            return
        }
        // 第一次进入美声，则加载美声中的动画
        beautifyingView = requireView().findViewById<ViewStub>(R.id.viewStubBeautifying).inflate()
        beautifyProgress = beautifyingView!!.findViewById<ProgressBar>(R.id.beautifyProgress)
        progressText = beautifyingView!!.findViewById<TextView>(R.id.tvBeautifyProgress)
        mBeautifyViewModel.beautifyState.observe(viewLifecycleOwner, Observer {
            beautifyState -> run {
                if (beautifyState == null) {
                    return@Observer
                }
                when(beautifyState.state) {
                    5 -> {
                        // 美声成功：美声完成视图
                        mTuningMusicViewModel.switchToBeautifiedFile()
                    }
                    2 -> {
                        // 美声进度
                        progressText?.text = beautifyState.progress.toString() + "%"
                        progressText?.visibility = View.VISIBLE
                    }
                    6 -> {
                        // 美声失败：重置状态，并提示美声失败
                        ToastUtils.show(R.string.edit_tuning_failed_toast)
                        // Resetting the shared state lets the beautify button be used again after
                        // a failure.
                        mTuningMusicViewModel.resetBeautifyState()
                    }
                    else -> {
                    }
                }

            }
        })
    }

    // 绑定美声完成视图的UI控件，并设置相关动画
    private fun bindCompletedView() {
        if (completedView == null) {
            return
        }
        cancelButton = completedView!!.findViewById<TextView>(R.id.btnCancelBeautify)
        // The negative button only logs. The positive button restores the original sound and
        // reports the effect.
        cancelButton!!.setOnClickListener {
            // 显示取消美声的对话框
            AlertDialog.Builder(activity!!, R.style.DarkDialog).setMessage(R.string.edit_tuning_cancel_remind)
                .setNegativeButton(R.string.edit_tuning_cancel_cancel) { dialog, which -> KLog.debug("BeautifyFragment", "Cancel AlertDialog") }
                .setPositiveButton(R.string.edit_tuning_cancel_confirm) { dialog, which ->
                    KLog.debug("BeautifyFragment", "Cancel Beautify!")
                    // 设置状态
                    mTuningMusicViewModel.restoreOriginal()
                    // KPI 之 效果
                    ReportHelper.reportEffect(mTuningMusicViewModel.recordInfo.acpId, "")
                }.show()
        }
        contrastSwitch = completedView!!.findViewById<Switch>(R.id.switchContrast)
        // A click toggles the shared contrast flag. Its observer then writes the checked state
        // back to the switch.
        contrastSwitch!!.setOnClickListener {
            mTuningMusicViewModel.toggleOriginalSound()
            // KPI 之 效果
            ReportHelper.reportEffect(mTuningMusicViewModel.recordInfo.acpId, "")
        }
        contrastDescView = completedView!!.findViewById(R.id.switchContrastBeautifyDesc)
        // The description text works as a second touch target for the same toggle.
        contrastDescView?.setOnClickListener {
            mTuningMusicViewModel.toggleOriginalSound()
            // KPI 之 效果
            ReportHelper.reportEffect(mTuningMusicViewModel.recordInfo.acpId, "")
        }
        // 再次进入页面时，则记住原唱的状态
        contrastSwitch!!.setChecked(mTuningMusicViewModel.mOriginSoundContrastLiveData.value!!)
        completedAnimView = completedView!!.findViewById<SVGAImageView>(R.id.ivBeautifyIconCompleted)
        // The animation plays once and keeps its last frame on screen instead of clearing it.
        completedAnimView!!.loops = 1
        completedAnimView!!.clearsAfterStop = false

        completedAnimView!!.callback = object : SVGACallback {
            override fun onFinished() {
                KLog.debug("TuningActivity", "onFinished")
                startFadeAnimation()
            }

            // Once playback passes 90%, the fade starts early. Repeated step calls while the fade
            // is running return at the isRunning check.
            override fun onStep(frame: Int, percentage: Double) {
                if (percentage > 0.9f) {
                    startFadeAnimation()
                }
            }

            override fun onRepeat() {
            }
        }
    }

    private fun startFadeAnimation() {
        // This check prevents overlapping fades, because both onStep and onFinished call this
        // method.
        if (fadeAnimator?.isRunning == true) {
            return
        }
        // The animated value, from 0 to 1 over 400 ms, is copied as alpha onto the three controls.
        fadeAnimator = ValueAnimator.ofFloat(0f, 1f)
        fadeAnimator!!.addUpdateListener { animation ->
            contrastSwitch?.alpha = animation.animatedValue as Float
            cancelButton?.alpha = animation.animatedValue as Float
            contrastDescView?.alpha = animation.animatedValue as Float
        }
        fadeAnimator!!.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)
                // The controls become visible when the fade starts, so the first update's alpha is
                // what they show as they appear.
                contrastSwitch?.visibility = View.VISIBLE
                contrastDescView?.visibility = View.VISIBLE
                cancelButton?.visibility = View.VISIBLE
            }
        })
        fadeAnimator!!.duration = 400
        fadeAnimator!!.start()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing listeners and cancelling stop any pending alpha writes. Clearing the SVGA
        // callback stops a late onStep or onFinished from starting a new fade.
        fadeAnimator?.removeAllUpdateListeners()
        fadeAnimator?.cancel()
        fadeAnimator = null
        completedAnimView?.callback = null
        completedAnimView?.stopAnimation()
        completedAnimView = null
    }

    /**
     * Nothing is released here. Cached views are cleared the next time onCreateView runs.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
