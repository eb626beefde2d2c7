package tv.lorvenor.roomchat.api.roomchatevent

import android.support.annotation.Keep

import tv.athena.core.event.Event

/**
 * 聊天室使用到的事件统一供给处
 */
@Keep
interface RoomchatEvent : Event
