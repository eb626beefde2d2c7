/*
 * Shows the about screen: a back button that closes it, a policy link that opens a web page, a
 * logo with a long-press listener, and the app version name. onCreate inflates the layout before
 * initView looks up its views.
 */
package tv.lorvenor.homeui.setting

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.util.LocaleUtils
import tv.athena.util.VersionUtil
import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseActivity
import tv.lorvenor.homeui.R
import tv.lorvenor.webview.api.IWebView

class AboutActivity : LorvenorBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before initView, because findViewById only finds views in the inflated layout.
        setContentView(R.layout.activity_about)
        initView()
    }


    private fun initView() {
        findViewById<LinearLayout>(R.id.ll_back).setOnClickListener { finish() }
        // The base URL ends in a lang= query parameter, so the current language is appended as its
        // value; if no IWebView service is returned, the click does nothing.
        findViewById<TextView>(R.id.policy).setOnClickListener { ServiceLocator.getService(IWebView::class.java)?.loadUrl(this, getDeclareUrl() + LocaleUtils.getLanguage()) }
        // All screens share one listener instance.
        findViewById<ImageView>(R.id.about_logo).setOnLongClickListener(AboutLongClickListener.instance)
        val info = VersionUtil.of(this)
        // The version name fills the placeholder in the resource format string.
        findViewById<TextView>(R.id.version).text = String.format(getString(R.string.str_about_version), info.versionName)
    }

    private class AboutLongClickListener : View.OnLongClickListener {

        companion object {
            val instance = AboutLongClickListener()
        }

        override fun onLongClick(v: View?): Boolean {
            // Returning false leaves the long press unconsumed.
            return false
        }
    }

    companion object {
        private const val TAG = "AboutActivity"

        /**获取web域名*/
        fun getDeclareUrl(): String {
            // Returns the base URL without a language value; callers append it.
            return declareUrl
        }

        /**基础url*/
        private var declareUrl = "https://m.karaoke.example/article/declare?lang="
    }

}
