/*
 * Provides IRoomchatService by returning a new RoomChatFragment on every call, whatever the type
 * argument is.
 */
package tv.lorvenor.roomchat

import android.support.v4.app.Fragment
import tv.athena.annotations.TypeMarker
import tv.lorvenor.roomchat.api.IRoomchatService

@TypeMarker
class RoomchatServiceImpl : IRoomchatService {

    override fun newRoomchatFragment(type: Int): Fragment {
        return RoomChatFragment()
    }

}
