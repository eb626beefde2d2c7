// Stands in for the Kotlin Android Extensions accessors of layout fragment_shotcut (the plugin is not run).
package kotlinx.android.synthetic.main.fragment_shotcut

import android.app.Activity
import android.support.v4.app.Fragment
import android.view.View
import tv.lorvenor.main.R

/**
 * Each getter looks up its id from the main module's R class on every read. The Fragment form
 * throws when the fragment's view is absent, because of view!!.
 */
val Activity.shortcutRV: android.support.v7.widget.RecyclerView get() = findViewById(R.id.shortcutRV)
val Fragment.shortcutRV: android.support.v7.widget.RecyclerView get() = view!!.findViewById(R.id.shortcutRV)
val View.shortcutRV: android.support.v7.widget.RecyclerView get() = findViewById(R.id.shortcutRV)
val Activity.downIcon: android.widget.ImageView get() = findViewById(R.id.downIcon)
val Fragment.downIcon: android.widget.ImageView get() = view!!.findViewById(R.id.downIcon)
val View.downIcon: android.widget.ImageView get() = findViewById(R.id.downIcon)
/**
 * shortcutRoot is typed LinearLayout. The layout view with this id must be a LinearLayout or a
 * subclass for the read to succeed.
 */
val Activity.shortcutRoot: android.widget.LinearLayout get() = findViewById(R.id.shortcutRoot)
val Fragment.shortcutRoot: android.widget.LinearLayout get() = view!!.findViewById(R.id.shortcutRoot)
val View.shortcutRoot: android.widget.LinearLayout get() = findViewById(R.id.shortcutRoot)
