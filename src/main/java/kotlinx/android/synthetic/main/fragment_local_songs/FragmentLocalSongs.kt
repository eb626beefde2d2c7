// Stands in for the Kotlin Android Extensions accessors of layout fragment_local_songs (the plugin is not run).
package kotlinx.android.synthetic.main.fragment_local_songs

import android.app.Activity
import android.support.v4.app.Fragment
import android.view.View
import tv.lorvenor.homeui.R

val Activity.loading_progress: android.widget.ProgressBar get() = findViewById(R.id.loading_progress)
val Fragment.loading_progress: android.widget.ProgressBar get() = view!!.findViewById(R.id.loading_progress)
val View.loading_progress: android.widget.ProgressBar get() = findViewById(R.id.loading_progress)
val Activity.local_no_data: android.widget.TextView get() = findViewById(R.id.local_no_data)
val Fragment.local_no_data: android.widget.TextView get() = view!!.findViewById(R.id.local_no_data)
val View.local_no_data: android.widget.TextView get() = findViewById(R.id.local_no_data)
