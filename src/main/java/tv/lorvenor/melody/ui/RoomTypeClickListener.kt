/*
 * Click handler that shows the current room's quit dialog, and does nothing when there is no room.
 */
package tv.lorvenor.melody.ui

import android.view.View
import tv.lorvenor.melody.RoomHolder

object RoomTypeClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        RoomHolder.getRoom()?.showQuitDialog()
    }
}
