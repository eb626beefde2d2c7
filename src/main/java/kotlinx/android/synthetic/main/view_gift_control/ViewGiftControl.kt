// Stands in for the Kotlin Android Extensions accessors of layout view_gift_control (the plugin is not run).
package kotlinx.android.synthetic.main.view_gift_control

import android.app.Activity
import android.support.v4.app.Fragment
import android.view.View
import tv.lorvenor.main.R

val Activity.giftTime: android.widget.TextView get() = findViewById(R.id.giftTime)
val Fragment.giftTime: android.widget.TextView get() = view!!.findViewById(R.id.giftTime)
val View.giftTime: android.widget.TextView get() = findViewById(R.id.giftTime)
val Activity.giftCount: android.widget.TextView get() = findViewById(R.id.giftCount)
val Fragment.giftCount: android.widget.TextView get() = view!!.findViewById(R.id.giftCount)
val View.giftCount: android.widget.TextView get() = findViewById(R.id.giftCount)
