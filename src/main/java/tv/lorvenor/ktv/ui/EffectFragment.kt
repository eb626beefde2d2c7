/*
 * Audio effect panel for a KTV room. Two seek bars read and write the accompaniment and voice
 * volumes on AudioModel, and two buttons step the pitch down or up. An observer on the tone
 * LiveData keeps the pitch label and button enabled states in step with the model. Each control
 * also reports an analytics event with the current room's id, type and audience count.
 */
package tv.lorvenor.ktv.ui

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
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.ktv.KtvRoomHolder
import tv.lorvenor.ktv.yylive.AudioModel
import tv.lorvenor.main.R
import tv.lorvenor.utils.CropTransformation

class EffectFragment : BaseKtvRoomFragment() {


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_record_effect, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cast throws if the id is not in the inflated layout, because a null lookup cannot be
        // cast to ImageView.
        Glide.with(this).load(R.drawable.ktv_bg)
                .apply(RequestOptions.bitmapTransform(CropTransformation(3)))
                .into(findCachedView(R.id.record_effect_bottom_bg) as ImageView)

        val instrumentalSeekbar = findCachedView(R.id.instrumental_seekbar) as SeekBar
        // Starting from the model's value makes the bar match the current volume when the panel
        // opens.
        instrumentalSeekbar.progress = AudioModel.accompanyVolume
        instrumentalSeekbar.setPadding(0, 0, 0, 0)
        instrumentalSeekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(bar: SeekBar?) {
                // With no room, key1 and key3 become the text "null" and key2 falls to "2". key4
                // is "3" for this bar, "2" for the voice bar and "1" for both pitch buttons.
                HiidoReporter.reportEvent("7016", "0092", mapOf(
                        "key1" to KtvRoomHolder.getRoom()?.roomUid.toString(),
                        "key2" to if (KtvRoomHolder.getRoom()?.roomType == 1) "1" else "2",
                        "key3" to KtvRoomHolder.getRoom()?.audienceCount.toString(),
                        "key4" to "3"
                ))
            }

            override fun onStopTrackingTouch(bar: SeekBar?) {
            }

            override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only drags write back, so setting progress in code, as above, does not reassign
                // the model.
                if (fromUser) {
                    AudioModel.accompanyVolume = progress
                }
            }

        })

        val volumeSeekbar = findCachedView(R.id.volume_seekbar) as SeekBar
        volumeSeekbar.progress = AudioModel.voiceVolume
        volumeSeekbar.setPadding(0, 0, 0, 0)
        volumeSeekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(bar: SeekBar?) {
                HiidoReporter.reportEvent("7016", "0092", mapOf(
                        "key1" to KtvRoomHolder.getRoom()?.roomUid.toString(),
                        "key2" to if (KtvRoomHolder.getRoom()?.roomType == 1) "1" else "2",
                        "key3" to KtvRoomHolder.getRoom()?.audienceCount.toString(),
                        "key4" to "2"
                ))
            }

            override fun onStopTrackingTouch(bar: SeekBar?) {
            }

            override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    AudioModel.voiceVolume = progress
                }
            }

        })
        (findCachedView(R.id.pitch_subtract) as ImageView).setOnClickListener {
            // The label and button states change in the tone observer, not here, so every path
            // that changes the tone updates the UI the same way.
            AudioModel.decreaseSemitone()
            HiidoReporter.reportEvent("7016", "0092", mapOf(
                    "key1" to KtvRoomHolder.getRoom()?.roomUid.toString(),
                    "key2" to if (KtvRoomHolder.getRoom()?.roomType == 1) "1" else "2",
                    "key3" to KtvRoomHolder.getRoom()?.audienceCount.toString(),
                    "key4" to "1"
            ))
        }
        (findCachedView(R.id.pitch_add) as ImageView).setOnClickListener {
            AudioModel.increaseSemitone()
            HiidoReporter.reportEvent("7016", "0092",  mapOf(
                    "key1" to KtvRoomHolder.getRoom()?.roomUid.toString(),
                    "key2" to if (KtvRoomHolder.getRoom()?.roomType == 1) "1" else "2",
                    "key3" to KtvRoomHolder.getRoom()?.audienceCount.toString(),
                    "key4" to "1"
            ))
        }
        // Each tone value shows as its number. At 12 the add button is disabled and at -12 the
        // subtract button is, so 11 followed by a press on add gives 12 and a grey add button. A
        // null value throws at the non-null assertion.
        AudioModel.getToneData().observe(this, Observer {
            (findCachedView(R.id.pitch_value) as TextView).text = it!!.toString()
            (findCachedView(R.id.pitch_add) as ImageView).isEnabled = 12 != it
            (findCachedView(R.id.pitch_subtract) as ImageView).isEnabled = -12 != it
        })

        (findCachedView(R.id.pitch_value) as TextView).text = AudioModel.getToneData().value!!.toString()
    }

    /**
     * Separate cache used through this override, which the base class also dispatches to.
     */
    private var viewCache3: HashMap<Int, View?>? = null

    override fun findCachedView(id: Int): View? {
        if (null == viewCache3) viewCache3 = HashMap()
        return viewCache3?.get(id) ?: view?.findViewById<View?>(id)?.apply {
            viewCache3?.put(id, this)
        }
    }

    override fun clearViewCache() {
        viewCache3?.clear()
    }

    override fun onDestroyView() {
        // The observer is bound to the fragment, not its view, so it is removed here. A later tone
        // change would otherwise look up views after the view is gone and fail the casts.
        AudioModel.getToneData().removeObservers(this)
        super.onDestroyView()
        clearViewCache()
    }
}
