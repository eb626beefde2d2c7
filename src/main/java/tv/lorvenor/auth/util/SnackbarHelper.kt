/*
 * Wraps one reusable Snackbar that shows error and tip messages with centred text and a background
 * colour picked per call. createSnackbar must run first with a view inside the target layout, and
 * while the field is null every show call does nothing. All public show methods go through
 * showSnackbar, which recolours the background, replaces the click listener and the text, and then
 * shows that same instance again.
 */
package tv.lorvenor.auth.util

import android.os.Build
import android.support.annotation.StringRes
import android.support.design.widget.Snackbar
import android.view.Gravity
import android.view.View
import android.widget.TextView
import tv.athena.klog.api.KLog
import tv.athena.util.AppContext
import tv.lorvenor.auth.R

class SnackbarHelper() {
    private var snackbar: Snackbar? = null

    fun createSnackbar(parent: View) {
       try {
           // The Snackbar is made with empty text because each show call sets its own message; if
           // make throws, the field is left as it was.
           snackbar = Snackbar.make(parent, "", Snackbar.LENGTH_LONG)
       }
       catch (e: Exception){
           KLog.error("SnackUtil", "make snackbar fail", e)
       }

        snackbar?.apply {
            getView().let {
                it.setBackgroundColor(AppContext.sAppContext.resources.getColor(R.color.login_snack_result_fail))
                it.findViewById<TextView>(android.support.design.R.id.snackbar_text).let {
                    it.setTextColor(AppContext.sAppContext.resources.getColor(R.color.login_snack_text))
                    // setTextAlignment is called only from API 23 (M) onward; older versions
                    // centre the text through gravity instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        it.setTextAlignment(View.TEXT_ALIGNMENT_CENTER)
                    } else {
                        it.setGravity(Gravity.CENTER_HORIZONTAL)
                    }
                }
            }
        }
    }

    fun showErrorMessage(msg: CharSequence) {
        showSnackbar(msg, R.color.login_snack_result_fail, null)
    }

    @JvmOverloads
    fun showErrorRes(@StringRes res: Int, listener: View.OnClickListener? = null) {
        showSnackbar(AppContext.sAppContext.getString(res), R.color.login_snack_result_fail, listener)
    }

    fun showTipMessage(msg: CharSequence) {
        showSnackbar(msg, R.color.login_snack_result_tip, null)
    }

    private fun showSnackbar(msg: CharSequence, colorRes: Int, listener: View.OnClickListener? = null) {
        snackbar?.apply {
            getView()?.let {
                // Passing null replaces whatever listener an earlier showErrorRes call attached,
                // so a later tip or message does not reuse a stale click action.
                it.setOnClickListener(listener)
                it.setBackgroundColor(AppContext.sAppContext.resources.getColor(colorRes))
            }
            setText(msg)
            show()
        }
    }
}
