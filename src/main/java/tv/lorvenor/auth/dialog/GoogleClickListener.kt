package tv.lorvenor.auth.dialog

import android.view.View

/**
 * Adapts a no-argument callback to View.OnClickListener, ignoring the clicked view.
 */
internal class GoogleClickListener(
    private val returnClick: (() -> Unit)
) : View.OnClickListener {
    override fun onClick(v: View?) {
        returnClick.invoke()
    }
}
