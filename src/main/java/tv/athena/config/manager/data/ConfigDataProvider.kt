/*
 * Keeps one business code's configs in memory and refreshes them from the server. requestConfig
 * fetches asynchronously; on success, updateConfig replaces the map with the response data and
 * posts a ConfigChangedEvent for the changed keys, and then the listener gets the status. Each
 * instance adds itself to a process-wide list when constructed, and requestAll walks that list.
 */
package tv.athena.config.manager.data

import org.json.JSONObject
import tv.athena.config.api.ConfigHttpClient
import tv.athena.config.manager.event.ConfigChangedEvent
import tv.athena.core.event.bus.EventBus
import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse
import tv.athena.http.api.callback.ICallback
import tv.athena.klog.api.KLog
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Holds the configs of one business code; requestConfig fetches them from the config server and
 * reports status 5 (updated) or 6 (failed) to the listener.
 */
class ConfigDataProvider(private val bssCode: String, private val listener: Listener) {

    interface Listener {
        fun onUpdateStatus(status: Int)
    }

    /**
     * Concurrent, so getConfigs readers need no lock; updateConfig still locks it so that two
     * updates do not interleave their remove and put passes.
     */
    private val configs = ConcurrentHashMap<String, String>()

    init {
        providers.add(this)
    }

    /**
     * Returns the live map, not a copy.
     */
    fun getConfigs(): Map<String, String> = configs

    /**
     * Takes a JSON object of key to value and makes it the whole config; posts the keys that
     * changed.
     */
    fun updateConfig(json: String) {
        val obj = JSONObject(json)
        val fresh = HashMap<String, String>()
        // Values are stored as toString text: a number 3 becomes "3", and a nested object becomes
        // its JSON.
        for (key in obj.keys()) {
            fresh[key] = obj.get(key).toString()
        }
        val changed = HashSet<String>()
        synchronized(configs) {
            // Example: old {a=1, b=2}, new {b=3, c=4} removes a, then puts b and c, so changed is
            // {a, b, c}; a key put again with its same value is not counted.
            configs.keys.filter { !fresh.containsKey(it) }.forEach {
                configs.remove(it)
                changed.add(it)
            }
            fresh.forEach { (key, value) ->
                if (configs.put(key, value) != value) changed.add(key)
            }
        }
        if (changed.isNotEmpty()) {
            EventBus.post(ConfigChangedEvent(bssCode, changed))
        }
    }

    fun requestConfig() {
        ConfigHttpClient.fetchConfig(ConfigRequest(bssCode)).enqueue(object : ICallback<ConfigResponse> {
            override fun onSuccess(response: IResponse<out ConfigResponse>) {
                // A null body, a code other than 0 or null data all report STATUS_FAILED.
                val data = response.parseBody()?.takeIf { it.code == 0 }?.data
                if (data == null) {
                    KLog.info(TAG, "config response without data, status ${response.getStatusCode()}")
                    listener.onUpdateStatus(STATUS_FAILED)
                    return
                }
                updateConfig(data.toString())
                listener.onUpdateStatus(STATUS_UPDATED)
            }

            override fun onFailure(request: IRequest<ConfigResponse>, throwable: Throwable?) {
                KLog.info(TAG, "config request failed: ${throwable?.message}")
                listener.onUpdateStatus(STATUS_FAILED)
            }
        })
    }

    companion object {
        private const val TAG = "ConfigDataProvider"
        const val STATUS_UPDATED = 5
        const val STATUS_FAILED = 6

        private val providers = CopyOnWriteArrayList<ConfigDataProvider>()

        /** Fetches the configs of every provider made so far (ConfigRefreshTrigger). */
        fun requestAll() {
            providers.forEach { it.requestConfig() }
        }
    }
}
