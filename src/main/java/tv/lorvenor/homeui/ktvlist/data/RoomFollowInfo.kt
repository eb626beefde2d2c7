/*
 * UI-side model of one followed room.
 */
package tv.lorvenor.homeui.ktvlist.data

import android.support.annotation.Keep
import android.text.SpannableString
import tv.lorvenor.main.bean.MvInfo
import tv.lorvenor.main.service.UserInfo

/**
 * Only rid is in the constructor, so only rid takes part in equals and hashCode. Two entries with
 * the same rid compare equal even when their other fields differ.
 */
@Keep
data class RoomFollowInfo(val rid: Long) {
    /*房间状态*/
    var type = 0
    //房主名称
    var name = ""
    //房间正在唱的歌
    var singSpan: SpannableString? = null
    //房间正在唱的人
    var currentSingMv: MvInfo? = null
    //详细资料
    var followUser: UserInfo? = null
    /*房间麦位是否满了*/
    var full: Boolean = false
    //场景id
    var sid = 9L
}
