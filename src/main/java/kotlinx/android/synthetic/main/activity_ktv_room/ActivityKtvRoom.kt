// Stands in for the Kotlin Android Extensions accessors of layout activity_ktv_room (the plugin is not run).
package kotlinx.android.synthetic.main.activity_ktv_room

import android.app.Activity
import android.support.v4.app.Fragment
import tv.lorvenor.main.R

val Activity.rootView: android.widget.FrameLayout get() = findViewById(R.id.rootView)
val Fragment.rootView: android.widget.FrameLayout get() = view!!.findViewById(R.id.rootView)
