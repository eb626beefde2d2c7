/*
 * Dialog button listener with an empty body; clicks take no action.
 */
package tv.lorvenor.homeui.home

import android.content.DialogInterface

class CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {

    }
}
