/*
 * Adapter item for an action chat message. Its view type is the button-item layout id, and
 * onAction posts the message's actionMessage on the EventBus.
 */
package tv.lorvenor.roomchat.roomchatholder

import android.support.annotation.Keep
import tv.athena.core.event.bus.EventBus
import tv.lorvenor.roomchat.R
import tv.lorvenor.roomchat.bean.ActionMessageInfo
import tv.lorvenor.roomchat.recyclerviewbase.BaseAdapterData

@Keep
class ActionMsgData(var chatInfo: ActionMessageInfo) : BaseAdapterData {

    override fun getItemViewType(): Int = getViewType()

    companion object {
        private val ITEM_VIEW_TYPE = R.layout.layout_roomchat_button_item

        fun getViewType(): Int {
            return ITEM_VIEW_TYPE
        }
    }

    /**
     * Posts nothing when actionMessage is null. ActionMsgHolder calls this from the button's click
     * listener.
     */
    fun onAction() {
        if (chatInfo.actionMessage != null) {
            EventBus.post(chatInfo.actionMessage)
        }
    }
}
