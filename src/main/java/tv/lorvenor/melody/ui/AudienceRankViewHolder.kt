/*
 * Binds one audience slot of a ranking list: the avatar, nickname, crown and rank badge, the out
 * marker and the raised-hand icon. It also animates the slot of the current singer. bind stores
 * the player and the singing flag first. resetViews then hides the rank and hand-up views and,
 * through updateWaveform and updateRotationAnimation, starts or stops the wave, the avatar
 * rotation and the music animation to match singing. A slot whose player uid is 0 is left
 * invisible. release ends the rotation and the wave animator.
 */
package tv.lorvenor.melody.ui

import android.animation.ObjectAnimator
import android.os.Build
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide

import tv.athena.widget.image.CircleImageView
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.homeui.bean.melody.RankPlayer
import tv.lorvenor.ktv.ui.audiencearea.CircleWaveView
import tv.lorvenor.main.R
import tv.lorvenor.melody.ui.anim.MelodyMusiAnimView

/**
 * 观众排行列表Holder
 */
class AudienceRankViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Spins the singing avatar. It is null when no rotation is set up, so the next singing bind
     * builds a new one through startRotation.
     */
    private var rotationAnimator: ObjectAnimator? = null

    private var uid: Long = 0
    /**
     * True only when this slot's uid equals a non-zero singer uid. resetViews, bindPlayer and the
     * animation methods read it.
     */
    private var singing = false
    private var player: RankPlayer? = null
    /**
     * Copied in bind before bindRank runs. When it is false, the crown and badge stay hidden as
     * resetViews left them.
     */
    private var showRank = false

    fun bind(
        rankPlayer: RankPlayer,
        rank: Int,
        singerUid: Long,
        handUpUid: Long,
        showRank: Boolean
    ) {
        uid = rankPlayer.player.uid
        // Set before resetViews, which reads it. A singerUid of 0 means there is no singer, so an
        // empty slot with uid 0 is never treated as singing even though 0 == 0.
        singing = uid == singerUid && singerUid != 0L
        this.player = rankPlayer
        this.showRank = showRank
        resetViews()

        // Empty slot: its views are already reset and its animations stopped, but nothing else is
        // bound. INVISIBLE keeps its space in the list.
        if (rankPlayer.player.uid == 0L) {
            itemView.visibility = View.INVISIBLE
            return
        } else {
            itemView.visibility = View.VISIBLE
        }
        bindPlayer(rankPlayer)
        // Same zero guard as singing: the hand-up icon shows only when handUpUid is non-zero and
        // matches this player.
        setHandUpVisible(handUpUid == rankPlayer.player.uid && handUpUid != 0L)
    }


    /**
     * Clears state left by the previous binding of this recycled holder before bindPlayer fills it
     * again.
     */
    private fun resetViews() {
        with(itemView) {
            findViewById<TextView>(R.id.rank_subscript).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.rank_crown).visibility = View.INVISIBLE
            findViewById<CircleImageView>(R.id.audience_handup).visibility = View.GONE
            findViewById<CircleImageView>(R.id.audience_avatar_singing).visibility =
                if (singing) View.VISIBLE else View.GONE
            updateWaveform()
        }
    }

    /**
     * Public, so the current singing state can be reapplied. It starts or stops the wave first,
     * then the rotation.
     */
    fun updateWaveform() {
        if (singing) {
            itemView.findViewById<CircleWaveView>(R.id.waveView).startWave()
        } else {
            itemView.findViewById<CircleWaveView>(R.id.waveView).stopWave()
        }
        updateRotationAnimation()
    }

    private fun setHandUpVisible(visible: Boolean) {
        itemView.findViewById<CircleImageView>(R.id.audience_handup).visibility =
            if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Avatars load through the application context from BasicConfig. An empty avatarUrl falls back
     * to the default portrait. The singing avatar is loaded only for the singer, since resetViews
     * hides that view otherwise.
     */
    private fun bindPlayer(rankPlayer: RankPlayer) {
        if (TextUtils.isEmpty(rankPlayer.player.userInfo.avatarUrl)) {
            Glide.with(BasicConfig.getInstance().application).load(R.drawable.default_portrait)
                .into(itemView.findViewById<CircleImageView>(R.id.audience_avatar))
            if (singing)
                Glide.with(BasicConfig.getInstance().application).load(R.drawable.default_portrait)
                    .into(itemView.findViewById<CircleImageView>(R.id.audience_avatar_singing))
        } else {
            Glide.with(BasicConfig.getInstance().application).load(rankPlayer.player.userInfo.avatarUrl)
                .into(itemView.findViewById<CircleImageView>(R.id.audience_avatar))
            if (singing)
                Glide.with(BasicConfig.getInstance().application).load(rankPlayer.player.userInfo.avatarUrl)
                    .into(itemView.findViewById<CircleImageView>(R.id.audience_avatar_singing))
        }
        itemView.findViewById<TextView>(R.id.audience_name).text =
                rankPlayer.player.userInfo.nickName
        bindRank(rankPlayer.rank, rankPlayer.player.score)

        // An hp of 0 or below marks the player as out and shows the out label.
        if (rankPlayer.player.hp <= 0)
            itemView.findViewById<TextView>(R.id.audience_out).visibility = View.VISIBLE
        else
            itemView.findViewById<TextView>(R.id.audience_out).visibility = View.GONE
    }


    /**
     * Shows a crown and a coloured badge only for ranks 1 to 3 with a positive score. For example,
     * rank 2 with score 40 gives crown 2 and a yellow badge reading 2. Rank 4, or rank 1 with
     * score 0, hides both.
     */
    private fun bindRank(rank: Int, score: Int) {
        if (!showRank) return
        if (rank > 0 && score > 0) {
            itemView.findViewById<ImageView>(R.id.rank_crown).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.rank_subscript).visibility = View.VISIBLE
            when (rank) {
                1 -> {
                    itemView.findViewById<ImageView>(R.id.rank_crown)
                        .setImageResource(R.drawable.ic_mr_rank_1)
                    itemView.findViewById<TextView>(R.id.rank_subscript)
                        .setBackgroundResource(R.drawable.ic_mr_rank_red)
                    itemView.findViewById<TextView>(R.id.rank_subscript).text = "1"
                }
                2 -> {
                    itemView.findViewById<ImageView>(R.id.rank_crown)
                        .setImageResource(R.drawable.ic_mr_rank_2)
                    itemView.findViewById<TextView>(R.id.rank_subscript)
                        .setBackgroundResource(R.drawable.ic_mr_rank_yellow)
                    itemView.findViewById<TextView>(R.id.rank_subscript).text = "2"
                }
                3 -> {
                    itemView.findViewById<ImageView>(R.id.rank_crown)
                        .setImageResource(R.drawable.ic_mr_rank_3)
                    itemView.findViewById<TextView>(R.id.rank_subscript)
                        .setBackgroundResource(R.drawable.ic_mr_rank_blue)
                    itemView.findViewById<TextView>(R.id.rank_subscript).text = "3"
                }
                else -> {
                    itemView.findViewById<ImageView>(R.id.rank_crown).visibility = View.INVISIBLE
                    itemView.findViewById<TextView>(R.id.rank_subscript).visibility = View.INVISIBLE
                }
            }
        } else {
            itemView.findViewById<ImageView>(R.id.rank_crown).visibility = View.INVISIBLE
            itemView.findViewById<TextView>(R.id.rank_subscript).visibility = View.INVISIBLE
        }

    }

    /**
     * If an animator already exists because the holder was rebound while still singing, it is
     * resumed instead of a second one being built.
     */
    private fun updateRotationAnimation() {
        if (singing) {
            if (rotationAnimator == null) {
                startRotation()
            } else {
                resumeRotation()
            }
        } else {
            stopRotation()
        }
    }

    private fun startRotation() {
        // One full turn every 10 seconds, linear and repeating forever, so the avatar spins at a
        // steady rate.
        rotationAnimator =
                ObjectAnimator.ofFloat(
                    itemView.findViewById<CircleImageView>(R.id.audience_avatar_singing),
                    "Rotation",
                    0f,
                    360f
                )
        with(rotationAnimator!!) {
            duration = 10_000
            repeatCount = ObjectAnimator.INFINITE
            interpolator = LinearInterpolator()
            start()
        }
        itemView.findViewById<MelodyMusiAnimView>(R.id.musicAnimView).visibility = View.VISIBLE
        itemView.findViewById<MelodyMusiAnimView>(R.id.musicAnimView).startAnimation(false)
    }

    private fun resumeRotation() {
        // Animator.resume needs API 19. On older devices start() is called instead, which restarts
        // the turn from 0 degrees.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            rotationAnimator?.resume()
        } else {
            rotationAnimator?.start()
        }
        itemView.findViewById<MelodyMusiAnimView>(R.id.musicAnimView).visibility = View.VISIBLE
        itemView.findViewById<MelodyMusiAnimView>(R.id.musicAnimView).startAnimation(false)
    }

    private fun stopRotation() {
        // end() moves the animator to its final value and stops it. Clearing the field lets
        // updateRotationAnimation build a fresh one next time.
        rotationAnimator?.end()
        rotationAnimator = null
        itemView.findViewById<MelodyMusiAnimView>(R.id.musicAnimView).release()
        itemView.findViewById<MelodyMusiAnimView>(R.id.musicAnimView).visibility = View.GONE
    }

    /**
     * The safe call on waveView copes with findViewById returning null.
     */
    fun release() {
        stopRotation()
        itemView.findViewById<CircleWaveView>(R.id.waveView)?.releaseAnimator()
    }
}
