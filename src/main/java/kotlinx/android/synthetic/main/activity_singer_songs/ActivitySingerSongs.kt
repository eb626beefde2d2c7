// Stands in for the Kotlin Android Extensions accessors of layout activity_singer_songs (the plugin is not run).
package kotlinx.android.synthetic.main.activity_singer_songs

import android.app.Activity
import android.support.v4.app.Fragment
import android.view.View
import tv.lorvenor.homeui.R

/**
 * These accessors resolve their ids through tv.lorvenor.homeui.R and repeat the lookup on every
 * read, so each read of a property is a fresh search of the view tree.
 */
val Activity.navBack: android.widget.ImageView get() = findViewById(R.id.navBack)
val Fragment.navBack: android.widget.ImageView get() = view!!.findViewById(R.id.navBack)
val View.navBack: android.widget.ImageView get() = findViewById(R.id.navBack)
/**
 * resultList casts to the support-library RecyclerView, so the layout's view must be that class or
 * a subclass of it.
 */
val Activity.resultList: android.support.v7.widget.RecyclerView get() = findViewById(R.id.resultList)
val Fragment.resultList: android.support.v7.widget.RecyclerView get() = view!!.findViewById(R.id.resultList)
val View.resultList: android.support.v7.widget.RecyclerView get() = findViewById(R.id.resultList)
val Activity.navTitle: android.widget.TextView get() = findViewById(R.id.navTitle)
val Fragment.navTitle: android.widget.TextView get() = view!!.findViewById(R.id.navTitle)
val View.navTitle: android.widget.TextView get() = findViewById(R.id.navTitle)
