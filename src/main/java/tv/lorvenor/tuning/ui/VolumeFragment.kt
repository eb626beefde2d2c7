/*
 * Fragment that lets the user adjust the tempo and the vocal and instrumental volumes of a
 * recording through a TuningMusicViewModel shared at activity scope. When the view is created it
 * seeds the three bars from the ViewModel's current tuningInfo. It then wires each control to push
 * changes into the ViewModel and to report an effect with the record's acpId. Volumes also flow
 * back the other way, because the observed tuningInfoLiveData rewrites both volume bars.
 */
package tv.lorvenor.tuning.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import kotlinx.android.synthetic.main.fragment_tuning_volume.*
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseFragment
import tv.lorvenor.main.R
import tv.lorvenor.main.ScoreOverlay
import tv.lorvenor.main.bean.RecordTuningInfo
import tv.lorvenor.tuning.viewmodel.TuningMusicViewModel
import tv.lorvenor.tuning.viewmodel.TuningViewModelFactory
import tv.lorvenor.utils.ReportHelper
import tv.lorvenor.view.TempoProgressView

class VolumeFragment : LorvenorBaseFragment() {
    private lateinit var tuningMusicViewModel: TuningMusicViewModel
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tuning_volume, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity.let {
            // Scoping to the activity gives this fragment the same ViewModel instance as other
            // fragments of that activity. The activity must be attached at this point, or the !!
            // throws.
            tuningMusicViewModel = ViewModelProviders.of(it!!, TuningViewModelFactory.getInstance()).get(TuningMusicViewModel::class.java)
        }

        val tuningInfo = tuningMusicViewModel.tuningInfo
        seekBarTempo.progress = tuningInfo.tempo
        seekBarVolumeVocal.progress = tuningInfo.recordVolume
        seekBarInstrumentalVolume.progress = tuningInfo.instrumentalVolume
        // Dragging only updates the buttons. The tempo is committed and reported once, when the
        // drag ends.
        seekBarTempo.mListener = (object : TempoProgressView.ProgressListener {
            override fun onProgressEnd() {
                tuningMusicViewModel.setTempo(seekBarTempo.progress)
                ReportHelper.setReportEnabled(true)
                ReportHelper.reportEffect(tuningMusicViewModel.recordInfo.acpId, "")
            }

            override fun onProgressChanged(newProgress: Int) {
                // The range is treated as symmetric around zero: with max 100, a progress of -100
                // disables the down button and 100 disables the up button.
                btnTempoDown.isEnabled = -seekBarTempo.progress < seekBarTempo.max
                btnTempoUp.isEnabled = seekBarTempo.progress < seekBarTempo.max
            }
        })


        btnTempoDown.setOnClickListener {
            ReportHelper.setReportEnabled(true)
            // Each tap moves the tempo by 30, commits whatever progress the bar then holds, and
            // reports.
            seekBarTempo.updateProgress(seekBarTempo.progress - 30)
            tuningMusicViewModel.setTempo(seekBarTempo.progress)
            ReportHelper.reportEffect(tuningMusicViewModel.recordInfo.acpId, "")
        }

        btnTempoUp.setOnClickListener {
            ReportHelper.setReportEnabled(true)
            seekBarTempo.updateProgress(seekBarTempo.progress + 30)
            tuningMusicViewModel.setTempo(seekBarTempo.progress)
            ReportHelper.reportEffect(tuningMusicViewModel.recordInfo.acpId, "")
        }

        // The observer is bound to the fragment's lifecycle. Setting progress here fires
        // onProgressChanged with fromUser false, which the volume listeners ignore, so these
        // updates do not loop back into setVolumes.
        tuningMusicViewModel.tuningInfoLiveData.observe(this, object : Observer<RecordTuningInfo> {
            override fun onChanged(tuningInfo: RecordTuningInfo?) {
                updateVolumes(tuningInfo)
            }

            private fun updateVolumes(tuningInfo: RecordTuningInfo?) {
                if (tuningInfo == null) {
                    return
                }

                seekBarVolumeVocal.progress = tuningInfo!!.recordVolume
                seekBarInstrumentalVolume.progress = tuningInfo!!.instrumentalVolume
            }

        })

        seekBarInstrumentalVolume.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Both bars' values are sent together on every user move, so the ViewModel
                    // always receives a full volume pair.
                    tuningMusicViewModel.setVolumes(seekBarVolumeVocal.progress, seekBarInstrumentalVolume.progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            // Reports once per drag, when the finger lifts, rather than on every progress step.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                ReportHelper.reportEffect(tuningMusicViewModel.recordInfo.acpId, "")
            }

        })

        seekBarVolumeVocal.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    tuningMusicViewModel.setVolumes(seekBarVolumeVocal.progress, seekBarInstrumentalVolume.progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                ReportHelper.reportEffect(tuningMusicViewModel.recordInfo.acpId, "")
            }
        })

        // Debug builds append the overlay filter value to the tempo label and prefix positive
        // values with a plus, so 5 shows as ": + 5".
        if (BasicConfig.getInstance().isDebuggable) {
            tvVolumeTempo.text = tvVolumeTempo.text.toString() + " : " + (if (ScoreOverlay.getFilterValue() > 0) "+" else "") + " " + ScoreOverlay.getFilterValue()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
