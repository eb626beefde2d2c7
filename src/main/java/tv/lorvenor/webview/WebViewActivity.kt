/*
 * Hosts a JavaScript-enabled WebView for the URL in the "weburl" extra, and is itself the
 * IJsSupportWebApi that JavaScript modules call back into. onCreate sets up the WebView settings
 * and user agent, builds a JsBridge that carries every module in JsApiModuleRegistry, and only
 * then loads the page, so the modules are attached before loading starts. All navigation-bar calls
 * end in setNavigationBar, which only sets the activity title and replies through the callback.
 * The progress dialog field is the state shared by showProgressDialog, hideProgressDialog and
 * onDestroy.
 */
package tv.lorvenor.webview

import android.app.Activity
import android.app.ProgressDialog
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import org.json.JSONObject
import tv.athena.platform.components.AeFragmentActivity
import tv.lorvenor.webview.api.IJsApiModule.IJSCallback
import tv.lorvenor.webview.api.IJsSupportWebApi
import tv.lorvenor.webview.api.JsApiModuleRegistry
import tv.lorvenor.webview.api.UserAgentHolder
import tv.lorvenor.webview.bridge.JsBridge
import tv.lorvenor.webview.model.ResultData
import tv.lorvenor.webview.util.JsonUtils


class WebViewActivity : AeFragmentActivity(), IJsSupportWebApi {

    /**
     * Created in onCreate and released in onDestroy; it stays null only if onCreate failed before
     * the bridge was built.
     */
    private var jsBridge: JsBridge? = null
    /**
     * Holds at most one shown dialog, and is null when none is shown.
     */
    private var progressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.webview_layout_webview)
        findViewById<ImageView>(R.id.back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })
        findViewById<WebView>(R.id.webview).settings.javaScriptEnabled = true //支持JavaScript
        findViewById<WebView>(R.id.webview).settings.domStorageEnabled = true //开了DOMStorage功能
        // The suffix is null until WebViewInitializer has run, and then the agent is left as it
        // is; after it runs, a default agent "X" becomes "X lorvenor".
        UserAgentHolder.getUserAgentSuffix()?.let {
            val settings = findViewById<WebView>(R.id.webview).settings
            settings.userAgentString = settings.userAgentString + " " + it
        }
        // Registers each module that is in the registry at this moment, so a module registered
        // later will not reach this page.
        jsBridge = JsBridge(findViewById(R.id.webview), this).apply {
            JsApiModuleRegistry.getModules().values.forEach { registerModule(it) }
        }

        findViewById<WebView>(R.id.webview).loadUrl(intent.getStringExtra("weburl"))


    }

    override fun onDestroy() {
        jsBridge?.release()
        // Dismissing the dialog before super.onDestroy keeps its window from outliving the
        // activity.
        hideProgressDialog()
        super.onDestroy()
    }

    override fun hideBackBtn() {
        findViewById<ImageView>(R.id.back).visibility = View.GONE
    }

    override fun showBackBtn() {
        findViewById<ImageView>(R.id.back).visibility = View.VISIBLE
    }

    /**
     * All four navigation variants share setNavigationBar, so only the "title" key of their JSON
     * has any effect.
     */
    override fun setNavigationBarAppearance(jsonParse: String, callback: IJSCallback) = setNavigationBar(jsonParse, callback)

    override fun setNavigationBar(jsonParse: String, callback: IJSCallback) {
        // optString with a null fallback returns null when "title" is absent, which leaves the
        // current title in place; malformed JSON throws JSONException to the caller before any
        // reply is sent.
        JSONObject(jsonParse).optString("title", null)?.let { setNavigationBarTitle(it) }
        callback.invokeCallback("'" + JsonUtils.toJson(ResultData()) + "'")
    }

    override fun setTitleWithBackground(jsonParse: String, callback: IJSCallback) = setNavigationBar(jsonParse, callback)

    override fun setNavigationRightButton(jsonParse: String, callback: IJSCallback) = setNavigationBar(jsonParse, callback)

    override fun showProgressDialog(msg: String, cancelable: Boolean, style: Int) {
        // Closing the old dialog first means the field never loses track of a dialog that is still
        // shown.
        hideProgressDialog()
        progressDialog = ProgressDialog.show(this, null, msg, true, cancelable)
    }

    override fun hideProgressDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    override fun showNobleRightButtonMore() {
    }

    override fun hideNobleRightButtonMore() {
    }

    override fun setNavigationBarTitle(title: String) {
        setTitle(title)
    }

    override fun getActivity(): Activity = this

    override fun enablePullRefresh(enable: Boolean) {
    }

    override fun onShortCutPayDialog(params: String, call: IJSCallback) {
        // Replies with code -1 on every call.
        call.invokeCallback("'" + JsonUtils.toJson(ResultData(-1)) + "'")
    }

    companion object {

    }
}
