package tv.lorvenor.ktv.event

import android.support.annotation.Keep
import tv.athena.core.event.Event

/**
 * 通知刷新房间中的信息
 */
@Keep
class RefreshRoomInfo : Event
