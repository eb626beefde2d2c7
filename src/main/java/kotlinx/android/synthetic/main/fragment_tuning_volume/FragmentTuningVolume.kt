// Stands in for the Kotlin Android Extensions accessors of layout fragment_tuning_volume (the plugin is not run).
package kotlinx.android.synthetic.main.fragment_tuning_volume

import android.app.Activity
import android.support.v4.app.Fragment
import android.view.View
import tv.lorvenor.main.R

/**
 * The Activity form searches the window's content, so it finds a view only after setContentView
 * has installed a layout holding that id; this one is typed as the app's TempoProgressView, not a
 * framework SeekBar.
 */
val Activity.seekBarTempo: tv.lorvenor.view.TempoProgressView get() = findViewById(R.id.seekBarTempo)
/**
 * Valid only while the fragment has a view; outside that span !! throws.
 */
val Fragment.seekBarTempo: tv.lorvenor.view.TempoProgressView get() = view!!.findViewById(R.id.seekBarTempo)
val View.seekBarTempo: tv.lorvenor.view.TempoProgressView get() = findViewById(R.id.seekBarTempo)
val Activity.seekBarVolumeVocal: android.widget.SeekBar get() = findViewById(R.id.seekBarVolumeVocal)
val Fragment.seekBarVolumeVocal: android.widget.SeekBar get() = view!!.findViewById(R.id.seekBarVolumeVocal)
val View.seekBarVolumeVocal: android.widget.SeekBar get() = findViewById(R.id.seekBarVolumeVocal)
val Activity.seekBarInstrumentalVolume: android.widget.SeekBar get() = findViewById(R.id.seekBarInstrumentalVolume)
val Fragment.seekBarInstrumentalVolume: android.widget.SeekBar get() = view!!.findViewById(R.id.seekBarInstrumentalVolume)
val View.seekBarInstrumentalVolume: android.widget.SeekBar get() = findViewById(R.id.seekBarInstrumentalVolume)
/**
 * Each of these properties runs a fresh findViewById walk on every read, so code that touches a
 * control often can keep the returned reference.
 */
val Activity.btnTempoDown: android.widget.Button get() = findViewById(R.id.btnTempoDown)
val Fragment.btnTempoDown: android.widget.Button get() = view!!.findViewById(R.id.btnTempoDown)
val View.btnTempoDown: android.widget.Button get() = findViewById(R.id.btnTempoDown)
val Activity.btnTempoUp: android.widget.Button get() = findViewById(R.id.btnTempoUp)
val Fragment.btnTempoUp: android.widget.Button get() = view!!.findViewById(R.id.btnTempoUp)
val View.btnTempoUp: android.widget.Button get() = findViewById(R.id.btnTempoUp)
/**
 * All three receivers resolve the same id, and Kotlin picks the one that matches the receiver's
 * static type, so a Fragment subclass gets the Fragment form.
 */
val Activity.tvVolumeTempo: android.widget.TextView get() = findViewById(R.id.tvVolumeTempo)
val Fragment.tvVolumeTempo: android.widget.TextView get() = view!!.findViewById(R.id.tvVolumeTempo)
val View.tvVolumeTempo: android.widget.TextView get() = findViewById(R.id.tvVolumeTempo)
