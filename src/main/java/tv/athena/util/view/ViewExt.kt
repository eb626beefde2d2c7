package tv.athena.util.view

import android.support.annotation.LayoutRes
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Inflates the layout with this group as parent, not attached to it (as adapters need).
 */
fun ViewGroup.inflate(@LayoutRes layoutId: Int): View = LayoutInflater.from(context).inflate(layoutId, this, false)

/**
 * The fragment's view; throws when there is none yet (before onCreateView) or any more.
 */
fun Fragment.requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")
