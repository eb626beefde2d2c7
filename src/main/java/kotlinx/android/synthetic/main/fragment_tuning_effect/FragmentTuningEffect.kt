// Stands in for the Kotlin Android Extensions accessors of layout fragment_tuning_effect (the plugin is not run).
package kotlinx.android.synthetic.main.fragment_tuning_effect

import android.app.Activity
import android.support.v4.app.Fragment
import android.view.View
import tv.lorvenor.main.R

/**
 * Each read runs findViewById again; nothing is cached, and the result is cast to the declared
 * widget type at the call.
 */
val Activity.recyclerViewEffect: tv.lorvenor.view.EffectRecyclerView get() = findViewById(R.id.recyclerViewEffect)
/**
 * The Fragment form goes through the fragment's root view with !!, so it throws when read before
 * the view is created or after it is destroyed.
 */
val Fragment.recyclerViewEffect: tv.lorvenor.view.EffectRecyclerView get() = view!!.findViewById(R.id.recyclerViewEffect)
/**
 * The View form searches that view and its descendants, which suits an inflated layout root.
 */
val View.recyclerViewEffect: tv.lorvenor.view.EffectRecyclerView get() = findViewById(R.id.recyclerViewEffect)
val Activity.switchDenoise: android.widget.Switch get() = findViewById(R.id.switchDenoise)
val Fragment.switchDenoise: android.widget.Switch get() = view!!.findViewById(R.id.switchDenoise)
val View.switchDenoise: android.widget.Switch get() = findViewById(R.id.switchDenoise)
val Activity.seekBarEffectTone: android.widget.SeekBar get() = findViewById(R.id.seekBarEffectTone)
val Fragment.seekBarEffectTone: android.widget.SeekBar get() = view!!.findViewById(R.id.seekBarEffectTone)
val View.seekBarEffectTone: android.widget.SeekBar get() = findViewById(R.id.seekBarEffectTone)
