/*
 * Checks the web page path end to end. The IWebView service turns loadUrl into a started activity
 * whose weburl extra adds country and language arguments. WebViewActivity loads that URL, and the
 * JsBridge registered as AndroidJSInterfaceV2 answers calls by module and method name with JSON
 * text. AppContext.init must come before WebViewInitializer.initialize, and both before the
 * service lookup. openPage keeps that order for the later tests and hands back the page with its
 * bridge.
 */
package tv.lorvenor.webview

import android.app.Activity
import android.os.Looper
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.util.AppContext
import tv.lorvenor.webview.api.IWebView
import tv.lorvenor.webview.bridge.JsBridge

@RunWith(RobolectricTestRunner::class)
class WebViewProxyTest {

    @Test
    fun loadUrlOpensPageWithLocaleArgsAndBridgeAnswers() {
        AppContext.init(RuntimeEnvironment.getApplication())
        WebViewInitializer().initialize()
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()

        ServiceLocator.getService(IWebView::class.java).loadUrl(from, "https://page.example/about?x=1")

        val intent = shadowOf(from).nextStartedActivity
        val url = intent.getStringExtra("weburl")
        // The URL already has a query, so the new arguments are joined with & rather than starting
        // a new query with ?.
        assertTrue(url, url.startsWith("https://page.example/about?x=1&country="))
        assertTrue(url, url.contains("&language="))

        val page = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        val webView = page.findViewById<WebView>(R.id.webview)
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        val bridge = shadowOf(webView).getJavascriptInterface("AndroidJSInterfaceV2") as JsBridge
        // The answer is JSON, so a plain string comes back wrapped in quotes.
        assertEquals("\"Android\"", bridge.invoke("device", "systemName", "{}", null))
        // With no user logged in, the login info is an empty JSON object.
        assertEquals("{}", bridge.invoke("data", "getLoginUserInfo", "{}", null))
        // An unknown module gives an error reply containing -1 instead of throwing.
        assertTrue(bridge.invoke("nosuch", "x", "{}", null).contains("-1"))
    }

    @Test
    fun pageCacheKeepsWhatThePageStored() {
        val (_, bridge) = openPage()

        // A successful write replies with code 0 and an empty message.
        assertEquals("{\"code\":0,\"msg\":\"\"}", bridge.invoke("data", "updateWebCache", "{\"level\":\"3\"}", null))
        // The stored value "3" is read back as a JSON string, quotes included.
        assertEquals("\"3\"", bridge.invoke("data", "getWebCache", "{\"key\":\"level\"}", null))
    }

    @Test
    fun navigationBarWithoutCallbackSetsTitle() {
        val (page, bridge) = openPage()
        // The page calls the bridge on the script thread, not the main thread.
        Thread { bridge.invoke("ui", "setNavigationBar", "{\"title\":\"Top songs\"}", null) }.apply { start(); join() }
        // The title is set on the main thread, so the looper is idled before the title is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Top songs", page.title)
    }

    @Test
    fun cachedValueWithApostropheReachesPageCallbackIntact() {
        val (page, bridge) = openPage()
        bridge.invoke("data", "updateWebCache", "{\"song\":\"Rock'n'roll\"}", null)
        // With a callback name given, the value is also delivered to the page by running a script
        // on the WebView, which the shadow records as its last loaded URL.
        bridge.invoke("data", "getWebCache", "{\"key\":\"song\"}", "onSong")
        shadowOf(Looper.getMainLooper()).idle()
        val script = shadowOf(page.findViewById<WebView>(R.id.webview)).lastLoadedUrl
        // The JSON text is placed inside a single-quoted JavaScript string, so each apostrophe
        // arrives escaped with a backslash and JSON.parse still gets the original value.
        assertTrue(script, script.contains("invokeWebMethod('onSong',JSON.parse('\"Rock\\'n\\'roll\"'))"))
    }

    private fun openPage(): Pair<WebViewActivity, JsBridge> {
        AppContext.init(RuntimeEnvironment.getApplication())
        WebViewInitializer().initialize()
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        ServiceLocator.getService(IWebView::class.java).loadUrl(from, "https://page.example/game")
        // The page is built from the intent that loadUrl started, so it gets the same extras as in
        // a real launch.
        val page = Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
        return page to (shadowOf(page.findViewById<WebView>(R.id.webview)).getJavascriptInterface("AndroidJSInterfaceV2") as JsBridge)
    }
}
