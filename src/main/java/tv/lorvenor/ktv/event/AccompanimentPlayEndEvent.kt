package tv.lorvenor.ktv.event

import android.support.annotation.Keep
import tv.athena.core.event.Event

/**
 * 音乐播放结束事件
 */
@Keep
data class AccompanimentPlayEndEvent(val originalPath:String, val accompanimentPath: String): Event
