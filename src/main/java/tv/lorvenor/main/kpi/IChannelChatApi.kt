/*
 * Declares the room chat operations: plain or directed text, typed system messages and action
 * events. It also covers notices about mic changes, room entry and exit, queued songs and gifts,
 * each naming the UserInfo involved.
 */
package tv.lorvenor.main.kpi

import tv.lorvenor.main.service.UserInfo
import tv.lorvenor.roomchat.api.roomchatevent.ActionChatMessageEvent

interface IChannelChatApi {

    fun sendMessage(message: String)

    /**
     * Overload that addresses the text to the user given by toUser.
     */
    fun sendMessage(message: String, toUser: String)

    fun sendCommonSystem(type: Int, msg: String)

    fun sendActionMessage(message: ActionChatMessageEvent)

    fun userOnMic(user:UserInfo)

    fun userLeaveMic(user:UserInfo)

    fun userLeaveMicByOwner(user:UserInfo)

    fun userEnterRoom(user: UserInfo)

    fun userLeaveRoom(user: UserInfo)

    fun userDeleteSong(user:UserInfo,songName:String)

    fun userPutSongUp(user:UserInfo,songName:String)

    fun userOrderSong(user:UserInfo,songName:String)

    fun userCutSong(user:UserInfo,songName:String)

    fun sendGift(giftId: Int, giftCount: Int, sendUser: UserInfo,
                 receiveUser: UserInfo)


}
