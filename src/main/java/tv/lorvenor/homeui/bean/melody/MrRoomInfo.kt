/*
 * Snapshot of one room's players, stage and songs, as carried inside CurrentRoomInfoResult.
 */
package tv.lorvenor.homeui.bean.melody

import android.support.annotation.Keep

@Keep
data class MrRoomInfo(
    val rid: Long,
    val sid: Long,
    val mode: Int,
    val type: Int,
    val players: MutableList<Player>,
    val stage: Stage,
    val mrSongDetails: MutableList<MrSongDetail>,
    val heartbeatInterval: Int
)
