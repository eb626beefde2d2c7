/*
 * Dialog button listener that closes the dialog, then leaves the room, then releases and clears
 * the manager's monitor, in that order.
 */
package tv.lorvenor.ktv

import android.content.DialogInterface

class ResetClickListener(val ktvRoomManager: KtvRoomManager) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        ktvRoomManager.leaveKtvRoom()
        ktvRoomManager.releaseMonitor()
        ktvRoomManager.clearMonitor()
    }

}
