// Stands in for the Kotlin Android Extensions accessors of layout fragment_singer_list (the plugin is not run).
package kotlinx.android.synthetic.main.fragment_singer_list

import android.app.Activity
import android.support.v4.app.Fragment
import android.view.View
import tv.lorvenor.homeui.R

/**
 * Every accessor in this file is recomputed on each read by findViewById against the homeui
 * module's R class, so nothing is cached between reads.
 */
val Activity.recycleView: android.support.v7.widget.RecyclerView get() = findViewById(R.id.recycleView)
/**
 * In the Fragment form, view!! means a read before onCreateView returns a view, or after
 * onDestroyView, throws. Listeners that can fire late must guard for that.
 */
val Fragment.recycleView: android.support.v7.widget.RecyclerView get() = view!!.findViewById(R.id.recycleView)
val View.recycleView: android.support.v7.widget.RecyclerView get() = findViewById(R.id.recycleView)
/**
 * QuickSideBarView and QuickSideBarTipsView are returned as their declared types, so the layout
 * views with these ids must be those classes. The getters only find the two views and do not link
 * them.
 */
val Activity.quickSideBarView: tv.lorvenor.widget.quicksidebar.QuickSideBarView get() = findViewById(R.id.quickSideBarView)
val Fragment.quickSideBarView: tv.lorvenor.widget.quicksidebar.QuickSideBarView get() = view!!.findViewById(R.id.quickSideBarView)
val View.quickSideBarView: tv.lorvenor.widget.quicksidebar.QuickSideBarView get() = findViewById(R.id.quickSideBarView)
val Activity.quickSideBarTipsView: tv.lorvenor.widget.quicksidebar.QuickSideBarTipsView get() = findViewById(R.id.quickSideBarTipsView)
val Fragment.quickSideBarTipsView: tv.lorvenor.widget.quicksidebar.QuickSideBarTipsView get() = view!!.findViewById(R.id.quickSideBarTipsView)
val View.quickSideBarTipsView: tv.lorvenor.widget.quicksidebar.QuickSideBarTipsView get() = findViewById(R.id.quickSideBarTipsView)
/**
 * categoryGender and categoryLanguage are separate RadioGroups with distinct ids. Each lookup
 * returns the group itself, and the caller must read the checked button from it.
 */
val Activity.categoryGender: android.widget.RadioGroup get() = findViewById(R.id.categoryGender)
val Fragment.categoryGender: android.widget.RadioGroup get() = view!!.findViewById(R.id.categoryGender)
val View.categoryGender: android.widget.RadioGroup get() = findViewById(R.id.categoryGender)
val Activity.categoryLanguage: android.widget.RadioGroup get() = findViewById(R.id.categoryLanguage)
val Fragment.categoryLanguage: android.widget.RadioGroup get() = view!!.findViewById(R.id.categoryLanguage)
val View.categoryLanguage: android.widget.RadioGroup get() = findViewById(R.id.categoryLanguage)
val Activity.loading_error_button: android.widget.Button get() = findViewById(R.id.loading_error_button)
val Fragment.loading_error_button: android.widget.Button get() = view!!.findViewById(R.id.loading_error_button)
val View.loading_error_button: android.widget.Button get() = findViewById(R.id.loading_error_button)
/**
 * loading_progress_bar is also declared in the fragment_home_ktv package with the same homeui id
 * name. Which accessor a file uses is set by its import, while both search for the same id.
 */
val Activity.loading_progress_bar: android.widget.ProgressBar get() = findViewById(R.id.loading_progress_bar)
val Fragment.loading_progress_bar: android.widget.ProgressBar get() = view!!.findViewById(R.id.loading_progress_bar)
val View.loading_progress_bar: android.widget.ProgressBar get() = findViewById(R.id.loading_progress_bar)
val Activity.loading_error_icon: android.widget.ImageView get() = findViewById(R.id.loading_error_icon)
val Fragment.loading_error_icon: android.widget.ImageView get() = view!!.findViewById(R.id.loading_error_icon)
val View.loading_error_icon: android.widget.ImageView get() = findViewById(R.id.loading_error_icon)
val Activity.loading_error_text: android.widget.TextView get() = findViewById(R.id.loading_error_text)
val Fragment.loading_error_text: android.widget.TextView get() = view!!.findViewById(R.id.loading_error_text)
val View.loading_error_text: android.widget.TextView get() = findViewById(R.id.loading_error_text)
