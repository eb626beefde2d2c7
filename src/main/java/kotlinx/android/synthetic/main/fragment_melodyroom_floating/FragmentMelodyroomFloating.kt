// Stands in for the Kotlin Android Extensions accessors of layout fragment_melodyroom_floating (the plugin is not run).
package kotlinx.android.synthetic.main.fragment_melodyroom_floating

import android.app.Activity
import android.support.v4.app.Fragment
import android.view.View
import tv.lorvenor.main.R

/**
 * float_btn is typed FrameLayout, so the layout must give this id to a FrameLayout or a subclass.
 * Callers get container members, not Button ones.
 */
val Activity.float_btn: android.widget.FrameLayout get() = findViewById(R.id.float_btn)
/**
 * The Fragment form reads through view!!, so it only works between onCreateView returning a view
 * and onDestroyView.
 */
val Fragment.float_btn: android.widget.FrameLayout get() = view!!.findViewById(R.id.float_btn)
val View.float_btn: android.widget.FrameLayout get() = findViewById(R.id.float_btn)
val Activity.tv_rob: android.widget.TextView get() = findViewById(R.id.tv_rob)
val Fragment.tv_rob: android.widget.TextView get() = view!!.findViewById(R.id.tv_rob)
val View.tv_rob: android.widget.TextView get() = findViewById(R.id.tv_rob)
/**
 * The countdown text and the CircleProgressBar are separate views found by separate ids. Each read
 * re-runs the search, so frequent updates do a lookup every time unless the caller keeps the
 * reference.
 */
val Activity.tv_rob_countdown: android.widget.TextView get() = findViewById(R.id.tv_rob_countdown)
val Fragment.tv_rob_countdown: android.widget.TextView get() = view!!.findViewById(R.id.tv_rob_countdown)
val View.tv_rob_countdown: android.widget.TextView get() = findViewById(R.id.tv_rob_countdown)
val Activity.cpb_countdown: tv.lorvenor.widget.progressbar.CircleProgressBar get() = findViewById(R.id.cpb_countdown)
val Fragment.cpb_countdown: tv.lorvenor.widget.progressbar.CircleProgressBar get() = view!!.findViewById(R.id.cpb_countdown)
val View.cpb_countdown: tv.lorvenor.widget.progressbar.CircleProgressBar get() = findViewById(R.id.cpb_countdown)
