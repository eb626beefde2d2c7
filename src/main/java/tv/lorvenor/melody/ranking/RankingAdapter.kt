package tv.lorvenor.melody.ranking

import android.databinding.ViewDataBinding
import android.view.View

import tv.lorvenor.main.BR
import tv.lorvenor.main.R
import tv.lorvenor.melody.ranking.bean.Ranking
import tv.lorvenor.recyclerview.adapter.BindingAdapter

/**
 * 	榜单 Fragment RecyclerView Adapter
 * 	adapter, view holder数据绑定
 */
class RankingAdapter : BindingAdapter<Ranking>() {

    override fun resolveItemViewType(item: Ranking, position: Int): Int {
        // There is one view type, so every row inflates the same layout.
        return R.layout.melody_ranking_item
    }

    override fun bindItem(itemView: View, binding: ViewDataBinding, item: Ranking?, position: Int) {
        // The layout must declare a "ranking" variable of type Ranking.
        binding.setVariable(BR.ranking, item)
        binding.executePendingBindings()
    }

}
