/*
 * Holds a process-wide string map; each read logs it and returns the same map instance.
 */
package tv.lorvenor.analytics

import tv.athena.klog.api.KLog

object AppsFlyerDataCache {
    private val cache = hashMapOf<String, String>()
    fun getCache(): Map<String, String> {
        KLog.debug("AppsFlyerDataCache", "Appsflyer value=" + cache.toString())
        return cache
    }
}
