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

    val roomId: Long

    val mode: Int

    val status: Int

    val score: Int

    val ownerUid: Long

    val singerLevel: Int?

    val audienceCount: Int?

    /**
     * for lifecycle
     */
    fun onStart()

    fun onPause()

    fun onLeave()
}
