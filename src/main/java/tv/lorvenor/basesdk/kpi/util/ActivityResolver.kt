package tv.lorvenor.basesdk.kpi.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

/**
 * Finds the Activity behind a view's context, unwrapping ContextWrappers; null when there is none.
 */
object ActivityResolver {

    @JvmStatic
    fun resolve(context: Context?): Activity? {
        var current = context
        while (current is ContextWrapper) {
            if (current is Activity) {
                return current
            }
            current = current.baseContext
        }
        return null
    }
}
