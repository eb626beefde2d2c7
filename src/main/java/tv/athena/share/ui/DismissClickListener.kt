/*
 * Dialog button listener that only dismisses the dialog whose button was pressed.
 */
package tv.athena.share.ui

import android.content.DialogInterface

internal object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface:DialogInterface, i:Int) {
        dialogInterface.dismiss()
    }
}
