// Stands in for the Kotlin Android Extensions accessors of layout activity_melody_matching (the plugin is not run).
package kotlinx.android.synthetic.main.activity_melody_matching

import android.app.Activity
import android.support.v4.app.Fragment
import tv.lorvenor.main.R

/**
 * Each access runs findViewById anew, with no caching. The declared type sets the class the result
 * is cast to, so a mismatch with the layout throws ClassCastException.
 */
val Activity.melody_matching_bg: tv.lorvenor.view.WaveView get() = findViewById(R.id.melody_matching_bg)
/**
 * The Fragment form needs the fragment's view: view!! throws before the view is created and after
 * it is destroyed.
 */
val Fragment.melody_matching_bg: tv.lorvenor.view.WaveView get() = view!!.findViewById(R.id.melody_matching_bg)
/**
 * Only the Activity and Fragment forms are here. The View forms of this layout's ids are in the
 * .view subpackage.
 */
val Activity.melody_matching_tips: android.widget.TextView get() = findViewById(R.id.melody_matching_tips)
val Fragment.melody_matching_tips: android.widget.TextView get() = view!!.findViewById(R.id.melody_matching_tips)
val Activity.melody_matching_fast: android.widget.TextView get() = findViewById(R.id.melody_matching_fast)
val Fragment.melody_matching_fast: android.widget.TextView get() = view!!.findViewById(R.id.melody_matching_fast)
val Activity.melody_matching_wait: android.widget.TextView get() = findViewById(R.id.melody_matching_wait)
val Fragment.melody_matching_wait: android.widget.TextView get() = view!!.findViewById(R.id.melody_matching_wait)
val Activity.melody_matching_close: android.widget.TextView get() = findViewById(R.id.melody_matching_close)
val Fragment.melody_matching_close: android.widget.TextView get() = view!!.findViewById(R.id.melody_matching_close)
