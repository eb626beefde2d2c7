package tv.lorvenor.roomchat.api.roomchatevent

import android.support.annotation.Keep

import java.util.ArrayList

/**
 * 禁言事件
 * uids 频道内被禁言的用户id
 * secs 禁言的时间
 *
 */
@Keep
class KickOffEvent(var mTopSid: Long, var uids: ArrayList<Long>, var secs: Long) : RoomchatEvent
