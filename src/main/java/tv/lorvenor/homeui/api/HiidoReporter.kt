/*
 * Sends count events to HiidoSDK under the current user id, with or without string properties. It
 * also times intervals: startCountTime records a timestamp under "eid-label", and a later
 * endCountTime with the same pair reports the elapsed seconds as an extra property. The start call
 * must come first, or the end call only logs a warning.
 */
package tv.lorvenor.homeui.api

import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.obj.Property
import tv.athena.auth.api.AccountManager
import tv.athena.klog.api.KLog

object HiidoReporter {
    /**
     * Holds pending start timestamps keyed by buildKey until endCountTime removes them.
     */
    private var startTimes: MutableMap<String, Long> = mutableMapOf()

    fun reportEvent(eid: String, label: String, map: Map<String, String>? = null) {
        if (map != null) {
            HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), eid, label, mapToProperty(map))
            KLog.i("HiidoReporter", "report:$eid $label $map")
        } else {
            HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), eid, label)
            KLog.i("HiidoReporter", "report:$eid $label")
        }
    }

    fun startCountTime(eid: String, label: String) {
        // Calling again for the same pair overwrites the earlier start.
        startTimes[buildKey(eid, label)] = System.currentTimeMillis()
        KLog.i("HiidoReporter", "startCountTime:$eid $label")
    }

    private fun buildKey(eid: String, label: String): String = "$eid-$label"

    fun endCountTime(eid: String, label: String, timeKey: String, map: Map<String, String>?) {
        val timeStart = startTimes[buildKey(eid, label)] ?: 0L
        // An absent key reads as 0, so nothing is reported.
        if (timeStart == 0L) {
            KLog.w("HiidoReporter", "time interval 0, should invoke startCountTime(String, String) first")
        } else {
            // Copies the map so the caller's map is not changed.
            val copy = map?.toMutableMap() ?: mutableMapOf()
            // Removed before reporting, so a second end call without a new start only warns.
            startTimes.remove(buildKey(eid, label))
            // Whole seconds, truncated. For example, 4500 ms is stored as "4" under timeKey,
            // replacing any entry with the same key.
            val timeInterval = (System.currentTimeMillis() - timeStart) / 1000
            copy[timeKey] = timeInterval.toString()
            reportEvent(eid, label, copy)
        }
    }
}

/**
 * Copies each entry into the Property as a string value.
 */
private fun mapToProperty(map: Map<String, String>): Property {
    val property = Property()
    map.forEach { (key, value) ->
        property.putString(key, value)
    }
    return property
}
