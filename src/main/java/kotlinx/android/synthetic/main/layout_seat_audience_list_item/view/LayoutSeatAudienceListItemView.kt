// Stands in for the Kotlin Android Extensions accessors of layout layout_seat_audience_list_item (the plugin is not run).
package kotlinx.android.synthetic.main.layout_seat_audience_list_item.view

import android.view.View
import tv.lorvenor.main.R

val View.singer_nickname: android.widget.TextView get() = findViewById(R.id.singer_nickname)
val View.mic_status: android.widget.ImageView get() = findViewById(R.id.mic_status)
val View.owner_logo: android.widget.ImageView get() = findViewById(R.id.owner_logo)
val View.audience_avatar: android.widget.ImageView get() = findViewById(R.id.audience_avatar)
val View.waveView: tv.lorvenor.ktv.ui.audiencearea.CircleWaveView get() = findViewById(R.id.waveView)
