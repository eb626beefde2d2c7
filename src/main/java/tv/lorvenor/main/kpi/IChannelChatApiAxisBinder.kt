/*
 * Binds IChannelChatApi through Axis, returning a new ChatApiImpl on every buildAxisPoint call;
 * the class argument is unused.
 */
package tv.lorvenor.main.kpi

import tv.athena.core.axis.AxisBinder
import tv.lorvenor.channel.ChatApiImpl

class `IChannelChatApi$$AxisBinder` : AxisBinder<tv.lorvenor.main.kpi.IChannelChatApi> {
    override fun buildAxisPoint(clazz: Class<tv.lorvenor.main.kpi.IChannelChatApi>): tv.lorvenor.main.kpi.IChannelChatApi? {
        return ChatApiImpl()
    }
}
