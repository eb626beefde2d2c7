package tv.athena.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Soft keyboard of an activity: shown for an input view, hidden from a view's window or from the
 * activity's window. The other names are the ones the callers use for these actions.
 */
object ActivityHelper {

    private fun inputManager(activity: Activity): InputMethodManager =
        activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    /**
     * Focuses [view] and shows the keyboard for it.
     */
    @JvmStatic
    fun showSoftInput(activity: Activity?, view: View?) {
        if (activity == null || view == null) return
        view.requestFocus()
        inputManager(activity).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Shows the keyboard once [delayMs] have passed, when the view can take the focus.
     */
    @JvmStatic
    fun showSoftInputDelayed(activity: Activity?, view: View?, delayMs: Long) {
        view?.postDelayed({ showSoftInput(activity, view) }, delayMs)
    }

    /**
     * Hides the keyboard from the window of [view], or of the focused view when [view] is null.
     */
    @JvmStatic
    fun hideSoftInput(activity: Activity?, view: View?) {
        if (activity == null) return
        val token = (view ?: activity.currentFocus ?: activity.window?.decorView)?.windowToken ?: return
        inputManager(activity).hideSoftInputFromWindow(token, 0)
    }

    @JvmStatic
    fun hideActivitySoftInput(activity: Activity?) = hideSoftInput(activity, null)

    @JvmStatic
    fun openSoftInput(activity: Activity?, view: View?) = showSoftInput(activity, view)

    @JvmStatic
    fun showKeyboard(activity: Activity?, view: View?) = showSoftInput(activity, view)

    @JvmStatic
    fun showKeyboard(activity: Activity?, view: View?, delayMs: Long) = showSoftInputDelayed(activity, view, delayMs)

    @JvmStatic
    fun closeSoftInput(activity: Activity?, view: View?) = hideSoftInput(activity, view)

    @JvmStatic
    @JvmOverloads
    fun hideKeyboard(activity: Activity?, view: View? = null) = hideSoftInput(activity, view)

    /**
     * For a view that only opens the input elsewhere: the keyboard starts hidden.
     */
    @JvmStatic
    fun setupInputView(activity: Activity?, view: View?) = hideSoftInput(activity, view)

    @JvmStatic
    fun hideShowKeyBoard(activity: Activity?, view: View?) = hideSoftInput(activity, view)

    /**
     * Back on the activity after a dialog closed: no keyboard stays open.
     */
    @JvmStatic
    fun launch(activity: Activity?) = hideActivitySoftInput(activity)

    /**
     * Called as the activity finishes, so its keyboard does not outlive it.
     */
    @JvmStatic
    fun onActivityFinish(activity: Activity?) = hideActivitySoftInput(activity)

    @JvmStatic
    fun finishActivity(activity: Activity) {
        onActivityFinish(activity)
        activity.finish()
    }
}
