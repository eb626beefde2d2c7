/*
 * Binds an empty invite seat by labelling it "No." plus its zero-based index plus one, so index 0
 * reads "No.1". Position and showMic are ignored.
 */
package tv.lorvenor.ktv.ui.audiencearea.seatlist

import android.view.View
import kotlinx.android.synthetic.main.layout_invite_audience_list_item.view.*
import tv.lorvenor.homeui.bean.Seat

/**
 * 邀请麦
 */
class InviteViewHolder(itemView: View) : BaseAudienceViewHolder(itemView) {
    override fun bind(seat: Seat, position: Int, showMic: Boolean) {
        bindSeatNumber(seat)
    }

    /**
     * seat number
     */

    private fun bindSeatNumber(seat: Seat) {
        itemView.singer_nickname.visibility = View.VISIBLE
        itemView.singer_nickname.text = "No.${seat.index + 1}"
    }
}
