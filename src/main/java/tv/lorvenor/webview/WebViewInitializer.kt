/*
 * Startup hook that must run before any WebViewActivity is created: it sets the user-agent suffix
 * that onCreate reads, and it fills the registry with the ui, device and data modules that every
 * page's bridge gets.
 */
package tv.lorvenor.webview

import tv.athena.core.startup.Initializer
import tv.lorvenor.webview.api.JsApiModuleRegistry
import tv.lorvenor.webview.api.UserAgentHolder
import tv.lorvenor.webview.data.DataModule
import tv.lorvenor.webview.data.DeviceModule
import tv.lorvenor.webview.data.UiModule

open class WebViewInitializer : Initializer {

    override fun initialize() {
        registerJsApiModules()
    }

    private fun registerJsApiModules() {
        val suffix = "lorvenor"
        UserAgentHolder.setUserAgentSuffix(suffix)//设置userAgent

        JsApiModuleRegistry.registerModule(UiModule())
        JsApiModuleRegistry.registerModule(DeviceModule())
        JsApiModuleRegistry.registerModule(DataModule())
    }
}
