/*
 * Checks a vendor system feature for a notched screen. On OPPO devices that report it, it adds a
 * fixed top padding to the root view.
 */
package tv.lorvenor.ktv

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.View

class NotchHelper {
    companion object NotchSupport {
        /**
         * 判断设备是否有刘海
         */
        fun hasNotch(context: Context): Boolean {
            return context.packageManager.hasSystemFeature("com.oppo.feature.screen" +
                    ".heteromorphism")
        }

        /**
         * 给页面根布局添加适配刘海屏的padding
         */
        fun applyNotchPadding(activity: Activity, root: View) {
            if ("OPPO" == Build.MANUFACTURER && hasNotch(activity)) {
                // The value is in raw pixels and overwrites all four existing paddings.
                root.setPadding(0, 80, 0, 0)
            }
        }
    }
}
