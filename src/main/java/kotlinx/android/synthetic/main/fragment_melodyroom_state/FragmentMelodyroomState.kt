// Stands in for the Kotlin Android Extensions accessors of layout fragment_melodyroom_state (the plugin is not run).
package kotlinx.android.synthetic.main.fragment_melodyroom_state

import android.app.Activity
import android.support.v4.app.Fragment
import android.view.View
import tv.lorvenor.main.R

/**
 * svga_countdown is typed SVGAImageView from com.opensource.svgaplayer, so the layout must use
 * that class for this id. The getter itself only looks the view up and starts nothing.
 */
val Activity.svga_countdown: com.opensource.svgaplayer.SVGAImageView get() = findViewById(R.id.svga_countdown)
/**
 * In the Fragment form, the view!! dereference throws when the fragment has no view. Read it only
 * while the fragment's view exists.
 */
val Fragment.svga_countdown: com.opensource.svgaplayer.SVGAImageView get() = view!!.findViewById(R.id.svga_countdown)
val View.svga_countdown: com.opensource.svgaplayer.SVGAImageView get() = findViewById(R.id.svga_countdown)
val Activity.bg_countdown: android.widget.ImageView get() = findViewById(R.id.bg_countdown)
val Fragment.bg_countdown: android.widget.ImageView get() = view!!.findViewById(R.id.bg_countdown)
val View.bg_countdown: android.widget.ImageView get() = findViewById(R.id.bg_countdown)
/**
 * The countdown image accessors each find a distinct ImageView by its own id on every read. Which
 * of them is shown at a given moment is decided by callers, not here.
 */
val Activity.iv_countdown: android.widget.ImageView get() = findViewById(R.id.iv_countdown)
val Fragment.iv_countdown: android.widget.ImageView get() = view!!.findViewById(R.id.iv_countdown)
val View.iv_countdown: android.widget.ImageView get() = findViewById(R.id.iv_countdown)
val Activity.iv_countdown_ready: android.widget.ImageView get() = findViewById(R.id.iv_countdown_ready)
val Fragment.iv_countdown_ready: android.widget.ImageView get() = view!!.findViewById(R.id.iv_countdown_ready)
val View.iv_countdown_ready: android.widget.ImageView get() = findViewById(R.id.iv_countdown_ready)
val Activity.iv_countdown_go: android.widget.ImageView get() = findViewById(R.id.iv_countdown_go)
val Fragment.iv_countdown_go: android.widget.ImageView get() = view!!.findViewById(R.id.iv_countdown_go)
val View.iv_countdown_go: android.widget.ImageView get() = findViewById(R.id.iv_countdown_go)
val Activity.iv_next: android.widget.ImageView get() = findViewById(R.id.iv_next)
val Fragment.iv_next: android.widget.ImageView get() = view!!.findViewById(R.id.iv_next)
val View.iv_next: android.widget.ImageView get() = findViewById(R.id.iv_next)
/**
 * The View form searches the receiver first and then its descendants. It works on an inflated root
 * as well as on the activity's content view.
 */
val Activity.tv_next: android.widget.TextView get() = findViewById(R.id.tv_next)
val Fragment.tv_next: android.widget.TextView get() = view!!.findViewById(R.id.tv_next)
val View.tv_next: android.widget.TextView get() = findViewById(R.id.tv_next)
