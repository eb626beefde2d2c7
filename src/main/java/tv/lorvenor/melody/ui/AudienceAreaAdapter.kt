/*
 * Shows a list of RankPlayer entries in a RecyclerView, one inflated list-item row per player, and
 * forwards row taps to an optional listener with the row's position and player uid. Callers push
 * state through setPlayers, setSelectedUid and setSpeakingUid, and each bind passes the current
 * player, speaking uid, selected uid and singing flag to AudienceRankViewHolder.bind. A partial
 * rebind whose first payload is a Long equal to the row's uid only refreshes that row's waveform.
 * When recycleOnDetach is set, rows release their resources as they leave the window.
 */
package tv.lorvenor.melody.ui

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import tv.athena.klog.api.KLog
import tv.athena.util.view.inflate
import tv.lorvenor.homeui.bean.melody.RankPlayer
import tv.lorvenor.main.R

/**
 * 旁观者布局依赖 Adapter
 *
 */
class AudienceAreaAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The adapter's own copy of the players; setPlayers replaces its contents instead of keeping
     * the caller's list.
     */
    private val players = mutableListOf<RankPlayer>()

    private var clickListener: OnItemClickListener? = null

    /**
     * Stays 0L until setSelectedUid is called, and is passed unchanged to every full bind.
     */
    private var selectedUid: Long = 0L

    /**
     * Setting this does not notify the adapter, so rows pick it up only on their next bind.
     */
    private var speakingUid: Long = 0L

    // 是否在itemView detach时将资源释放掉
    private var recycleOnDetach: Boolean = false
    /**
     * Set together with the list in setPlayers and passed to every full bind.
     */
    private var isSinging: Boolean = false


    fun setSpeakingUid(uid: Long) {
        speakingUid = uid
    }

    fun setRecycleOnDetach(recycle: Boolean) {
        recycleOnDetach = recycle
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AudienceRankViewHolder {
        return inflateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindViewHolder(holder as AudienceRankViewHolder, position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        bindViewHolderWithPayloads(holder as AudienceRankViewHolder, position, payloads)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        releaseViewHolder(holder as AudienceRankViewHolder)
    }

    fun inflateViewHolder(parent: ViewGroup, viewType: Int): AudienceRankViewHolder {
        return AudienceRankViewHolder(parent.inflate(R.layout.melody_audience_list_item))
    }

    fun bindViewHolder(holder: AudienceRankViewHolder, position: Int) {
        holder.bind(players[position], position, speakingUid, selectedUid, isSinging)
        // The position is captured at bind time, and the uid is read from players when the tap
        // happens.
        holder.itemView.setOnClickListener { v ->
            clickListener?.onItemClick(v, position, players[position].player.uid)
        }
    }

    fun bindViewHolderWithPayloads(holder: AudienceRankViewHolder, position: Int, payloads: MutableList<Any>) {
        KLog.debug(TAG, "onBindViewHolder payloads position =$position")
        // RecyclerView passes an empty payload list for a full rebind, so the row is bound
        // completely, as in bindViewHolder.
        if (payloads.isEmpty()) {
            KLog.debug(TAG, "onBindViewHolder payloads is empty")
            holder.bind(players[position], position, speakingUid, selectedUid, isSinging)
        } else {
            // Only the first payload is checked; for example notifyItemChanged(i, 42L) on a row
            // whose player uid is 42 refreshes just the waveform, while any other payload leaves
            // the row's content as it was.
            val payload = payloads[0]
            val uid = players[position].player.uid

            if (payload is Long && uid == payload) {
                KLog.debug(TAG, "onBindViewHolder payloads type :$payload")
                holder.updateWaveform()
            }
        }
        // Set on both paths so the click handler follows the latest bind.
        holder.itemView.setOnClickListener { v ->
            clickListener?.onItemClick(v, position, players[position].player.uid)
        }
    }

    fun releaseViewHolder(holder: AudienceRankViewHolder) {
        // With the default false, detached rows keep their resources.
        if (recycleOnDetach) {
            holder.release()
        }
        super.onViewDetachedFromWindow(holder)
    }

    override fun getItemCount(): Int {
        return players.size
    }

    /**
     * Position 0 maps to the header type, 1 to the player type, and 2 or more to the footer type,
     * while inflateViewHolder uses the same layout for every type.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> TYPE_HEADER
            1 -> TYPE_PLAYER
            else -> TYPE_FOOTER
        }
    }

    interface OnItemClickListener {
        fun onItemClick(v: View, position: Int, uid: Long)
    }

    fun setClickListener(listener: OnItemClickListener) {
        this.clickListener = listener
    }

    fun setPlayers(players: List<RankPlayer>?, isSinging: Boolean) {
        this.isSinging = isSinging
        // A null list changes only isSinging and triggers no redraw, while a non-null list, even
        // an empty one, replaces the contents and redraws all rows.
        if (players != null) {
            this.players.clear()
            this.players.addAll(players)
            notifyDataSetChanged()
        }
    }

    fun setSelectedUid(uid: Long) {
        selectedUid = uid
        // Redraws every row so that both the old and the new selection rebind.
        notifyDataSetChanged()
    }

    companion object {
        private var TAG = "AudienceAreaAdapter"
        private var TYPE_HEADER = 1
        private var TYPE_PLAYER = 2
        private var TYPE_FOOTER = 3

    }
}
