package tv.lorvenor.ktv.event

import android.support.annotation.Keep
import tv.athena.core.event.Event

/**
 * 说话人停止说话事件
 */
@Keep
data class SpeakerStopEvent(val uid: Long) : Event
