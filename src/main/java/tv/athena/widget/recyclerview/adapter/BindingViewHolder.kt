/*
 * A RecyclerView holder that keeps its row's data binding alongside the root view.
 */
package tv.athena.widget.recyclerview.adapter

import android.databinding.ViewDataBinding
import android.support.v7.widget.RecyclerView
import android.view.View

class BindingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Set by BindingAdapter.createBindingViewHolder; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ViewDataBinding
}
