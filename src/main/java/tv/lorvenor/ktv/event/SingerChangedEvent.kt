package tv.lorvenor.ktv.event

import android.support.annotation.Keep
import tv.athena.core.event.Event

/**
 * 切换歌手事件
 */
@Keep
data class SingerChangedEvent(val uid: Long) : Event
