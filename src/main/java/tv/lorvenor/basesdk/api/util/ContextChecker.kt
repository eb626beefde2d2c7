/*
 * Tells whether an activity, or a fragment's host activity, is still usable: not finishing, not
 * destroyed, and for a fragment also added and not detached.
 */
package tv.lorvenor.basesdk.api.util

import android.app.Activity
import android.support.v4.app.Fragment

/**
 * 检查界面是否还可用 (未结束、未销毁)
 */
object ContextChecker {

    @JvmStatic
    fun isValid(activity: Activity): Boolean = !activity.isFinishing && !activity.isDestroyed

    @JvmStatic
    fun isValid(fragment: Fragment): Boolean {
        val activity = fragment.activity ?: return false
        return fragment.isAdded && !fragment.isDetached && isValid(activity)
    }
}
