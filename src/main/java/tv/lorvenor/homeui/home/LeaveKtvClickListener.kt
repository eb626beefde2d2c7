/*
 * Dialog click listener that asks the registered KTV background service to leave its room; does
 * nothing when no service is registered.
 */
package tv.lorvenor.homeui.home

import android.content.DialogInterface
import tv.athena.core.service.locator.ServiceLocator
import tv.lorvenor.main.kpi.IKtvBackgroundService

class LeaveKtvClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        ServiceLocator.getService(IKtvBackgroundService::class.java)?.leaveKtvRoom()
    }
}
