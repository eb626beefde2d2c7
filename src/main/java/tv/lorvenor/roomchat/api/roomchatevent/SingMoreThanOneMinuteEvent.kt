package tv.lorvenor.roomchat.api.roomchatevent

import android.support.annotation.Keep

import tv.lorvenor.main.bean.FollowAndGiftStatus
import tv.lorvenor.main.service.UserInfo

/**
 * 唱歌超过一分钟的事件抛出
 */
@Keep
class SingMoreThanOneMinuteEvent(
        var singingUserInfo: UserInfo?,
        var followAndGiftStatuses: Map<Long, FollowAndGiftStatus>) : RoomchatEvent
