/*
 * Holds one room's state as read-only properties: seats, audiences and related user details, the
 * current and next singer, queued songs, and sing mode and status.
 */
package tv.lorvenor.homeui.bean

import android.support.annotation.Keep
import tv.lorvenor.main.service.PubTimestamp
import tv.lorvenor.main.service.RequestedSong
import tv.lorvenor.main.service.UserInfo

@Keep
data class RoomInfo(
        val rid: Long,
        val roomNo: String = "",
        val name: String = "",
        val type: Int,
        val sid: Long,
        val roomOwnerUid: Long,
        val seats: List<Seat>,
        val numOfUsers: Int,
        val normalUids: List<Long>,
        val audiences: List<Audience>,
        val relatedUserInfos: List<UserInfo>,
        val currentSingUid: Long,
        val nextSingUid: Long,
        val requestedSongs: List<RequestedSong>?,
        @SingModeRange val singMode: Int,
        @SingStatusRange val singStatus: Int,
        val lastPubTimeStamp: PubTimestamp?
)
