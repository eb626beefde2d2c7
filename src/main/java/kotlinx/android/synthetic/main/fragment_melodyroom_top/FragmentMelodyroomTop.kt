// Stands in for the Kotlin Android Extensions accessors of layout fragment_melodyroom_top (the plugin is not run).
package kotlinx.android.synthetic.main.fragment_melodyroom_top

import android.app.Activity
import android.support.v4.app.Fragment
import android.view.View
import tv.lorvenor.main.R

/**
 * help is typed plain View, so callers get only View members unless they cast; the other two are
 * TextViews. All three are searched afresh on each read, and the Fragment form needs the
 * fragment's view because of view!!.
 */
val Activity.help: android.view.View get() = findViewById(R.id.help)
val Fragment.help: android.view.View get() = view!!.findViewById(R.id.help)
val View.help: android.view.View get() = findViewById(R.id.help)
val Activity.room_type: android.widget.TextView get() = findViewById(R.id.room_type)
val Fragment.room_type: android.widget.TextView get() = view!!.findViewById(R.id.room_type)
val View.room_type: android.widget.TextView get() = findViewById(R.id.room_type)
val Activity.live: android.widget.TextView get() = findViewById(R.id.live)
val Fragment.live: android.widget.TextView get() = view!!.findViewById(R.id.live)
val View.live: android.widget.TextView get() = findViewById(R.id.live)
