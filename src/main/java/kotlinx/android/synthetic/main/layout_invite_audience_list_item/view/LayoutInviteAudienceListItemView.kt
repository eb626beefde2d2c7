// Stands in for the Kotlin Android Extensions accessors of layout layout_invite_audience_list_item (the plugin is not run).
package kotlinx.android.synthetic.main.layout_invite_audience_list_item.view

import android.view.View
import tv.lorvenor.main.R

val View.singer_nickname: android.widget.TextView get() = findViewById(R.id.singer_nickname)
