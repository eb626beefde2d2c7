// Stands in for the Kotlin Android Extensions accessors of layout fragment_melody_audience (the plugin is not run).
package kotlinx.android.synthetic.main.fragment_melody_audience

import android.app.Activity
import android.support.v4.app.Fragment
import android.view.View
import tv.lorvenor.main.R

val Activity.audience_list: android.support.v7.widget.RecyclerView get() = findViewById(R.id.audience_list)
val Fragment.audience_list: android.support.v7.widget.RecyclerView get() = view!!.findViewById(R.id.audience_list)
val View.audience_list: android.support.v7.widget.RecyclerView get() = findViewById(R.id.audience_list)
