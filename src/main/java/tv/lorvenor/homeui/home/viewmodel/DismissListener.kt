/*
 * Dialog button listener whose click handler does nothing at all.
 */
package tv.lorvenor.homeui.home.viewmodel

import android.content.DialogInterface

class DismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog :DialogInterface?, which :Int) {
    }
}
