/*
 * Maps module names to modules so the bridge can look one up per call and release them all at
 * once; every method is synchronized, so registration, lookup and release share one consistent map
 * across threads.
 */
package tv.lorvenor.webview.bridge;

import java.util.HashMap;
import java.util.Map;

import tv.athena.klog.api.KLog;
import tv.lorvenor.webview.api.IJsApiModule;

public class ApiModuleManager implements IApiModuleManager{

    private Map<String, IJsApiModule> modules;

    public ApiModuleManager() {
        modules = new HashMap<>();
    }

    /**
     * A null or empty name is logged and skipped, and a repeated name replaces the earlier module
     * in the map.
     */
    public synchronized void registerModule(IJsApiModule module) {
        if (module.moduleName() != null && module.moduleName().length() > 0) {
            modules.put(module.moduleName(), module);
        } else {
            KLog.warn("ApiModuleManager", "invalid module name, skip mapping.");
        }
    }

    public synchronized IJsApiModule getModule(String name) {
        return modules.get(name);
    }

    public synchronized void releaseAll() {
        for (Map.Entry<String, IJsApiModule> entry : modules.entrySet()) {
            entry.getValue().release();
        }
        modules.clear();
    }
}
