// Stands in for the Kotlin Android Extensions accessors of layout fragment_req_create (the plugin is not run).
package kotlinx.android.synthetic.main.fragment_req_create

import android.app.Activity
import android.support.v4.app.Fragment
import android.view.View
import tv.lorvenor.homeui.R

val Activity.reqBtn: android.widget.Button get() = findViewById(R.id.reqBtn)
val Fragment.reqBtn: android.widget.Button get() = view!!.findViewById(R.id.reqBtn)
val View.reqBtn: android.widget.Button get() = findViewById(R.id.reqBtn)
val Activity.reqTipTV: android.widget.TextView get() = findViewById(R.id.reqTipTV)
val Fragment.reqTipTV: android.widget.TextView get() = view!!.findViewById(R.id.reqTipTV)
val View.reqTipTV: android.widget.TextView get() = findViewById(R.id.reqTipTV)
