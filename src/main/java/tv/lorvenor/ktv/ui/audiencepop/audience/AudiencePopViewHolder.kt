/*
 * Renders one audience row in the KTV room's audience pop-up and wires its seat-control buttons.
 * bind() first resets every icon and button to INVISIBLE and then reveals them by case: whether
 * the viewer owns the room, whether the row's user holds a mic, and how many mic seats are free.
 * It reads the shared room from KtvRoomHolder each time, both at bind and at click time. Clicks
 * send the seat requests to that room and then report an analytics event through HiidoReporter.
 */
package tv.lorvenor.ktv.ui.audiencepop.audience

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import tv.athena.auth.api.AccountManager
import tv.athena.klog.api.KLog
import tv.athena.util.toast.ToastUtils
import tv.athena.widget.image.CircleImageView
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.homeui.bean.Audience
import tv.lorvenor.ktv.KtvRoomHolder
import tv.lorvenor.main.R
import tv.lorvenor.roomchat.truncate.TextTruncator

class AudiencePopViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Set on every bind and read by the report helpers, so their events carry the uid of the row
     * as last bound.
     */
    private var audienceUid: Long = 0
    /**
     * The button's original background state is kept once, at construction. The disabled case
     * replaces the background with a flat colour, and a recycled holder later needs newDrawable()
     * to bring the original look back.
     */
    private val inviteBtnBackground = itemView.findViewById<TextView>(R.id.invite_btn).background?.constantState
    fun bind(audience: Audience, micCount: Int, maxMicCount: Int) {
        this.audienceUid = audience.uid

        // Every indicator and button is reset here because holders are recycled. Without the
        // reset, a row could show icons or buttons left over from a user bound earlier.
        itemView.findViewById<ImageView>(R.id.mic_status).visibility = View.INVISIBLE
        itemView.findViewById<ImageView>(R.id.owner_flag).visibility = View.INVISIBLE

        // An empty or null avatar URL loads the bundled default portrait instead.
        if (TextUtils.isEmpty(audience.userInfo.avatarUrl)) {
            Glide.with(BasicConfig.getInstance().appContext)
                    .load(R.drawable.default_portrait)
                    .into(itemView.findViewById<CircleImageView>(R.id.audience_avatar))
        } else {
            Glide.with(BasicConfig.getInstance().appContext)
                    .load(audience.userInfo.avatarUrl)
                    .into(itemView.findViewById<CircleImageView>(R.id.audience_avatar))
        }

        itemView.findViewById<TextView>(R.id.audience_name).text = cutNickname(audience.userInfo.nickName)
        itemView.findViewById<TextView>(R.id.stop_mic_btn).visibility = View.INVISIBLE
        itemView.findViewById<TextView>(R.id.agree_btn).visibility = View.INVISIBLE
        itemView.findViewById<TextView>(R.id.invite_btn).visibility = View.INVISIBLE

        // if the audience holds a mic, show its mic status
        if (audience.hasMic) {
            itemView.findViewById<ImageView>(R.id.mic_status).visibility = View.VISIBLE
            if (audience.micOpen) {
                itemView.findViewById<ImageView>(R.id.mic_status).setImageResource(R.drawable.icon_mic_open)
            } else {
                itemView.findViewById<ImageView>(R.id.mic_status).setImageResource(R.drawable.icon_mic_closed)
            }
        }

        // button states depend on whether the current user owns the room
        if (KtvRoomHolder.getRoom()?.isOwner(AccountManager.getUserId()) == true) {
            itemView.findViewById<TextView>(R.id.stop_mic_btn).setText(R.string.profile_force_leave_seat2)
            // Owner's view, in order: a seated user gets the stop button. Otherwise, with micCount
            // 3 and maxMicCount 4, agree is shown. With 4 and 4, invite is shown instead.
            if (audience.hasMic) {
                itemView.findViewById<TextView>(R.id.stop_mic_btn).visibility = View.VISIBLE
            } else if (micCount < maxMicCount) {
                itemView.findViewById<TextView>(R.id.agree_btn).visibility = View.VISIBLE

            } else {
                itemView.findViewById<TextView>(R.id.invite_btn).visibility = View.VISIBLE
                // Invite is shown whenever micCount is at least maxMicCount, yet it is still
                // enabled unless the room itself reports every seat occupied.
                if (KtvRoomHolder.getRoom()?.isAllSeatsOccupied() == true) {
                    //disable invite button
                    itemView.findViewById<TextView>(R.id.invite_btn).isEnabled = false
                    itemView.findViewById<TextView>(R.id.invite_btn).setBackgroundColor(Color.parseColor("#565656"))
                } else {
                    itemView.findViewById<TextView>(R.id.invite_btn).isEnabled = true
                    itemView.findViewById<TextView>(R.id.invite_btn).background = inviteBtnBackground?.newDrawable()
                }
            }
        } else {
            // A non-owner sees the stop button only on their own row, and only while they hold a
            // mic.
            itemView.findViewById<TextView>(R.id.stop_mic_btn).setText(R.string.member_remove_button2)

            if (audience.uid == AccountManager.getUserId() && audience.hasMic) {
                itemView.findViewById<TextView>(R.id.stop_mic_btn).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.agree_btn).visibility = View.INVISIBLE
                itemView.findViewById<TextView>(R.id.invite_btn).visibility = View.INVISIBLE
            }
        }
        // This runs after the branches above, so on the owner's own row it hides any button they
        // turned on.
        if (KtvRoomHolder.getRoom()?.isOwner(audience.uid) == true) {
            itemView.findViewById<ImageView>(R.id.owner_flag).visibility = View.VISIBLE // the room owner gets no seat buttons
            itemView.findViewById<TextView>(R.id.stop_mic_btn).visibility = View.INVISIBLE
            itemView.findViewById<TextView>(R.id.agree_btn).visibility = View.INVISIBLE
            itemView.findViewById<TextView>(R.id.invite_btn).visibility = View.INVISIBLE
        }
        // force leave seat (owner) or leave seat (self)
        itemView.findViewById<TextView>(R.id.stop_mic_btn).setOnClickListener() {
            // Only a room that reports being disconnected stops the click. With no room the
            // comparison is false, and the later null-safe calls do nothing.
            if (KtvRoomHolder.getRoom()?.isConnected() == false) {
                ToastUtils.show(R.string.network_disconnected)
                return@setOnClickListener
            }
            if (KtvRoomHolder.getRoom()?.isOwner(AccountManager.getUserId()) == true) {
                KtvRoomHolder.getRoom()?.requestForceLeaveSeat(
                    currentUid(),
                    audience.uid
                )
                    ?.subscribe({ res ->
                        if (res == true) {
                            // The request list is refreshed only on a true result. Failures are
                            // only logged.
                            KtvRoomHolder.getRoom()?.refreshRequests()
                        }
                    }, { err ->
                        KLog.e(
                            "AudiencePopViewHolder",
                            "force leave seat error : $err"
                        )
                    })
                // The report fires right after subscribing, before the request has finished, so it
                // is sent whatever the outcome.
                reportForceLeave()
            } else {

                KtvRoomHolder.getRoom()?.requestLeaveSeat(currentUid())
                    ?.subscribe({ res ->
                        if (res == true) {
                            KtvRoomHolder.getRoom()?.refreshRequests()
                        }
                    }, { err ->
                        KLog.e(
                            "AudiencePopViewHolder",
                            "leave seat error : $err"
                        )
                    })
                reportSeatLeave()
            }
        }

        // invite button
        itemView.findViewById<TextView>(R.id.invite_btn).setOnClickListener() {
            if (KtvRoomHolder.getRoom()?.isConnected() == false) {
                ToastUtils.show(R.string.network_disconnected)
                return@setOnClickListener
            }
            // The return value of the invite call is not observed here.
            KtvRoomHolder.getRoom()?.ownerInviteToSeat(
                currentUid(), audience.uid
            )
            reportInvite()
        }
    }

    /**
     * Falls back to 0 when no room is held.
     */
    private fun currentUid() = KtvRoomHolder.getRoom()?.getRoomUid() ?: 0L

    private fun cutNickname(nickName: String): String {
        // Nicknames are passed to TextTruncator with a limit of 13 before display.
        return TextTruncator.truncate(nickName, 13)
    }

    /**
     * Room fields are formatted with string templates, so a missing room is sent as the text
     * "null". Unlike the two owner events, this one carries no audience uid.
     */
    private fun reportSeatLeave() {
        HiidoReporter.reportEvent(
            "7015",
            "0080",
            mapOf(
                "key1" to "${KtvRoomHolder.getRoom()?.getRoomUid()}",
                "key2" to "${KtvRoomHolder.getRoom()?.roomTypeCode2}",
                "key3" to "2"
            )
        )
    }

    /**
     * Sent from the owner branch of the stop button, with key3 holding the uid of the row as last
     * bound.
     */
    private fun reportForceLeave() {
        HiidoReporter.reportEvent(
            "7015",
            "0079",
            mapOf(
                "key1" to "${KtvRoomHolder.getRoom()?.getRoomUid()}",
                "key2" to "${KtvRoomHolder.getRoom()?.roomTypeCode2}",
                "key3" to "$audienceUid",
                "key4" to "2"
            )
        )
    }

    /**
     * Sent after every invite click that passes the connection check, whatever the invite call
     * does.
     */
    private fun reportInvite() {
        HiidoReporter.reportEvent(
            "7015",
            "0078",
            mapOf(
                "key1" to "${KtvRoomHolder.getRoom()?.getRoomUid()}",
                "key2" to "${KtvRoomHolder.getRoom()?.roomTypeCode2}",
                "key3" to "$audienceUid",
                "key4" to "2"
            )
        )
    }

}
