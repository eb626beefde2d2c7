// Stands in for the Kotlin Android Extensions accessors of layout fragment_ktvroom_input (the plugin is not run).
package kotlinx.android.synthetic.main.fragment_ktvroom_input

import android.app.Activity
import android.support.v4.app.Fragment
import android.view.View
import tv.lorvenor.main.R

/**
 * Each read repeats the findViewById search. If the layout is inflated again, a reference kept
 * from an earlier read still points to the old EditText, while a fresh read returns the new one.
 */
val Activity.bottom_input_et: android.widget.EditText get() = findViewById(R.id.bottom_input_et)
/**
 * The Fragment form relies on view!!, so it must not be read before the fragment's view exists or
 * after it is destroyed.
 */
val Fragment.bottom_input_et: android.widget.EditText get() = view!!.findViewById(R.id.bottom_input_et)
val View.bottom_input_et: android.widget.EditText get() = findViewById(R.id.bottom_input_et)
val Activity.bottom_bg: android.view.View get() = findViewById(R.id.bottom_bg)
val Fragment.bottom_bg: android.view.View get() = view!!.findViewById(R.id.bottom_bg)
val View.bottom_bg: android.view.View get() = findViewById(R.id.bottom_bg)
val Activity.bottom_send: android.widget.ImageView get() = findViewById(R.id.bottom_send)
val Fragment.bottom_send: android.widget.ImageView get() = view!!.findViewById(R.id.bottom_send)
val View.bottom_send: android.widget.ImageView get() = findViewById(R.id.bottom_send)
val Activity.top_bg: android.view.View get() = findViewById(R.id.top_bg)
val Fragment.top_bg: android.view.View get() = view!!.findViewById(R.id.top_bg)
val View.top_bg: android.view.View get() = findViewById(R.id.top_bg)
