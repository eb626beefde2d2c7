package tv.lorvenor.melody

import tv.lorvenor.homeui.bean.melody.MrSongDetail
import tv.lorvenor.homeui.bean.melody.RankPlayer
import tv.lorvenor.main.service.UserInfo

/**
 * Contract for the current melody room, held in RoomHolder; components read room, user, song and
 * rank data through it.
 */
interface MelodyRoomService {

    fun setKickOffEnabled(enabled: Boolean)

    fun onSongUpdated(mrUid: Long, status: Int, offset: Long)

    /** Rank list update. */
    fun setRankList(playerList: List<RankPlayer>)

    /**
     * for components resource
     */

    fun getUserInfo(playerId: Long): UserInfo?

    fun getSongDetail(songId: Int): MrSongDetail?

    /**
     * for ui
     */
    fun isInRoom(): Boolean

    fun getId(): Long

    fun getModeType(): Int

    fun getStatus(): Int

    fun getVolume(): Int

    fun getOwnerUser(): Long

    fun getPlayerLevel(): Int?

    fun getLiveUserCount(): Int?

    /**
     * for lifecycle
     */
    fun onStart()

    fun onPause()

    fun onLeave()
}
