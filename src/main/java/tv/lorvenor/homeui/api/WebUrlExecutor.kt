/*
 * Handles web-page routes by taking a URL from the URI's path and asking the IWebView service to
 * load it in the given context.
 */
package tv.lorvenor.homeui.api

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.lorvenor.webview.api.IWebView

class WebUrlExecutor : BaseUriExecutor("singomobile://Web/Features/#/Url/*") {

    override fun execute(context: Context?, uri: Uri) {
        val segments = uri.pathSegments
        var url: String? = null
        KLog.d(TAG, "handle webUrl " + uri)
        // The URL is the fourth path segment; shorter paths or a null context only log.
        if (segments.size >= 4) {
            url = segments[3]
        }
        if (!TextUtils.isEmpty(url) && context != null) {
            // The !! throws if no IWebView service is registered.
            val webView= ServiceLocator.getOrNull(IWebView::class.java)!!
            webView.loadUrl(context,url!!)
            KLog.v(TAG, "context is empty:false uri:" + url)
        } else {
            KLog.i(TAG, "context is empty:" + (context == null) + " uri:" + url)
        }
    }

    companion object {
        private const val TAG = "RouterService"
    }
}
