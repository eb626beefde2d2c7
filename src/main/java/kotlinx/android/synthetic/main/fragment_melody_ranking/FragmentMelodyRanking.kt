// Stands in for the Kotlin Android Extensions accessors of layout fragment_melody_ranking (the plugin is not run).
package kotlinx.android.synthetic.main.fragment_melody_ranking

import android.app.Activity
import android.support.v4.app.Fragment
import android.view.View
import tv.lorvenor.main.R

/**
 * Every accessor here repeats a tree search on each read. That is cheap for a single access, but
 * worth holding in a local when one method uses the same view many times.
 */
val Activity.rankingRefreshLayout: com.scwang.smartrefresh.layout.SmartRefreshLayout get() = findViewById(R.id.rankingRefreshLayout)
/**
 * The Fragment form reads through view!!. Code run from asynchronous callbacks must only read it
 * while the fragment's view exists.
 */
val Fragment.rankingRefreshLayout: com.scwang.smartrefresh.layout.SmartRefreshLayout get() = view!!.findViewById(R.id.rankingRefreshLayout)
val View.rankingRefreshLayout: com.scwang.smartrefresh.layout.SmartRefreshLayout get() = findViewById(R.id.rankingRefreshLayout)
val Activity.ranking_rv: android.support.v7.widget.RecyclerView get() = findViewById(R.id.ranking_rv)
val Fragment.ranking_rv: android.support.v7.widget.RecyclerView get() = view!!.findViewById(R.id.ranking_rv)
val View.ranking_rv: android.support.v7.widget.RecyclerView get() = findViewById(R.id.ranking_rv)
/**
 * The three avatar accessors follow the same pattern with separate ids. Each returns whichever
 * ImageView holds its id, so swapping ids in the layout swaps the views they return.
 */
val Activity.ranking_first_avatar: android.widget.ImageView get() = findViewById(R.id.ranking_first_avatar)
val Fragment.ranking_first_avatar: android.widget.ImageView get() = view!!.findViewById(R.id.ranking_first_avatar)
val View.ranking_first_avatar: android.widget.ImageView get() = findViewById(R.id.ranking_first_avatar)
val Activity.ranking_second_avatar: android.widget.ImageView get() = findViewById(R.id.ranking_second_avatar)
val Fragment.ranking_second_avatar: android.widget.ImageView get() = view!!.findViewById(R.id.ranking_second_avatar)
val View.ranking_second_avatar: android.widget.ImageView get() = findViewById(R.id.ranking_second_avatar)
val Activity.ranking_third_avatar: android.widget.ImageView get() = findViewById(R.id.ranking_third_avatar)
val Fragment.ranking_third_avatar: android.widget.ImageView get() = view!!.findViewById(R.id.ranking_third_avatar)
val View.ranking_third_avatar: android.widget.ImageView get() = findViewById(R.id.ranking_third_avatar)
/**
 * Although the names end in button, these properties are typed TextView. The layout views with
 * these ids must be TextView or a subclass, and callers see only TextView members.
 */
val Activity.no_network_button: android.widget.TextView get() = findViewById(R.id.no_network_button)
val Fragment.no_network_button: android.widget.TextView get() = view!!.findViewById(R.id.no_network_button)
val View.no_network_button: android.widget.TextView get() = findViewById(R.id.no_network_button)
val Activity.no_data_button: android.widget.TextView get() = findViewById(R.id.no_data_button)
val Fragment.no_data_button: android.widget.TextView get() = view!!.findViewById(R.id.no_data_button)
val View.no_data_button: android.widget.TextView get() = findViewById(R.id.no_data_button)
