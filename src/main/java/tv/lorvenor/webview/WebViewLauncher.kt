/*
 * Starts WebViewActivity from the given activity, passing the page URL as a string extra under
 * EXTRA_WEB_URL.
 */
package tv.lorvenor.webview

import android.app.Activity
import android.content.Intent

/**
 * Opens a web page in WebViewActivity.
 */
object WebViewLauncher {
    const val EXTRA_WEB_URL = "weburl"

    fun open(activity: Activity, url: String) {
        activity.startActivity(Intent(activity, WebViewActivity::class.java).putExtra(EXTRA_WEB_URL, url))
    }
}
