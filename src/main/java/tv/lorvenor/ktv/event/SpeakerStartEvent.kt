package tv.lorvenor.ktv.event

import android.support.annotation.Keep
import tv.athena.core.event.Event

/**
 * 说话人开始说话事件
 */
@Keep
data class SpeakerStartEvent(val uid: Long) : Event
