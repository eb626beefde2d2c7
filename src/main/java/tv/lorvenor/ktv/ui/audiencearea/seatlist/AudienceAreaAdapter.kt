/*
 * Feeds a RecyclerView with seats and picks one of three holder layouts from each seat's state. It
 * binds a holder either fully or, when the first payload equals the seated audience's uid, by
 * refreshing only its wave view. setSeats replaces the whole list and triggers a full refresh.
 * showMic and releaseOnDetach are read only at bind and detach time, so changing them alone
 * redraws nothing. Clicks go to the listener with the bound position and whatever seat the list
 * holds there when the click happens.
 */
package tv.lorvenor.ktv.ui.audiencearea.seatlist

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import tv.athena.klog.api.KLog
import tv.athena.util.view.inflate
import tv.lorvenor.homeui.bean.Seat
import tv.lorvenor.main.R

class AudienceAreaAdapter : RecyclerView.Adapter<BaseAudienceViewHolder>() {

    interface OnSeatClickListener {
        fun onSeatClick(view: View, position: Int, seat: Seat)
    }

    /**
     * Stays null until setListener is called, and until then clicks are silently dropped.
     */
    private var listener: OnSeatClickListener? = null

    fun setListener(listener: OnSeatClickListener) {
        this.listener = listener
    }

    private val seats: MutableList<Seat> = mutableListOf()

    /**
     * A null list is ignored and keeps the previous seats, while an empty list clears the grid.
     */
    fun setSeats(list: List<Seat>?) {
        if (list != null) {
            seats.clear()
            seats.addAll(list)
            notifyDataSetChanged()
        }
    }

    var showMic: Boolean = false

    /**
     * Whether holders release their resources when detached from the window
     */
    var releaseOnDetach = false

    override fun onBindViewHolder(holder: BaseAudienceViewHolder, position: Int) {
        bindSeat(holder, position)
    }

    /**
     * With empty payloads this does the same full bind as the two-argument overload; otherwise it
     * only refreshes the wave view.
     */
    override fun onBindViewHolder(holder: BaseAudienceViewHolder, position: Int, payloads: MutableList<Any>) {
        bindSeatWithPayloads(holder, position, payloads)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseAudienceViewHolder {
        return createSeatViewHolder(parent, viewType)
    }

    override fun onViewDetachedFromWindow(holder: BaseAudienceViewHolder) {
        recycleHolder(holder)//释放资源
    }

    /*
   *创建holder
   */

    private fun createSeatViewHolder(parent: ViewGroup, viewType: Int): BaseAudienceViewHolder {
        // Unknown view types fall back to the invite layout, matching the fallback in
        // getItemViewType.
        return when (viewType) {
            TYPE_INVITE -> InviteViewHolder(parent.inflate(R.layout.layout_invite_audience_list_item))
            TYPE_SEAT -> SeatViewHolder(parent.inflate(R.layout.layout_seat_audience_list_item))
            TYPE_LOCKED -> LockedViewHolder(parent.inflate(R.layout.layout_locked_audience_list_item))
            else -> InviteViewHolder(parent.inflate(R.layout.layout_invite_audience_list_item))
        }
    }

    companion object {
        private var TAG = "AudienceAreaAdapter"
        private var TYPE_INVITE = 1
        private var TYPE_SEAT = 2
        private var TYPE_LOCKED = 3
    }

    override fun getItemCount() = seats.size

    /**
     * State 0 maps to invite, 1 to an occupied seat and 2 to locked; any other state, or a
     * position past the list, is shown as invite.
     */
    override fun getItemViewType(position: Int): Int {
        if (position >= seats.size) {
            return TYPE_INVITE
        }
        return when (seats[position].state) {
            0 -> TYPE_INVITE
            1 -> TYPE_SEAT
            2 -> TYPE_LOCKED
            else -> TYPE_INVITE
        }
    }


    private fun bindSeat(holder: BaseAudienceViewHolder, position: Int) {
        holder.bind(seats[position], position, showMic)
        holder.itemView.setOnClickListener {
            listener?.onSeatClick(it, position, seats[position])
        }
    }

    private fun bindSeatWithPayloads(holder: BaseAudienceViewHolder, position: Int, payloads: MutableList<Any>) {
        KLog.i(TAG, "onBindViewHolder payloads position =$position")
        if (payloads.isEmpty()) {
            KLog.i(TAG, "onBindViewHolder payloads is empty")
            holder.bind(seats[position], position, showMic)
        } else {
            // Only the first payload is checked, and with equals semantics, so a Long 42 matches a
            // uid of 42 but an Int 42 does not. A payload that does not match leaves the holder's
            // content unchanged.
            val payloadType = payloads[0]
            val payloadUid = seats[position].audience?.uid
            if (payloadUid == payloadType) {//可以用来刷新声浪
                KLog.i(TAG, "onBindViewHolder payloads type :$payloadType")
                holder.updateWaveView()
            }
        }

        holder.itemView.setOnClickListener {
            // The position is captured at bind time, and this guard skips the click if the list
            // has since shrunk below it.
            if (position < seats.size) {
                listener?.onSeatClick(it, position, seats[position])
            }
        }
    }

    private fun recycleHolder(holder: BaseAudienceViewHolder) {
        // Release happens only when the flag is set, and super is always called afterwards.
        if (releaseOnDetach) {
            holder.onDestroy()
        }
        super.onViewDetachedFromWindow(holder)
    }

}
