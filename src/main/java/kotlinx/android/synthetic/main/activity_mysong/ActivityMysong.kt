// Stands in for the Kotlin Android Extensions accessors of layout activity_mysong (the plugin is not run).
package kotlinx.android.synthetic.main.activity_mysong

import android.app.Activity
import android.support.v4.app.Fragment
import android.view.View
import tv.lorvenor.homeui.R

val Activity.ll_back: android.widget.LinearLayout get() = findViewById(R.id.ll_back)
val Fragment.ll_back: android.widget.LinearLayout get() = view!!.findViewById(R.id.ll_back)
val View.ll_back: android.widget.LinearLayout get() = findViewById(R.id.ll_back)
