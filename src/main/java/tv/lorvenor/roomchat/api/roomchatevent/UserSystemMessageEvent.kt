package tv.lorvenor.roomchat.api.roomchatevent

import android.support.annotation.Keep

import tv.lorvenor.main.service.UserInfo

/**
 * 用户系统通知事件
 */
@Keep
class UserSystemMessageEvent(var userInfo: UserInfo?, var systemMessage: String?) : RoomchatEvent
