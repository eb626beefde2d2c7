package tv.lorvenor.webview

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import tv.athena.platform.components.AeFragmentActivity

/**
 * @description 浏览器
 */

class WebViewActivity : AeFragmentActivity() {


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

        findViewById<WebView>(R.id.webview).loadUrl(intent.getStringExtra("weburl"))


    }


    companion object {

    }
}
