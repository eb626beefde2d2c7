/*
 * Shows a room's audience as one scrolling list with three sections in a fixed order: mic
 * requesters, listeners already on the mic, then normal listeners. updateData rebuilds the flat
 * list and the three section counts together. onBindViewHolder uses those counts to decide which
 * row opens a section and shows its header. The agree button invites the row's audience member to
 * a seat through the current room and reports the click. Avatar taps are passed to a listener set
 * with setListener.
 */
package tv.lorvenor.ktv.ui.audiencepop.audience

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import tv.athena.util.toast.ToastUtils
import tv.athena.util.view.inflate
import tv.athena.widget.image.CircleImageView
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.homeui.bean.Audience
import tv.lorvenor.ktv.KtvRoomHolder
import tv.lorvenor.ktv.data.AudienceList
import tv.lorvenor.main.R

class AudiencePopAdapter : RecyclerView.Adapter<AudiencePopViewHolder>() {
    /**
     * The list the RecyclerView actually shows; positions index into it, and each section's start
     * offset follows from the counts below.
     */
    private val allAudiences = mutableListOf<Audience>()
    private val micRequestAudiences = mutableListOf<Audience>()
    private val micAudiences = mutableListOf<Audience>()
    private val normalAudiences = mutableListOf<Audience>()
    /**
     * Set only by updateData; it is also the position where the on-mic section begins.
     */
    var micRequestCount = 0
        private set
    var micAudienceCount = 0
        private set
    private var normalAudienceCount = 0
    private var listener: OnAudienceClickListener? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AudiencePopViewHolder {
        return AudiencePopViewHolder(parent.inflate(R.layout.layout_audience_pop_item))
    }

    override fun getItemCount(): Int {
        return allAudiences.size
    }

    override fun onBindViewHolder(
        holder: AudiencePopViewHolder,
        position: Int
    ) {
        val audience = allAudiences[position]
        holder.bind(audience, position, micRequestCount)
        bindCategoryHeader(holder, position)

        // Listeners are set again on every bind because views are recycled, so each click acts on
        // the audience captured for this position.
        holder.itemView.findViewById<TextView>(R.id.agree_btn).setOnClickListener {
            KtvRoomHolder.getRoom()?.let {
                // When disconnected, the early return skips the invite, the report and the
                // refresh; when there is no room at all, only the invite is skipped.
                if(!it.isConnected) {
                    ToastUtils.show(R.string.network_disconnected)
                    return@setOnClickListener
                }
                // With no room this falls back to 0L as the room id.
                it.inviteToSeat(KtvRoomHolder.getRoom()?.roomUid ?: 0L, audience.uid)
            }
            sendClickStatistics(audience.uid)
            notifyDataSetChanged()
        }
        holder.itemView.findViewById<CircleImageView>(R.id.audience_avatar).setOnClickListener {
            listener?.onAudienceAvatarClick(holder.itemView,position,audience.uid)
        }
    }

    /**
     * 绑定分类标题
     */
    private fun bindCategoryHeader(holder: AudiencePopViewHolder, position: Int) {
        // 默认隐藏标题, 显示分割线
        holder.itemView.findViewById<TextView>(R.id.category_count).visibility = View.GONE
        // Both views must be reset because a recycled row may still show the header state of its
        // previous position.
        holder.itemView.findViewById<View>(R.id.divider_line).visibility = View.VISIBLE


        // 麦上申请人标题
        if (micRequestCount > 0 && position == 0) {
            val title =
                holder.itemView.context.getString(R.string.member_apply_list_title)
            holder.itemView.findViewById<TextView>(R.id.category_count).visibility = View.VISIBLE
            holder.itemView.findViewById<View>(R.id.divider_line).visibility = View.INVISIBLE
            holder.itemView.findViewById<TextView>(R.id.category_count).text =
                "$title ($micRequestCount)"
        }

        // 已上麦听众标题
        if (micAudienceCount > 0 && position == micRequestCount) {
            val title =
                holder.itemView.context.getString(R.string.member_seated_list_title2)
            holder.itemView.findViewById<TextView>(R.id.category_count).visibility = View.VISIBLE
            holder.itemView.findViewById<View>(R.id.divider_line).visibility = View.INVISIBLE
            holder.itemView.findViewById<TextView>(R.id.category_count).text =
                "$title ($micAudienceCount)"
        }

        // 普通听众标题
        if (normalAudienceCount > 0 && position == micRequestCount + micAudienceCount) {
            val title =
                holder.itemView.context.getString(R.string.member_audience_list_title)
            holder.itemView.findViewById<TextView>(R.id.category_count).visibility = View.VISIBLE
            holder.itemView.findViewById<View>(R.id.divider_line).visibility = View.INVISIBLE
            holder.itemView.findViewById<TextView>(R.id.category_count).text =
                "$title ($normalAudienceCount)"
        }
    }

    fun setListener(listener: OnAudienceClickListener) {
        this.listener = listener
    }


    /**
     * A null list or null sublist leaves that section empty; clearing first makes each call
     * replace the data rather than append to it.
     */
    fun updateData(list: AudienceList?) {
        micRequestAudiences.clear()
        micAudiences.clear()
        normalAudiences.clear()
        allAudiences.clear()

        list?.data?.micReqAudiences?.let {
            micRequestAudiences.addAll(it)
            allAudiences.addAll(it)
        }
        list?.data?.micAudiences?.let {
            micAudiences.addAll(it)
            allAudiences.addAll(it)
        }
        list?.data?.normalAudiences?.let {
            normalAudiences.addAll(it)
            allAudiences.addAll(it)
        }

        // Counts are taken after filling so headers and section offsets match allAudiences.
        micRequestCount = micRequestAudiences.size
        micAudienceCount = micAudiences.size
        normalAudienceCount = normalAudiences.size
        notifyDataSetChanged()
    }


    /**
     * 上报用户点击
     */
    private fun sendClickStatistics(uid: Long) {
        // Without a room these are null and are reported as the text "null" through toString.
        val ktvChannelId = KtvRoomHolder.getRoom()?.roomUid
        val roomTypeCode = KtvRoomHolder.getRoom()?.roomTypeCode2
        HiidoReporter.reportEvent(
            "7016",
            "0087",
            mapOf(
                Pair("key1", ktvChannelId.toString()),
                Pair("key2", roomTypeCode.toString()),
                Pair("key3", uid.toString()),
                Pair("key4", "2")
            )
        )
    }

    /**
     * Lets the host react to avatar taps with the row view, its bound position and the user's uid.
     */
    interface OnAudienceClickListener {
        fun onAudienceAvatarClick(view: View,position: Int, uid: Long)
    }

}
