package tv.lorvenor.auth.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * A dialog whose content the subclass creates ([createView]) and fills ([bindViews]); both run
 * once, when the dialog is first used.
 */
abstract class BaseDialog(private val mContext: Context?) {

    private val dialog: Dialog by lazy {
        Dialog(mContext!!).apply {
            val container = FrameLayout(context)
            container.addView(createView(container))
            setContentView(container)
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            bindViews()
        }
    }

    abstract fun createView(container: FrameLayout?): View

    abstract fun bindViews()

    fun getContext(): Context? = mContext

    fun <T : View> findViewById(id: Int): T = dialog.findViewById(id)

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()

    fun isShowing(): Boolean = dialog.isShowing
}
