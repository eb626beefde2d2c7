/*
 * Opens H5 pages through WebViewLauncher after adding the device locale to the query string.
 */
package tv.lorvenor.webview

import android.app.Activity
import android.content.Context
import java.util.Locale
import tv.athena.annotations.TypeMarker
import tv.athena.core.axis.AxisLifecycle
import tv.athena.klog.api.KLog
import tv.athena.util.LocaleUtils
import tv.lorvenor.webview.api.IWebView

/**
 * @Description  该proxy用于管理打开H5页面相关的功能
 */

@TypeMarker
class WebViewProxy : IWebView, AxisLifecycle {
    override fun release() {
    }


    /**
     * The context must be an Activity, because the cast throws for any other context.
     */
    override fun loadUrl(context: Context, url: String) {
        WebViewLauncher.open((context as Activity), appendDefaultArgs(url))
    }

    /**
     * Puts the arguments before any "#fragment": "/page?a=1#top" becomes
     * "/page?a=1&country=C&language=L#top", and "/page" becomes "/page?country=C&language=L". If
     * formatting or the locale lookup throws, this happens before link is changed, so the original
     * url is returned.
     */
    private fun appendDefaultArgs(url: String): String {

        var link = url

        // 拼接失败时返回原始url
        try {
            val args = String.format(Locale.US, "country=%s&language=%s",
                    LocaleUtils.getCountry(), LocaleUtils.getLanguage())
            val hash = link.indexOf("#")
            val fragment = if (hash == -1) "" else link.substring(hash)
            if (hash != -1) link = link.substring(0, hash)
            val sep = if (link.indexOf("?") == -1) {
                "?"
            } else {
                "&"
            }
            link = link + sep + args + fragment
        } catch (tr: Throwable) {
            KLog.errorWithThrowable("WebViewProxy", "Append Args Error!", tr)
        }

        return link

    }
}
