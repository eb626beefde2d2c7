/*
 * Holds critical message types and a heartbeat interval, both mutable; the type list may be null.
 */
package tv.lorvenor.ktv.data

import android.support.annotation.Keep

@Keep
data class KtvRoomConfig(
    var criticalMsgTypes: List<String>?,
    var heartbeatInterval: Long
)
