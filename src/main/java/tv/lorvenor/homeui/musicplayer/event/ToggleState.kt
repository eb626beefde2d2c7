package tv.lorvenor.homeui.musicplayer.event

import tv.athena.core.event.Event

/**
 * <p> 携带开关状态的事件
 */
class ToggleState(val isEnabled: Boolean) : Event
