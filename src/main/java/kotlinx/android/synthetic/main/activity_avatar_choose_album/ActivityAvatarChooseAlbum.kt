// Stands in for the Kotlin Android Extensions accessors of layout activity_avatar_choose_album (the plugin is not run).
package kotlinx.android.synthetic.main.activity_avatar_choose_album

import android.app.Activity
import android.support.v4.app.Fragment
import android.view.View
import tv.lorvenor.homeui.R

val Activity.cancelEntry: android.widget.TextView get() = findViewById(R.id.cancelEntry)
val Fragment.cancelEntry: android.widget.TextView get() = view!!.findViewById(R.id.cancelEntry)
val View.cancelEntry: android.widget.TextView get() = findViewById(R.id.cancelEntry)
val Activity.bucket_name_title: android.widget.TextView get() = findViewById(R.id.bucket_name_title)
val Fragment.bucket_name_title: android.widget.TextView get() = view!!.findViewById(R.id.bucket_name_title)
val View.bucket_name_title: android.widget.TextView get() = findViewById(R.id.bucket_name_title)
