/*
 * Handles an incoming link or push launch after a one-second delay, then finishes itself. If the
 * home activity is already running, the link goes to the router service and a push launch is
 * reported as an analytics event. Otherwise a link opens login or home, carrying the original
 * extras and the link string.
 */
package tv.lorvenor.homeui.home

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.alibaba.android.arouter.launcher.ARouter
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.obj.Property
import tv.athena.auth.api.AccountManager
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.lorvenor.homeui.api.IRouterService

/**
 *
 * Description：主要做链接跳转;
 *
 */
class EmptyActivity : Activity() {

    /**
     * Main-looper handler whose callbacks onDestroy removes, so the delayed task does not run
     * after the activity is destroyed.
     */
    private var handler: Handler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handler = Handler(Looper.getMainLooper())
        handler?.postDelayed({
            val data = intent.data

            KLog.info("EmptyActivity", "exist = ${LorvenorHomeActivity.isActivityRunning()}, data = $data")

            if (LorvenorHomeActivity.isActivityRunning()) {
                val routerService = ServiceLocator.getService(IRouterService::class.java)
                if (data != null) {
                    // The !! throws if no IRouterService is registered.
                    routerService!!.handlerUri(data, this)
                }
                if ("push" == intent.getStringExtra("source")) {
                    val property = Property()
                    val pushId = intent.getStringExtra("pushid")
                    // A missing push id is reported as "-1".
                    if (pushId != null) {
                        property.putString("key1", pushId)
                    } else {
                        property.putString("key1", "-1")
                    }
                    HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7012", "0055", property)
                }
            } else if (data != null) {

                // Routes to login only when both the live and the cached account are logged out.
                if (!AccountManager.isLoggedIn() && !AccountManager.getCachedAccount().isLoggedIn()) {
                    ARouter.getInstance().build("/Login/LoginActivity").with(intent.extras)
                            .withString("source", "5")
                            .withString("link", data.toString())
                            .navigation()
                } else {
                    ARouter.getInstance().build("/home/HomeActivity").with(intent.extras)
                            .withString("link", data.toString())
                            .navigation()
                }
            }
            // Reached in every branch, including when there is no link.
            finish()
        }, 1000)
    }

    override fun onDestroy() {
        super.onDestroy()
        handler?.removeCallbacksAndMessages(null)
    }

    companion object
}
