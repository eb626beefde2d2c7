/*
 * Holds a channel title, the entering user's name, an entrance count and a streamer nickname.
 */
package tv.lorvenor.roomchat.api.roomchatevent

import android.support.annotation.Keep

@Keep
class EntranceChannelWaterEvent(
        var channelTitle: String,
        var entranceUserName: String,
        var entranceCount: Long,
        var streamerNickName: String
) : RoomchatEvent
