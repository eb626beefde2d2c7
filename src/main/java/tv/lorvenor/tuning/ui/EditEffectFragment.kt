/*
 * Shows a dialog for editing one EffectItem, passed in the arguments under "arg_effect", across
 * four EffectEditView panels: equalizer, reverb, compressor and limiter. A separate switch toggles
 * the shared view model's drcEnabled flag. The dialog opens over the full screen and has its
 * height cut to 80% of the screen in onStart. onViewCreated fills any null parameter array on the
 * item with zeros and builds each panel's cells from it. Each panel's listener then copies the
 * edited values back into the same item and calls TuningMusicViewModel.applyEffect, so the view
 * model always receives the whole item, not a single panel.
 */
package tv.lorvenor.tuning.ui

import tv.athena.util.view.requireView
import android.app.Dialog
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.Switch
import java.util.Arrays
import tv.athena.klog.api.KLog
import tv.lorvenor.basesdk.kpi.basecomponent.BaseDialogFragment
import tv.lorvenor.basesdk.kpi.util.DimenUtils
import tv.lorvenor.main.R
import tv.lorvenor.main.bean.EffectItem
import tv.lorvenor.tuning.viewmodel.TuningMusicViewModel
import tv.lorvenor.tuning.viewmodel.TuningViewModelFactory
import tv.lorvenor.view.EffectEditView
import tv.lorvenor.view.EffectEditView.CellConfig
import tv.lorvenor.view.EffectEditView.ValueFormatter

class EditEffectFragment : BaseDialogFragment() {

    /**
     * Obtained from the activity's ViewModel store, so it is the same instance that other
     * fragments of that activity get.
     */
    private lateinit var tuningViewModel: TuningMusicViewModel
    /**
     * Edited in place by every panel listener and handed whole to applyEffect; set in
     * onViewCreated only when the argument is present.
     */
    private lateinit var effectItem: EffectItem

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be called before the dialog is created in onCreateDialog, or the frameless style
        // and theme do not apply.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogTheme)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        // Fills the screen at first; onStart later replaces the height.
        dialog.window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog.window.setGravity(Gravity.CENTER)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        dialog?.takeIf { it.window != null }?.apply {
            // Height is 80% of the screen height, truncated; for a screen height of 1999 px,
            // 1599.2 becomes 1599.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, (DimenUtils.getScreenHeight() * 0.80).toInt())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_effect_edit_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // activity!! throws if the fragment is not attached when the view is created.
        tuningViewModel = ViewModelProviders.of(activity!!, TuningViewModelFactory.getInstance())
            .get(TuningMusicViewModel::class.java)
        // arguments!! throws when there is no arguments bundle at all; a bundle without
        // "arg_effect" only closes the dialog.
        val effect = arguments!!["arg_effect"]
        if (effect == null) {
            dismissAllowingStateLoss()
            return
        }
        // A value of any type other than EffectItem throws ClassCastException here.
        effectItem = effect as EffectItem

        requireView().findViewById<Switch>(R.id.swEnableDrc).apply {
            // The initial state is set before the listener is attached, so it is not written back
            // to the view model.
            isChecked = tuningViewModel.drcEnabled
            setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                    tuningViewModel.drcEnabled = isChecked
                }
            })
        }

        requireView().findViewById<EffectEditView>(R.id.preset_layout).apply {
            addSwitch("均衡器", effectItem.eqEnable)
            // A null equalizer array becomes 11 zeros, which matches the 11 cells below, so every
            // eq!![i] read is in range.
            effectItem.eq = effectItem.eq ?: FloatArray(11)
            updateCells(
                arrayListOf(
                    CellConfig(12, -12, 10, "Preamp", true, effectItem.eq!![0]),
                    CellConfig(12, -12, 10, "31Hz", true, effectItem.eq!![1]),
                    CellConfig(12, -12, 10, "62Hz", true, effectItem.eq!![2]),
                    CellConfig(12, -12, 10, "125Hz", true, effectItem.eq!![3]),
                    CellConfig(12, -12, 10, "250Hz", true, effectItem.eq!![4]),
                    CellConfig(12, -12, 10, "500Hz", true, effectItem.eq!![5]),
                    CellConfig(12, -12, 10, "1kHz", true, effectItem.eq!![6]),
                    CellConfig(12, -12, 10, "2kHz", true, effectItem.eq!![7]),
                    CellConfig(12, -12, 10, "4kHz", true, effectItem.eq!![8]),
                    CellConfig(12, -12, 10, "8kHz", true, effectItem.eq!![9]),
                    CellConfig(12, -12, 10, "16kHz", true, effectItem.eq!![10])
                )
            )
            // Each change overwrites eqEnable and the eq entries by position, then sends the whole
            // item to applyEffect.
            mListener = object : EffectEditView.OnValuesChangedListener {
                override fun onValuesChanged(enabled: Boolean, values: Array<Number>) {
                    effectItem.eqEnable = enabled
                    // Logged before the copy, so the line shows old values then new values.
                    KLog.info(
                        TAG,
                        "Preset ${Arrays.toString(effectItem.eq)} -> ${Arrays.toString(values)}"
                    )
                    for ((index, value) in values.withIndex()) {
                        effectItem.eq!![index] = value.toFloat()
                    }
                    tuningViewModel.applyEffect(effectItem)
                }
            }
        }

        requireView().findViewById<EffectEditView>(R.id.reverb_layout).apply {
            addSwitch("混响器", effectItem.reverbEnable)
            // A null reverb array becomes 10 zeros, one for each of the 10 cells.
            effectItem.reverb = effectItem.reverb ?: FloatArray(10)
            updateCells(
                arrayListOf(
                    CellConfig(5, 0, 100, "Factor", true, effectItem.reverb!![0]),
                    CellConfig(20, -100, 10, "Wet", true, effectItem.reverb!![1]),
                    CellConfig(20, -100, 10, "Dry", true, effectItem.reverb!![2]),
                    CellConfig(1, 0, 100, "Feedback", true, effectItem.reverb!![3]),
                    CellConfig(1, 0, 100, "Damp1", true, effectItem.reverb!![4]),
                    CellConfig(1, 0, 100, "Damp2", true, effectItem.reverb!![5]),
                    CellConfig(1, 0, 100, "Damp3", true, effectItem.reverb!![6]),
                    CellConfig(16, 0, 100, "Time", true, effectItem.reverb!![7]),
                    CellConfig(1, 0, 100, "Width", true, effectItem.reverb!![8]),
                    CellConfig(500, -500, 1, "Delay", true, effectItem.reverb!![9])
                )
            )
            mListener = object : EffectEditView.OnValuesChangedListener {
                override fun onValuesChanged(enabled: Boolean, values: Array<Number>) {
                    effectItem.reverbEnable = enabled
                    KLog.info(
                        TAG,
                        "Reverb ${Arrays.toString(effectItem.reverb)} -> ${Arrays.toString(values)}"
                    )
                    for ((index, value) in values.withIndex()) {
                        effectItem.reverb!![index] = value.toFloat()
                    }
                    tuningViewModel.applyEffect(effectItem)
                }
            }
        }

        requireView().findViewById<EffectEditView>(R.id.compressor_layout).apply {
            addSwitch("压限器", effectItem.compressEnable)
            // The compressor is stored as an IntArray of 6, unlike the other float arrays.
            effectItem.compressor = effectItem.compressor ?: IntArray(6)
            updateCells(
                arrayListOf(
                    CellConfig(0, -20, 1, "阈值", true, effectItem.compressor!![0]),
                    CellConfig(0, 0, 1, "留空", false, effectItem.compressor!![1]),
                    CellConfig(3, 0, 1, "比率", true, effectItem.compressor!![2], CompressRatioFormatter()),
                    CellConfig(1, 0, 1, "平滑", true, effectItem.compressor!![3]),
                    CellConfig(300, 0, 1, "释放时间", true, effectItem.compressor!![4]),
                    CellConfig(300, 2, 1, "上升时间", true, effectItem.compressor!![5])
                )
            )
            mListener = object : EffectEditView.OnValuesChangedListener {
                override fun onValuesChanged(enabled: Boolean, values: Array<Number>) {
                    effectItem.compressEnable = enabled
                    KLog.info(
                        TAG,
                        "Compress ${Arrays.toString(effectItem.compressor)} -> ${Arrays.toString(values)}"
                    )
                    for ((index, value) in values.withIndex()) {
                        // toInt drops the fraction, so an edited value of 2.7 is stored as 2.
                        effectItem.compressor!![index] = value.toInt()
                    }
                    tuningViewModel.applyEffect(effectItem)
                }
            }
        }

        requireView().findViewById<EffectEditView>(R.id.limiter_layout).apply {
            addSwitch("Limiter", effectItem.limiterEnable)
            // A null limiter array becomes 9 zeros, one for each of the 9 cells.
            effectItem.limiter = effectItem.limiter ?: FloatArray(9)
            updateCells(
                arrayListOf(
                    CellConfig(0, -30, 100, "Ceiling", true, effectItem.limiter!![0]),
                    CellConfig(0, -10, 10, "Threshold", true, effectItem.limiter!![1]),
                    CellConfig(30, 0, 10, "PreGain", true, effectItem.limiter!![2]),
                    CellConfig(1000, 0, 1, "Release", true, effectItem.limiter!![3]),
                    CellConfig(1000, 0, 1, "Attack", true, effectItem.limiter!![4]),
                    CellConfig(8, 0, 100, "Lookahead", true, effectItem.limiter!![5]),
                    CellConfig(2, 0.5, 100, "LookaheadRatio", true, effectItem.limiter!![6]),
                    CellConfig(100, 0, 10, "RMS", true, effectItem.limiter!![7]),
                    CellConfig(1, 0, 100, "StLink", true, effectItem.limiter!![8])
                )
            )
            // Same write-back pattern as the other panels: the enable flag, then the values by
            // position, then applyEffect.
            mListener = object : EffectEditView.OnValuesChangedListener {
                override fun onValuesChanged(enabled: Boolean, values: Array<Number>) {
                    effectItem.limiterEnable = enabled
                    KLog.info(
                        TAG,
                        "Limiter ${Arrays.toString(effectItem.limiter)} -> ${Arrays.toString(values)}"
                    )
                    for ((index, value) in values.withIndex()) {
                        effectItem.limiter!![index] = value.toFloat()
                    }
                    tuningViewModel.applyEffect(effectItem)
                }
            }
        }
    }

    // Shows the compressor ratio slider position as a ratio label
    private class CompressRatioFormatter : ValueFormatter {
        /**
         * Index 0 to 3 maps to the four ratio labels; the list order defines that mapping.
         */
        private val dicts = listOf("2:1", "4:1", "6:1", "10:1")
        override fun format(value: Number): String {
            // The value is truncated before the lookup, so 2.9 shows "6:1". Only positions 0 to 3
            // have a label; any other index throws IndexOutOfBoundsException.
            return dicts[value.toInt()]
        }
    }

    companion object {
        /**
         * Tag used by every KLog.info call in the panel listeners.
         */
        private const val TAG = "EditEffectFragment"
    }
}
