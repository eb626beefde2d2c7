/*
 * Forwards to Toast.makeText for literal text or a string resource; callers must still call show()
 * on the result.
 */
package tv.athena.util.toast

import android.content.Context
import android.support.annotation.StringRes
import android.widget.Toast

object ToastCompat {
    @JvmStatic
    fun makeText(context: Context, text: String, duration: Int): Toast = Toast.makeText(context, text, duration)

    @JvmStatic
    fun makeText(context: Context, @StringRes resId: Int, duration: Int): Toast = Toast.makeText(context, resId, duration)
}
