/*
 * Supplies the three hooks the adapter calls: bind for full binds, updateWaveView for uid
 * payloads, and onDestroy on detach when releasing is enabled; the defaults only log.
 */
package tv.lorvenor.ktv.ui.audiencearea.seatlist

import android.support.v7.widget.RecyclerView
import android.view.View
import tv.athena.klog.api.KLog
import tv.lorvenor.homeui.bean.Seat

/**
 * Base Holder
 */
open class BaseAudienceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    open fun bind(seat: Seat, position: Int, showMic: Boolean) {}


    open fun updateWaveView() {
        KLog.i("BaseAudienceViewHolder", "updateWaveView")
    }

    open fun onDestroy() {
        KLog.i("BaseAudienceViewHolder", "onDestroy")
    }
}
