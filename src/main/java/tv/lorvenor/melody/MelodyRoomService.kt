/*
 * Sets out what a melody room offers its components: exiting with or without the KPI report,
 * finishing a recognition round, rank-list updates, user and song lookups that may return null,
 * read-only room state, and hooks for PCM capture, the quit dialog and the mic.
 */
package tv.lorvenor.melody

import tv.lorvenor.homeui.bean.melody.MrSongDetail
import tv.lorvenor.homeui.bean.melody.RankPlayer
import tv.lorvenor.main.service.UserInfo

interface MelodyRoomService {

    fun exitRoom(reportKpi: Boolean)

    fun finishRecognition(rid: Long, round: Int, mrsId: Long)

    /** Rank list update. */
    fun setRankList(playerList: List<RankPlayer>)

    /**
     * for components resource
     */

    fun getUserInfo(playerId: Long): UserInfo?

    fun getSongDetail(index: Int): MrSongDetail?

    /**
     * for ui
     */
    fun isConnected(): Boolean

    val currentUid: Long

    val mode: Int

    val status: Int

    val roomType: Int

    val roomId: Long

    val round: Int?

    val remainingSeconds: Int?

    /**
     * for lifecycle
     */
    fun startPcmCapture()

    fun showQuitDialog()

    fun closeMic()
}
