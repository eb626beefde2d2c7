/*
 * Binds IRoomchatService to RoomchatServiceImpl, building a new instance on each buildAxisPoint
 * call.
 */
package tv.lorvenor.roomchat.api

import tv.athena.core.axis.AxisBinder
import tv.lorvenor.roomchat.RoomchatServiceImpl

class `IRoomchatService$$AxisBinder` : AxisBinder<IRoomchatService> {
    override fun buildAxisPoint(axis: Class<IRoomchatService>): IRoomchatService {
        return RoomchatServiceImpl()
    }
}
