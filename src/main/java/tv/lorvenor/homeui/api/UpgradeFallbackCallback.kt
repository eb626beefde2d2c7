/*
 * Handles the result of a route navigation. When the route is not found, it shows the
 * upgrade-to-newest-version message and opens the home screen. Arrival needs no action.
 */
package tv.lorvenor.homeui.api

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavCallback
import com.alibaba.android.arouter.launcher.ARouter
import tv.athena.util.toast.ToastUtils
import tv.lorvenor.homeui.R

class UpgradeFallbackCallback : NavCallback() {

    override fun onLost(postcard: Postcard?) {
        super.onLost(postcard)
        ToastUtils.show(R.string.upgrade_newest_version)

        // Navigates by route path to the home activity with default options.
        ARouter.getInstance().build("/home/HomeActivity").navigation()
    }

    override fun onArrival(postcard: Postcard?) {

    }
}
