/*
 * Opens a web page from a Context.
 */
package tv.lorvenor.webview.api

import android.content.Context

/**
 * @Description 打开H5页面相关功能
 */
interface IWebView {
    fun loadUrl(context: Context, url: String)
}
