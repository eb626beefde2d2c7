/*
 * Declares the service contract for creating a room chat fragment from an int type.
 */
package tv.lorvenor.roomchat.api

import android.support.v4.app.Fragment

interface IRoomchatService {

    fun newRoomchatFragment(type: Int): Fragment

}
