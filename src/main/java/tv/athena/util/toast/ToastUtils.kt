/*
 * Shows toasts from anywhere, using the context from AppContext and building each toast through
 * ToastCompat. Most calls go through the private makeToast overloads, which create a long toast
 * centred on screen. The overloads that take a duration replace that length before showing. The
 * overloads that take a gravity skip makeToast so they can place the toast themselves. The
 * showFor, showToast, showText, showRes, toast and showToastRes names only forward to show,
 * turning a null message into an empty string.
 */
package tv.athena.util.toast

import android.content.Context
import android.view.Gravity
import android.widget.Toast
import tv.athena.util.AppContext

object ToastUtils {

    /**
     * 当前的上下文
     */
    private val context: Context
        get() = AppContext.getContext()

    /**
     * Turns the resource into a string first, so both overloads share the centring in the String
     * version.
     */
    private fun makeToast(resId: Int): Toast {
        return makeToast(context.getString(resId))
    }

    private fun makeToast(msg: String): Toast {
        val toast = ToastCompat.makeText(context, msg, Toast.LENGTH_LONG)
        toast.setGravity(Gravity.CENTER, 0, 0)
        return toast
    }


    @JvmStatic
    fun show(resId: Int) {
        makeToast(resId).show()
    }

    @JvmStatic
    fun show(resId: Int, duration: Int) {
        val toast = makeToast(resId)
        // This replaces the LENGTH_LONG set in makeToast.
        toast.duration = duration
        toast.show()
    }

    @JvmStatic
    fun show(resId: Int, gravity: Int, xOffset: Int, yOffset: Int) {
        // The toast is built directly so the caller's gravity and offsets are used instead of
        // centring. The duration stays LENGTH_LONG.
        val toast = ToastCompat.makeText(context, resId, Toast.LENGTH_LONG)
        toast.setGravity(gravity, xOffset, yOffset)
        toast.show()
    }


    @JvmStatic
    fun show(message: String) {
        makeToast(message).show()
    }

    @JvmStatic
    fun show(message: String, duration: Int) {
        val toast = makeToast(message)
        toast.duration = duration
        toast.show()
    }

    @JvmStatic
    fun show(message: String, gravity: Int, xOffset: Int, yOffset: Int, duration: Int) {
        // Unlike the resource-id form, this one also takes the duration from the caller.
        val toast = ToastCompat.makeText(context, message, duration)
        toast.setGravity(gravity, xOffset, yOffset)
        toast.show()
    }

    @JvmStatic
    fun showFor(message: String?, duration: Int) = show(message ?: "", duration)

    @JvmStatic
    fun showFor(resId: Int, duration: Int) = show(resId, duration)

    @JvmStatic
    fun showToast(message: String?) = show(message ?: "")

    @JvmStatic
    fun showToast(message: String?, duration: Int) = show(message ?: "", duration)

    @JvmStatic
    fun showToast(resId: Int) = show(resId)

    @JvmStatic
    fun showText(message: String?) = show(message ?: "")

    @JvmStatic
    fun showRes(resId: Int) = show(resId)

    @JvmStatic
    fun toast(resId: Int) = show(resId)

    @JvmStatic
    fun showToastRes(resId: Int) = show(resId)

    /**
     * Places the toast at the bottom with zero offsets. The duration stays LENGTH_LONG.
     */
    @JvmStatic
    fun showToastInBottom(resId: Int) = show(resId, Gravity.BOTTOM, 0, 0)
}
