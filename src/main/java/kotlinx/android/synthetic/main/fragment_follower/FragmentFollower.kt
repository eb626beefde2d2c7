// Stands in for the Kotlin Android Extensions accessors of layout fragment_follower (the plugin is not run).
package kotlinx.android.synthetic.main.fragment_follower

import android.app.Activity
import android.support.v4.app.Fragment
import android.view.View
import tv.lorvenor.homeui.R

/**
 * The Activity form searches the activity's window content, so it finds this id only once a layout
 * holding it has been set. If several views share the id, the first one found is returned.
 */
val Activity.follow_no_network_text: android.widget.TextView get() = findViewById(R.id.follow_no_network_text)
/**
 * Each Fragment accessor here goes through view!!, which ties every read to the window between
 * onCreateView and onDestroyView. A listener that runs after the view is destroyed and reads these
 * would throw.
 */
val Fragment.follow_no_network_text: android.widget.TextView get() = view!!.findViewById(R.id.follow_no_network_text)
val View.follow_no_network_text: android.widget.TextView get() = findViewById(R.id.follow_no_network_text)
val Activity.followNoNetwork: android.widget.ImageView get() = findViewById(R.id.followNoNetwork)
val Fragment.followNoNetwork: android.widget.ImageView get() = view!!.findViewById(R.id.followNoNetwork)
val View.followNoNetwork: android.widget.ImageView get() = findViewById(R.id.followNoNetwork)
val Activity.follow_recyclerView: android.support.v7.widget.RecyclerView get() = findViewById(R.id.follow_recyclerView)
val Fragment.follow_recyclerView: android.support.v7.widget.RecyclerView get() = view!!.findViewById(R.id.follow_recyclerView)
val View.follow_recyclerView: android.support.v7.widget.RecyclerView get() = findViewById(R.id.follow_recyclerView)
val Activity.back_btn: android.widget.ImageView get() = findViewById(R.id.back_btn)
val Fragment.back_btn: android.widget.ImageView get() = view!!.findViewById(R.id.back_btn)
val View.back_btn: android.widget.ImageView get() = findViewById(R.id.back_btn)
val Activity.list_loading: android.widget.ProgressBar get() = findViewById(R.id.list_loading)
val Fragment.list_loading: android.widget.ProgressBar get() = view!!.findViewById(R.id.list_loading)
val View.list_loading: android.widget.ProgressBar get() = findViewById(R.id.list_loading)
val Activity.title: android.widget.TextView get() = findViewById(R.id.title)
val Fragment.title: android.widget.TextView get() = view!!.findViewById(R.id.title)
val View.title: android.widget.TextView get() = findViewById(R.id.title)
/**
 * The SmartRefreshLayout result type comes from the declared property type. The layout's view with
 * this id must be that class or a subclass for the read to succeed.
 */
val Activity.follow_refreshLayout: com.scwang.smartrefresh.layout.SmartRefreshLayout get() = findViewById(R.id.follow_refreshLayout)
val Fragment.follow_refreshLayout: com.scwang.smartrefresh.layout.SmartRefreshLayout get() = view!!.findViewById(R.id.follow_refreshLayout)
val View.follow_refreshLayout: com.scwang.smartrefresh.layout.SmartRefreshLayout get() = findViewById(R.id.follow_refreshLayout)
