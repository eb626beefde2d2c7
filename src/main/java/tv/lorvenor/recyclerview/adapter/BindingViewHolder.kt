/*
 * Row holder that keeps the data binding whose root view is its item view.
 */
package tv.lorvenor.recyclerview.adapter

import android.databinding.ViewDataBinding
import android.support.v7.widget.RecyclerView

class BindingViewHolder(binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root) {
    var binding: ViewDataBinding = binding
}
