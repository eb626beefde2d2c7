// Stands in for the Kotlin Android Extensions accessors of layout activity_melody_matching (the plugin is not run).
package kotlinx.android.synthetic.main.activity_melody_matching.view

import android.view.View
import tv.lorvenor.main.R

val View.melody_matching_failed_tips: android.widget.TextView get() = findViewById(R.id.melody_matching_failed_tips)
val View.melody_matching_fast: android.widget.TextView get() = findViewById(R.id.melody_matching_fast)
