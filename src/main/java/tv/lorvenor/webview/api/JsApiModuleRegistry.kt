/*
 * Process-wide map from module name to JavaScript API module, backed by a ConcurrentHashMap.
 */
package tv.lorvenor.webview.api

import java.util.concurrent.ConcurrentHashMap

object JsApiModuleRegistry {
    private var modules: MutableMap<String, IJsApiModule> = ConcurrentHashMap()
    fun getModules(): Map<String, IJsApiModule> {
        return modules
    }

    /**
     *  同一个moduleName 的module会被覆盖
     */
    fun registerModule(module: IJsApiModule) {
        // When a module is replaced, the old one is released before the new one is stored; a first
        // registration finds nothing to release.
        val previous = modules.remove(module.moduleName())
        previous?.release()
        modules.put(module.moduleName(), module)
    }
}
