/*
 * Shows the effect list, a denoise switch and a tone seek bar, all bound to a TuningMusicViewModel
 * that is shared through the host activity. LiveData from the view model feeds the views: the
 * effect list fills the recycler, the tuning info picks the selected item, and the record file
 * type sets the switch. User input goes the other way, through selectEffect, toggleDenoise and
 * setTimbre, and effect picks and tone changes are also sent to ReportHelper.
 */
package tv.lorvenor.tuning.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import kotlinx.android.synthetic.main.fragment_tuning_effect.*
import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseFragment
import tv.lorvenor.main.R
import tv.lorvenor.main.bean.EffectItem
import tv.lorvenor.main.bean.RecordInfo
import tv.lorvenor.tuning.viewmodel.TuningMusicViewModel
import tv.lorvenor.tuning.viewmodel.TuningViewModelFactory
import tv.lorvenor.utils.ReportHelper
import tv.lorvenor.view.EffectRecyclerView

/**
 *  Effect Fragment
 */
class EffectFragment : LorvenorBaseFragment() {
    private lateinit var mTuningMusicViewModel: TuningMusicViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tuning_effect, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to the activity, so any fragment that asks with the same activity and factory
        // gets this same instance and sees the same LiveData.
        mTuningMusicViewModel = ViewModelProviders.of(activity!!, TuningViewModelFactory.getInstance()).get(TuningMusicViewModel::class.java)
        // The observers are tied to this fragment's lifecycle, and null values are ignored so the
        // views keep their last state.
        mTuningMusicViewModel.mEffectItemList.observe(this, Observer {
            if (it == null) {
                return@Observer
            }
            recyclerViewEffect.setData(it)
        })
        mTuningMusicViewModel.tuningInfoLiveData.observe(this, Observer {
            if (it == null) {
                return@Observer
            }
            recyclerViewEffect.selectEffectItem(it.effectItem)
        })

        recyclerViewEffect.attachedFragment = this@EffectFragment
        // A tapped item is applied to the view model first, then reported with the record's acpId
        // and the item's key.
        recyclerViewEffect.mItemClickListener = object : EffectRecyclerView.ItemClickListener {
            override fun onItemClick(item: EffectItem) {
                mTuningMusicViewModel.selectEffect(item)
                ReportHelper.reportEffect(mTuningMusicViewModel.recordInfo.acpId, "", item.key)
            }
        }

        switchDenoise.setOnClickListener {
            mTuningMusicViewModel.toggleDenoise()
        }
        mTuningMusicViewModel.recordFileType.observe(this, Observer {
            if (it == null) {
                return@Observer
            }
            switchDenoise.isChecked = (mTuningMusicViewModel.recordFileType.value == RecordInfo.RECORD_TYPE_DENOISED)
        })
        // the result needs no handling here
        mTuningMusicViewModel.denoiseState.observe(this, Observer {
            if (it == null) {
                return@Observer
            }
        })
        // Sets the switch at once from the current value instead of waiting for the observer,
        // which only delivers once the lifecycle has started.
        switchDenoise.isChecked = (mTuningMusicViewModel.recordFileType.value == RecordInfo.RECORD_TYPE_DENOISED)

        seekBarEffectTone.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            // The timbre is only committed when the finger lifts, so dragging sends no values in
            // between.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // the seek bar is offset by 50 from the timbre value
                mTuningMusicViewModel.setTimbre(seekBarEffectTone.progress - 50)
                ReportHelper.reportEffect(mTuningMusicViewModel.recordInfo.acpId, "")
            }
        })
        // This reverses the offset above: a timbre of -20 puts the bar at 30, and if the bar is
        // later dropped at 80, the timbre becomes 30.
        seekBarEffectTone.progress = mTuningMusicViewModel.tuningInfo.timbre + 50
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }
}
