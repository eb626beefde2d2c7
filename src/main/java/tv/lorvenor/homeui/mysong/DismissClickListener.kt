/*
 * Dialog button listener that only dismisses the dialog it was clicked in.
 */
package tv.lorvenor.homeui.mysong

import android.content.DialogInterface

internal object DismissClickListener : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
