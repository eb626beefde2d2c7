/*
 * Serves as the process-wide access point for config values. init stores the bss code, sets the
 * host header named by ConfigApi, creates the ConfigManager and registers on the EventBus. Every
 * getter reads the manager's current map, and the typed getters return the default when a value is
 * missing or fails to parse. Per-key listeners are kept under the class lock and are called with
 * the fresh value when a ConfigChangedEvent reports that their key changed for this bss code. init
 * must run before applyJson or any getter, because mConfigMgr is lateinit.
 */
package tv.athena.config.manager

import tv.athena.annotations.RuntimeMethodAnnotation
import tv.athena.config.manager.listener.ConfigChangeListener
import tv.athena.config.manager.event.ConfigChangedEvent
import tv.athena.core.event.bus.EventBus
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.http.api.IHttpService
import tv.athena.klog.api.KLog
import tv.athena.util.JsonUtils
import java.util.concurrent.ConcurrentHashMap

object AppConfig {
    private lateinit var mConfigMgr: ConfigManager

    private val keyListeners = ConcurrentHashMap<String, ArrayList<ConfigChangeListener>>()

    private var bssCode: String = ""

    fun getBssCode(): String {
        return bssCode
    }

    fun init(bssCode: String, baseUrl: String) {
        this.bssCode = bssCode
        val service = ServiceLocator.getService(IHttpService::class.java)
        // The base URL is registered under the same key string that ConfigApi's annotations give
        // as their value.
        service!!.getConfig().addHeader("AppConfig_EnvHost_Key", baseUrl)
        mConfigMgr = ConfigManager(bssCode)
        EventBus.register(this)
    }

    fun applyJson(json: String) {
        mConfigMgr.updateConfig(json)
    }

    fun getString(key: String, defVal: String): String {
        // A missing key yields defVal, while a key that is present with an empty string returns
        // the empty string.
        return mConfigMgr.getConfigs()[key] ?: return defVal
    }

    val instance: AppConfig
        get() = this

    fun <T> getObject(key: String, clazz: Class<T>): T? {
        return getObjectOrDefault(key, clazz, null)
    }

    fun <T> getObjectOrDefault(key: String, clazz: Class<T>, default: T?): T? {
        val configs = mConfigMgr.getConfigs()
        val value = configs[key] ?: return default
        return try {
            JsonUtils.fromJson(value, clazz)
        } catch (e: Exception) {
            KLog.error("AppConfig", "Json Syntax Eception: $key", e)
            default
        }
    }

    fun getLong(key: String, default: Long): Long {
        return try {
            // A missing key becomes an empty string, which fails to parse and returns default, and
            // a non-numeric value does the same.
            java.lang.Long.valueOf(getString(key, ""))
        } catch (throwable: Throwable) {
            default
        }
    }

    fun getInt(key: String, default: Int): Int {
        return try {
            Integer.valueOf(getString(key, ""))
        } catch (throwable: Throwable) {
            default
        }
    }

    fun getBoolean(key: String, default: Boolean): Boolean {
        return try {
            // Only integers are read. For example, "3" gives true, "0" or "-1" gives false, and
            // "true" fails to parse and returns default.
            Integer.valueOf(getString(key, "")) > 0
        } catch (throwable: Throwable) {
            default
        }
    }

    @RuntimeMethodAnnotation
    fun onRefreshConfigEvent(changedEvent: ConfigChangedEvent) {
        KLog.debug("AppConfig", "onRefreshConfigEvent")
        synchronized(AppConfig::class.java) {
            // Only keys that have had a listener added are checked. A key whose list was emptied
            // stays in the map and calls nothing.
            for (key in keyListeners.keys) {
                if (changedEvent.isChanged(bssCode, key)) {
                    val listeners = keyListeners[key] ?: continue
                    for (listener in listeners) {
                        // Each listener receives the current string value, or an empty string if
                        // the key is now absent.
                        listener.onConfigChanged(getString(key, ""))
                    }
                }
            }
        }
    }

    fun addListener(key: String, callBack: ConfigChangeListener) {
        synchronized(AppConfig::class.java) {
            if (keyListeners[key] == null) {
                val temp = arrayListOf(callBack)
                keyListeners[key] = temp
            } else {
                keyListeners[key]?.add(callBack)
            }
        }
    }

    fun removeListener(key: String, callBack: ConfigChangeListener) {
        synchronized(AppConfig::class.java) {
            keyListeners[key]?.remove(callBack)
        }
    }

}
