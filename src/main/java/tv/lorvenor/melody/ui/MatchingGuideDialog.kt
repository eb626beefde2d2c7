/*
 * Shows a fixed-size, centred guide dialog whose confirm button runs the supplied callback and
 * then closes the dialog. The window is 280dp wide and at least 330dp tall, with its background
 * removed. Back presses and outside touches do not close it. show, dismiss and cancel catch and
 * print any exception instead of throwing it.
 */
package tv.lorvenor.melody.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import tv.athena.klog.api.KLog
import tv.athena.util.dpToPx
import tv.lorvenor.main.R

class MatchingGuideDialog(context: Context, confirmAction: () -> Unit) : Dialog(context) {

    /**
     * Declared before the init block, so it is assigned by the time initViews wires the button.
     */
    val confirmAction: (() -> Unit)? = confirmAction

    init {
        initViews()
    }

    private fun initViews() {
        setContentView(R.layout.melody_matching_guide_dialog)

        val mLp = this.window!!.attributes
        this.window!!.decorView?.minimumHeight = 330f.dpToPx()
        mLp.width = 280f.dpToPx()
        mLp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        mLp.gravity = Gravity.CENTER
        this.window!!.attributes = mLp
        this.window!!.decorView?.background = null

        // The callback runs first, then dismiss. If the button id is not found in the decor view,
        // no listener is set.
        this.window!!.decorView?.findViewById<TextView>(R.id.melody_guide_confirm_btn)
            ?.setOnClickListener {
                confirmAction?.invoke()
                dismiss()
            }

        hideTitleDivider()

        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }

    private fun hideTitleDivider() {
        // getIdentifier returns 0 when the system divider id does not exist. The resulting failure
        // to find the view is caught and logged, and setup continues.
        try {
            val dividerId =
                context.resources.getIdentifier("android:id/titleDivider", null, null)
            this.findViewById<View>(dividerId).setBackgroundColor(Color.TRANSPARENT)
        } catch (e: Exception) {
            KLog.error("MelodyGuideDialog", "init()->  error : $e")
        }
    }

    override fun show() {
        try {
            super.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun dismiss() {
        try {
            super.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun cancel() {
        try {
            super.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object

}
