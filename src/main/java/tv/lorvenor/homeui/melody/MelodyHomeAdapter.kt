/*
 * Drives a home song-type list. Position 0 is a header, and every later position is a data-bound
 * song-type card. The host sets the header click handlers through setClickListeners before binding
 * and turns on the attach animation with setAnimateItems. Both are held in fields that bindItem
 * and onViewAttachedToWindow read later.
 */
package tv.lorvenor.homeui.melody

import android.databinding.ViewDataBinding
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.TextView
import tv.athena.util.AppContext
import tv.lorvenor.homeui.BR
import tv.lorvenor.homeui.R
import tv.lorvenor.homeui.melody.bean.MelodyListResult.MrSongType
import tv.lorvenor.homeui.widget.ScaleAnimators
import tv.lorvenor.recyclerview.adapter.BindingAdapter

class MelodyHomeAdapter : BindingAdapter<MrSongType>() {
    private var animateItems = false
    private val animationHelper = ScaleAnimators()
    private var matchingListener: ((View) -> Unit)? = null
    private var rankingListener: ((View) -> Unit)? = null

    /**
     * Layout ids double as view types. Only position 0 gets the header layout, whatever the item
     * is.
     */
    override fun resolveItemViewType(item: MrSongType, position: Int): Int {
        return if (position == 0) R.layout.fragment_home_melody_header else R.layout.fragment_home_melody_item
    }

    override fun bindItem(itemView: View, binding: ViewDataBinding, item: MrSongType?, position: Int) {
        if (position == 0) {
            //头部 fragment_home_melody_header
            itemView.findViewById<TextView>(R.id.melody_home_fast_matching).setOnClickListener(matchingListener)
            // item!! fails if the header position is bound with a null item, so position 0 needs a
            // real entry.
            itemView.findViewById<TextView>(R.id.melody_home_player).text = AppContext.getContext().getString(R.string.tab_player, item!!.playerCount)
            // INVISIBLE, not GONE, keeps the header's layout space when playerCount is 0 or
            // negative.
            itemView.findViewById<TextView>(R.id.melody_home_player).visibility = if (item!!.playerCount <= 0) View.INVISIBLE else View.VISIBLE
            itemView.findViewById<TextView>(R.id.melody_home_ranking).setOnClickListener(rankingListener)
        } else {
            // Reads the item from getItems() at this position instead of using the item parameter.
            binding.setVariable(BR.songType, getItems()[position])
            binding.executePendingBindings()
        }
    }

    fun setAnimateItems(animate: Boolean) {
        animateItems = animate
    }

    fun setClickListeners(matching: (View) -> Unit, ranking: (View) -> Unit) {
        this.matchingListener = matching
        this.rankingListener = ranking
    }


    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Runs on every attach, so rows scrolled back into view replay the scale animation, not
        // only the first ones shown.
        if (animateItems) {
            val itemView = holder.itemView
            startAnimations(itemView)
        }
    }

    private fun startAnimations(view: View) {
        // Each animator from ScaleAnimators runs for 300 ms.
        animationHelper.createScaleAnimators(view).forEach {
            it.setDuration(300).start()
            it.interpolator = LinearInterpolator()
        }
    }
}
