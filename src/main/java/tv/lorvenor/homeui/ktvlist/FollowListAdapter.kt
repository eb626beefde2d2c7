/*
 * Shows a list of followed rooms as rows with an avatar, a nickname and a line that reads either
 * the song being sung or the room name. replaceData swaps the whole backing list and redraws,
 * onCreateViewHolder inflates each row and wires its click to the item at the holder's current
 * position, and FollowViewHolder.bind fills the row's views. The items list is the state that the
 * count, bind and click paths all read.
 */
package tv.lorvenor.homeui.ktvlist

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.util.CollectionUtils
import tv.lorvenor.basesdk.kpi.IImageService
import tv.lorvenor.homeui.R
import tv.lorvenor.homeui.ktvlist.data.RoomFollowInfo
import tv.lorvenor.widget.animview.LittleMusicWaveView

class FollowListAdapter :
    RecyclerView.Adapter<FollowListAdapter.FollowViewHolder>() {

    /**
     * replaceData clears and refills this same list object, so every path always reads the latest
     * data.
     */
    val items = mutableListOf<RoomFollowInfo>()

    /**
     * While null, row clicks do nothing.
     */
    var itemClickListener: ((RoomFollowInfo) -> Unit)? = null

    fun replaceData(newData: List<RoomFollowInfo>) {
        this.items.clear()
        items.addAll(newData)
        // Full refresh with no diffing, so every visible row is bound again.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FollowViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.follow_list_item, parent, false)
        return FollowViewHolder(view).apply {
            itemView.setOnClickListener {
                // adapterPosition is negative while the holder has no current position, for
                // example during removal or a pending layout, so this check keeps items from being
                // indexed with -1.
                if (adapterPosition < 0) return@setOnClickListener
                // The position is read at click time rather than when the view is created, because
                // recycled holders show different rows.
                itemClickListener?.invoke(items[adapterPosition])
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: FollowViewHolder, position: Int) {
        holder.bind(items[position])
    }

    class FollowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val avatarView: ImageView = itemView.findViewById(R.id.userImg)
        private val userNameView: TextView = itemView.findViewById(R.id.userName)
        private val musicWaveView: LittleMusicWaveView = itemView.findViewById(R.id.musicWave)
        private val songTv: TextView = itemView.findViewById(R.id.singTv)
        fun bind(info: RoomFollowInfo) {
            // A missing user or URL passes an empty string together with the default portrait, and
            // if no image service is registered the avatar is left unchanged.
            ServiceLocator.getService(IImageService::class.java)?.loadUrl(info.followUser?.avatarUrl ?: "", avatarView, R.drawable.default_portrait_rect)
            // A null currentSingMv or an empty song name takes this branch, which shows the room
            // name and stops and hides the wave; otherwise the wave runs and the song name is
            // shown.
            if (CollectionUtils.isEmpty((info.currentSingMv)?.songName)) {
                songTv.text = info.name
                musicWaveView.stopAnim()
                musicWaveView.visibility = View.GONE
            } else {
                musicWaveView.startAnim()
                musicWaveView.visibility = View.VISIBLE
                songTv.text = info.currentSingMv?.songName
            }
            userNameView.text = info.followUser?.nickName
        }
    }
}
