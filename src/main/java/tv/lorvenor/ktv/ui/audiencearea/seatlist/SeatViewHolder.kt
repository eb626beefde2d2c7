/*
 * Binds an occupied seat, storing the uid, showMic flag and audience from the seat for later
 * calls. It then resets the badges, decides whether the animator is kept, sets the wave, and loads
 * the avatar, badge icons and nickname. The adapter also calls updateWaveView on its own for
 * payload refreshes, and that reads the audience stored at the last full bind. Room state comes
 * from KtvRoomHolder on every check, so results follow the room as it is at call time.
 */
package tv.lorvenor.ktv.ui.audiencearea.seatlist

import android.animation.ObjectAnimator
import android.text.TextUtils
import android.view.View
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.layout_seat_audience_list_item.view.*
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.homeui.bean.Audience
import tv.lorvenor.homeui.bean.Seat
import tv.lorvenor.ktv.KtvRoomHolder
import tv.lorvenor.main.R

/**
 * 有用户的麦位
 */
class SeatViewHolder(itemView: View) : BaseAudienceViewHolder(itemView) {
    private var animator: ObjectAnimator? = null

    /**
     * UID of audience on mic in current seat
     */
    private var audienceUid: Long = 0

    private var showMic = false

    private var audience: Audience? = null


    override fun bind(seat: Seat, position: Int, showMic: Boolean) {
        // Throws if the seat has no audience; the adapter sends only state-1 seats here.
        audienceUid = seat.audience!!.uid
        this.showMic = showMic
        audience = seat.audience
        // Must run before bindMicIcons, because it hides both badges and bindMicIcons then shows
        // whichever one applies.
        bindMicStatus()

        seat.audience?.let {
            loadAvatar(it) //头像
            bindMicIcons(it)//麦克风状态
        }
        bindNickname(seat)//昵称
    }

    /**
     * audience nickname
     */
    private fun bindNickname(seat: Seat) {
        itemView.singer_nickname.visibility = View.VISIBLE
        // Relies on the audience already being non-null, which the uid read in bind enforces.
        itemView.singer_nickname.text = seat.audience!!.userInfo.nickName
    }

    /**
     * bind mic status
     */
    private fun bindMicStatus() {
        itemView.mic_status.visibility = View.INVISIBLE
        itemView.owner_logo.visibility = View.INVISIBLE//默认房主标志不显示

        // The animator stays only when showMic is on and the room reports this uid as singing.
        if (!canControlMic(audienceUid)) {
            releaseAnimator()
        }

        updateWaveView()
    }

    /**
     * The wave runs only when the room exists, reports this uid as speaking and the stored audience
     * has the mic open. In every other case it stops.
     */
    override fun updateWaveView() {
        // If there is no room, the wave stops even when the audience's mic is open.
        val room = KtvRoomHolder.getRoom()
        if (room != null && room.isSpeaking(audienceUid)) {
            if (this.audience?.micOpen ==true){
                itemView.waveView.startWave()
            }else{
                itemView.waveView.stopWave()
            }
        } else {
            itemView.waveView.stopWave()
        }
    }

    private fun loadAvatar(audience: Audience) {
        // TextUtils.isEmpty also treats a null URL as empty, so both cases show the default
        // portrait.
        if (TextUtils.isEmpty(audience.userInfo.avatarUrl)) {
            Glide.with(BasicConfig.getInstance().application)
                    .load(R.drawable.default_portrait)
                    .into(itemView.audience_avatar)
        } else {
            val config = BasicConfig.getInstance()
            Glide.with(config.application)
                    .load(audience.userInfo.avatarUrl)
                    .into(itemView.audience_avatar)
        }
    }

    // Mic status logo
    private fun bindMicIcons(audience: Audience) {
        // The owner check comes first, so an owner who also has hasMic set sees only the owner
        // logo and no mic icon.
        val r = KtvRoomHolder.getRoom()
        if (r != null && r.isOwner(audience.uid)) {
            itemView.owner_logo.visibility = View.VISIBLE//房主显示房主标志
            itemView.mic_status.visibility = View.INVISIBLE//房主不显示麦克风标志
        } else if (audience.hasMic) {//用户是否在麦上
            itemView.mic_status.visibility = View.VISIBLE
            if (audience.micOpen) itemView.mic_status.setImageResource(R.drawable.icon_mic_open) //显示麦克风是否开麦
            else itemView.mic_status.setImageResource(R.drawable.icon_mic_closed) //显示麦克风是否闭麦
        } else {
            // The mic icon is hidden for a non-owner who is not on the mic, whatever the value of
            // micOpen.
            itemView.mic_status.visibility = View.INVISIBLE
        }
    }


    private fun releaseAnimator() {
        animator?.end()
        animator = null
    }


    /**
     * Returns true only when showMic is on, a room exists and it reports this uid as the current
     * singer; a missing room gives false.
     */
    private fun canControlMic(uid: Long) : Boolean{
        if (showMic) {
            val room  = KtvRoomHolder.getRoom()
            room?.let {
                return it.isCurrentSinger(uid)
            }
            return false
        }
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the wave view's animator; the holder's own animator field is not touched here.
        itemView?.waveView?.releaseAnimator()
    }
}
