package tv.lorvenor.roomchat.api.roomchatevent

import android.support.annotation.Keep

import tv.lorvenor.main.service.UserInfo

/**
 * 礼物事件
 */
@Keep
class GiftEvent(
        var giftId: Int = 0,
        var count: Int = 1,
        var senderUserInfo: UserInfo?,
        var receiverUserInfo: UserInfo?,
        var comboHits: Int = 1,
        var propsUrl: String = "",
        var propsName: String
) : RoomchatEvent
