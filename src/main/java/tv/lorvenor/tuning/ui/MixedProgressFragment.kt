/*
 * Shows progress while a recording is mixed with its tuning settings, then reacts to the result.
 * When the view is created it fetches the activity-scoped music and mix view models, observes the
 * mix result, pauses the music model, and starts the mix from the music model's record and tuning
 * info. Each result state either switches between the progress layout and a lazily inflated
 * failure view, or finishes the activity and opens the song page. The failure view's retry button
 * calls startMixing again. The tempPause here is paired with tempResume in onDestroy.
 */
package tv.lorvenor.tuning.ui

import tv.athena.util.view.requireView
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.lorvenor.basesdk.kpi.annotation.ActionResult
import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseFragment
import tv.lorvenor.homeui.api.ILorvenorHomService
import tv.lorvenor.main.R
import tv.lorvenor.main.bean.EffectItem
import tv.lorvenor.tuning.viewmodel.TuningMixViewModel
import tv.lorvenor.tuning.viewmodel.TuningMusicViewModel
import tv.lorvenor.tuning.viewmodel.TuningViewModelFactory

class MixedProgressFragment : LorvenorBaseFragment() {

    /**
     * Stays null until the first state 6 result inflates the stub. inflateFailedView uses it as a
     * guard because a ViewStub can be inflated only once.
     */
    private var failedView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tuning_mix_wrapper, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binding has to run before startMixing, which reads both lateinit view model fields.
        bindViewModels()
        startMixing()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the tempPause that bindViewModels issued when the view was created.
        mTuningMusicViewModel.tempResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Both models come from the host activity's provider, so they are shared with that activity's
     * other fragments and outlive this one.
     */
    lateinit var mTuningMusicViewModel: TuningMusicViewModel
    lateinit var mTuningMixedViewModel: TuningMixViewModel

    private fun bindViewModels() {
        mTuningMusicViewModel = ViewModelProviders.of(activity!!, TuningViewModelFactory.getInstance()).get(TuningMusicViewModel::class.java)
        mTuningMixedViewModel = ViewModelProviders.of(activity!!, TuningViewModelFactory.getInstance()).get(TuningMixViewModel::class.java)

        // The fragment itself is the lifecycle owner, so the observer stays attached until
        // onDestroy. Null results are ignored.
        mTuningMixedViewModel.resultLiveData.observe(this, object : Observer<ActionResult> {
            override fun onChanged(it: ActionResult?) {
                it ?: return
                when (it.state) {
                    // State 1 also hides the failure view if it was shown earlier, so the progress
                    // layout replaces it when a new mix starts reporting.
                    1 -> {
                        requireView().findViewById<ConstraintLayout>(R.id.mixedProgressLayout).visibility = View.VISIBLE
                        failedView?.visibility = View.GONE
                    }
                    2 -> {
                        // Shows the progress value followed by a percent sign, so a progress of 42
                        // displays "42%".
                        requireView().findViewById<TextView>(R.id.tvMixedProgress).text = "${it.progress}%"
                        requireView().findViewById<ConstraintLayout>(R.id.mixedProgressLayout).visibility = View.VISIBLE
                    }
                    5 -> {
                        // 合成成功 进入我的歌曲页
                        activity?.let {
                            // The activity is finished first, and the same captured reference then
                            // starts the song activity with the mix model's songId.
                            it.finish()
                            ServiceLocator.get(ILorvenorHomService::class.java)!!.startMySongActivity(it, mTuningMixedViewModel.songId, 6)
                        }
                    }
                    6 -> {
                        // On first failure this inflates the stub. The progress layout is then
                        // hidden through view?., so that step does nothing if the view is already
                        // gone.
                        inflateFailedView()
                        failedView?.visibility = View.VISIBLE
                        view?.findViewById<ConstraintLayout>(R.id.mixedProgressLayout)?.visibility = View.GONE
                        // 合成失败 显示退出回到菜单
                    }
                    else -> {

                    }
                }
            }
        })
        mTuningMusicViewModel.tempPause()
    }

    private fun startMixing() {
        // A missing effect item falls back to a default EffectItem, so startMix always gets a
        // non-null one.
        val effectItem = mTuningMusicViewModel.tuningInfo.effectItem ?: EffectItem()
        mTuningMixedViewModel.startMix(mTuningMusicViewModel.recordInfo, mTuningMusicViewModel.tuningInfo, effectItem)
        KLog.i("MixedProgressFragment", "Start Mixed")
    }

    private fun inflateFailedView() {
        if (failedView != null) return
        val inflate = requireView().findViewById<ViewStub>(R.id.viewStubMixedFailed).inflate()
        failedView = inflate
        inflate.findViewById<View>(R.id.tvMixedRetry).setOnClickListener {
            // A retry reads the current record and tuning info again, just like the first start.
            startMixing()
        }
        inflate.findViewById<View>(R.id.btnMixedClosed).setOnClickListener {
            // Closing pops the top entry of the activity's fragment back stack; it does not finish
            // the activity.
            activity?.supportFragmentManager?.popBackStack()
        }
    }

}
