/*
 * Every buildAxisPoint call returns a new WebViewProxy.
 */
package tv.lorvenor.webview.api

import tv.athena.core.axis.AxisBinder
import tv.lorvenor.webview.WebViewProxy

class `IWebView$$AxisBinder` : AxisBinder<IWebView> {
    override fun buildAxisPoint(axis: Class<IWebView>): IWebView {
        return WebViewProxy()
    }
}
