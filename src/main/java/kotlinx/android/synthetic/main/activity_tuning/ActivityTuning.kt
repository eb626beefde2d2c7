// Stands in for the Kotlin Android Extensions accessors of layout activity_tuning (the plugin is not run).
package kotlinx.android.synthetic.main.activity_tuning

import android.app.Activity
import android.support.v4.app.Fragment
import android.view.View
import tv.lorvenor.main.R

/**
 * rootView is typed View here, while activity_ktv_room's package declares a FrameLayout rootView.
 * The two differ only by package, so a file that imports both must rename one of them.
 */
val Activity.rootView: android.view.View get() = findViewById(R.id.rootView)
/**
 * The Fragment forms dereference the fragment's view with !!, so they fail while the fragment has
 * no view.
 */
val Fragment.rootView: android.view.View get() = view!!.findViewById(R.id.rootView)
val View.rootView: android.view.View get() = findViewById(R.id.rootView)
val Activity.tabTuning: android.support.design.widget.TabLayout get() = findViewById(R.id.tabTuning)
val Fragment.tabTuning: android.support.design.widget.TabLayout get() = view!!.findViewById(R.id.tabTuning)
val View.tabTuning: android.support.design.widget.TabLayout get() = findViewById(R.id.tabTuning)
/**
 * viewpagerTuning and tabTuning cast to the support-library ViewPager and TabLayout, so the layout
 * must use those classes or subclasses of them, or the first read fails.
 */
val Activity.viewpagerTuning: android.support.v4.view.ViewPager get() = findViewById(R.id.viewpagerTuning)
val Fragment.viewpagerTuning: android.support.v4.view.ViewPager get() = view!!.findViewById(R.id.viewpagerTuning)
val View.viewpagerTuning: android.support.v4.view.ViewPager get() = findViewById(R.id.viewpagerTuning)
val Activity.btnSaveDraft: android.widget.Button get() = findViewById(R.id.btnSaveDraft)
val Fragment.btnSaveDraft: android.widget.Button get() = view!!.findViewById(R.id.btnSaveDraft)
val View.btnSaveDraft: android.widget.Button get() = findViewById(R.id.btnSaveDraft)
