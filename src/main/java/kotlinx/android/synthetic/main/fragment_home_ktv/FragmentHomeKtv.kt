// Stands in for the Kotlin Android Extensions accessors of layout fragment_home_ktv (the plugin is not run).
package kotlinx.android.synthetic.main.fragment_home_ktv

import android.app.Activity
import android.support.v4.app.Fragment
import android.view.View
import tv.lorvenor.homeui.R

/**
 * Every property in this file is a getter, not a stored field. Each read calls findViewById again
 * on the receiver and resolves the id from the homeui module's R class.
 */
val Activity.ktvRecyclerView: android.support.v7.widget.RecyclerView get() = findViewById(R.id.ktvRecyclerView)
/**
 * In the Fragment form, view!! makes a read before onCreateView returns a view, or after
 * onDestroyView, throw instead of returning null.
 */
val Fragment.ktvRecyclerView: android.support.v7.widget.RecyclerView get() = view!!.findViewById(R.id.ktvRecyclerView)
val View.ktvRecyclerView: android.support.v7.widget.RecyclerView get() = findViewById(R.id.ktvRecyclerView)
val Activity.ktvRefreshLayout: com.scwang.smartrefresh.layout.SmartRefreshLayout get() = findViewById(R.id.ktvRefreshLayout)
val Fragment.ktvRefreshLayout: com.scwang.smartrefresh.layout.SmartRefreshLayout get() = view!!.findViewById(R.id.ktvRefreshLayout)
val View.ktvRefreshLayout: com.scwang.smartrefresh.layout.SmartRefreshLayout get() = findViewById(R.id.ktvRefreshLayout)
val Activity.noNetworkBtn: android.widget.Button get() = findViewById(R.id.noNetworkBtn)
val Fragment.noNetworkBtn: android.widget.Button get() = view!!.findViewById(R.id.noNetworkBtn)
val View.noNetworkBtn: android.widget.Button get() = findViewById(R.id.noNetworkBtn)
/**
 * A property with the same name and the same homeui id is also declared in the
 * fragment_singer_list package. Which one a call site uses depends only on its import, and both
 * look up the same id.
 */
val Activity.loading_progress_bar: android.widget.ProgressBar get() = findViewById(R.id.loading_progress_bar)
val Fragment.loading_progress_bar: android.widget.ProgressBar get() = view!!.findViewById(R.id.loading_progress_bar)
val View.loading_progress_bar: android.widget.ProgressBar get() = findViewById(R.id.loading_progress_bar)
/**
 * The View form checks the receiver itself first and then its descendants. It can therefore be
 * called on the fragment root or on any ancestor of these views.
 */
val Activity.no_network_text: android.widget.TextView get() = findViewById(R.id.no_network_text)
val Fragment.no_network_text: android.widget.TextView get() = view!!.findViewById(R.id.no_network_text)
val View.no_network_text: android.widget.TextView get() = findViewById(R.id.no_network_text)
val Activity.no_network_icon: android.widget.ImageView get() = findViewById(R.id.no_network_icon)
val Fragment.no_network_icon: android.widget.ImageView get() = view!!.findViewById(R.id.no_network_icon)
val View.no_network_icon: android.widget.ImageView get() = findViewById(R.id.no_network_icon)
val Activity.no_data_text: android.widget.TextView get() = findViewById(R.id.no_data_text)
val Fragment.no_data_text: android.widget.TextView get() = view!!.findViewById(R.id.no_data_text)
val View.no_data_text: android.widget.TextView get() = findViewById(R.id.no_data_text)
val Activity.no_data_icon: android.widget.ImageView get() = findViewById(R.id.no_data_icon)
val Fragment.no_data_icon: android.widget.ImageView get() = view!!.findViewById(R.id.no_data_icon)
val View.no_data_icon: android.widget.ImageView get() = findViewById(R.id.no_data_icon)
