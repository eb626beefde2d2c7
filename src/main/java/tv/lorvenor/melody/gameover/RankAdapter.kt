/*
 * Binds RankPlayer rows into the melody_game_over_item layout. Each row's rank-number background,
 * crown image and success-count text colour follow the player's rank. Ranks 1, 2 and 3 each get
 * their own styling, and every other rank, or a null item, shares one plain style with no crown.
 */
package tv.lorvenor.melody.gameover

import android.databinding.ViewDataBinding
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import java.util.ArrayList
import tv.lorvenor.homeui.bean.melody.RankPlayer
import tv.lorvenor.main.BR
import tv.lorvenor.main.R
import tv.lorvenor.recyclerview.adapter.BindingAdapter

/**
 * All items use the same layout, so there is only one view type.
 */
class RankAdapter : BindingAdapter<RankPlayer>() {
    private val positions: MutableList<Int> = ArrayList()

    override fun resolveItemViewType(item: RankPlayer, position: Int) = R.layout.melody_game_over_item

    override fun bindItem(itemView: View, binding: ViewDataBinding, item: RankPlayer?, position: Int) {
        // The bound variable is read from getItems() at this position, not from the item
        // parameter.
        binding.setVariable(BR.rankPlayer, getItems()[position])
        // Every branch sets the background, crown and text colour. That way, a recycled row never
        // keeps styling from the rank it showed before; a null item falls to else.
        when (item?.rank) {
            1 -> {
                itemView.findViewById<TextView>(R.id.ranking_num)
                        .setBackgroundResource(R.drawable.melody_game_over_ranking_first)
                itemView.findViewById<ImageView>(R.id.ranking_crown)
                        .setImageResource(R.drawable.melody_game_over_crown_first)
                itemView.findViewById<TextView>(R.id.game_over_success_count_num)
                    .setTextColor(Color.parseColor("#FF4A00"))
            }
            2 -> {
                itemView.findViewById<TextView>(R.id.ranking_num)
                        .setBackgroundResource(R.drawable.melody_game_over_ranking_second)
                itemView.findViewById<ImageView>(R.id.ranking_crown)
                        .setImageResource(R.drawable.melody_game_over_crown_second)
                itemView.findViewById<TextView>(R.id.game_over_success_count_num)
                    .setTextColor(Color.parseColor("#F5A623"))
            }
            3 -> {
                itemView.findViewById<TextView>(R.id.ranking_num)
                        .setBackgroundResource(R.drawable.melody_game_over_ranking_third)
                itemView.findViewById<ImageView>(R.id.ranking_crown)
                        .setImageResource(R.drawable.melody_game_over_crown_third)
                itemView.findViewById<TextView>(R.id.game_over_success_count_num)
                    .setTextColor(Color.parseColor("#4A90E2"))
            }
            else -> {
                itemView.findViewById<TextView>(R.id.ranking_num)
                        .setBackgroundResource(R.drawable.melody_game_over_ranking_other)
                itemView.findViewById<TextView>(R.id.game_over_success_count_num)
                        .setTextColor(Color.parseColor("#000000"))
                // Clearing the crown matters for recycled rows that last showed ranks 1–3.
                itemView.findViewById<ImageView>(R.id.ranking_crown).setImageDrawable(null)
            }
        }
        // The binding is applied right away, within this bind pass, rather than at the next frame.
        binding.executePendingBindings()
    }
}
