/*
 * Builds the record screen's effect panel, where the user sets accompaniment and voice volume,
 * shifts the tone and picks a sound effect. Each control reads its starting value from the shared
 * view model, writes changes back through it, and reports the action with the song's acpId. Tone,
 * effect list and selected effect are LiveData observed with the view lifecycle owner, so the
 * panel follows later changes while its view exists. All wiring happens in onViewCreated, after
 * onCreateView has inflated the layout, because every lookup goes through requireView().
 */
package tv.lorvenor.record.ui

import tv.athena.util.view.requireView
import android.arch.lifecycle.Observer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import tv.lorvenor.main.R
import tv.lorvenor.main.bean.EffectItem
import tv.lorvenor.record.viewmodel.RecordHiidoUtil
import tv.lorvenor.utils.CropTransformation
import tv.lorvenor.view.EffectRecyclerView

class RecordEffectFragment : BaseRecordFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_record_effect, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loads the record_bg drawable as the panel background, passed through CropTransformation
        // with argument 3.
        Glide.with(this)
                .load(R.drawable.record_bg)
                .apply(RequestOptions.bitmapTransform(CropTransformation(3)))
                .into(requireView().findViewById<ImageView>(R.id.record_effect_bottom_bg))

        //伴奏音量控制
        val instrumentalSeekbar: SeekBar = requireView().findViewById(R.id.instrumental_seekbar)
        // Progress is set before the listener is attached, so this starting value is never sent
        // back to the view model as a change.
        instrumentalSeekbar.progress = getViewModel().getAccompanyVolume()
        instrumentalSeekbar.setPadding(0, 0, 0, 0)
        instrumentalSeekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only drags by the user are written to the view model; progress set from code is
                // ignored here.
                if (fromUser) {
                    getViewModel().setAccompanyVolume(progress)
                }


            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            // Reporting on release sends one report per drag rather than one per progress step.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                //上报伴奏音量调整
                RecordHiidoUtil.reportAdjustAccompanyVolume(getSongInfo().acpId.toString())
            }

        })
        val volumeSeekbar: SeekBar = requireView().findViewById(R.id.volume_seekbar)
        volumeSeekbar.progress = getViewModel().getVoiceVolume()
        volumeSeekbar.setPadding(0, 0, 0, 0)
        //人声音量控制
        volumeSeekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    getViewModel().setVoiceVolume(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                //上报人声音量调整
                RecordHiidoUtil.reportAdjustVoiceVolume(getSongInfo().acpId.toString())
            }

        })

        //音调控制按钮
        val pitchSub: ImageView = requireView().findViewById(R.id.pitch_subtract)
        pitchSub.setOnClickListener {
            //上报调整音调按钮
            RecordHiidoUtil.reportAdjustTone(getSongInfo().acpId.toString())
            getViewModel().lowerTone()
        }

        val pitchAdd: ImageView = requireView().findViewById(R.id.pitch_add)
        pitchAdd.setOnClickListener {
            //上报再次调整音调按钮
            RecordHiidoUtil.reportAdjustToneAgain(getSongInfo().acpId.toString())
            getViewModel().raiseTone()
        }

        // Keeps the label and buttons in step with the tone: at 12 the add button is disabled, at
        // -12 the subtract button is, and any value between enables both.
        getViewModel().getTone().observe(viewLifecycleOwner, Observer {
            val pitchValue: TextView = requireView().findViewById(R.id.pitch_value)
            pitchValue.text = it!!.toString()
            pitchAdd.isEnabled = 12 != it
            pitchSub.isEnabled = -12 != it
        })

        //音调值显示
        val pitchValue: TextView = requireView().findViewById(R.id.pitch_value)
        // Shows the current tone right away, without waiting for the observer above to deliver it.
        pitchValue.text = getViewModel().getTone().value!!.toString()

        getViewModel().getEffectList().observe(viewLifecycleOwner, Observer {
            val effectList: EffectRecyclerView = requireView().findViewById(R.id.effect_list)
            effectList.setData(it!!)
        })

        val effectList: EffectRecyclerView = requireView().findViewById(R.id.effect_list)
        // Fills the list from the current value now; the observer above replaces the data on each
        // later emission.
        effectList.setData(getViewModel().getEffectList().value!!)
        effectList.mItemClickListener = object : EffectRecyclerView.ItemClickListener {
            override fun onItemClick(item: EffectItem) {
                //上报音效栏点击情况
                RecordHiidoUtil.reportSelectEffect(getSongInfo().acpId.toString(), item)
                getViewModel().applyEffect(item)
            }
        }

        // Marks an effect that is already chosen; when none is chosen yet, the list stays unmarked
        // until the observer below receives one.
        if (getViewModel().getEffect().value != null) {
            requireView().findViewById<EffectRecyclerView>(R.id.effect_list).selectEffectItem(getViewModel().getEffect().value!!)
        }
        getViewModel().getEffect().observe(viewLifecycleOwner, Observer {
            // A null effect is skipped, so the item marked last stays marked.
            if (it != null) {
                val effectList: EffectRecyclerView = requireView().findViewById(R.id.effect_list)
                effectList.selectEffectItem(it)
            }
        })

        // A tap on the top area hides the effect panel.
        requireView().findViewById<View>(R.id.top).setOnClickListener {
            hideEffectFragment()
        }
    }
}
