package tv.athena.config.manager.event

import tv.athena.core.event.Event

/**
 * Posted after a config update of one business code, naming the keys whose value was added,
 * changed or removed.
 */
class ConfigChangedEvent(val bssCode: String, val changedKeys: Set<String>) : Event {
    fun isChanged(bssCode: String, key: String): Boolean {
        return this.bssCode == bssCode && changedKeys.contains(key)
    }
}
