/*
 * Wraps a UserChatInfo as adapter data for the follow row and reports one fixed view type, which
 * the companion's getViewType also returns so holders can match it.
 */
package tv.lorvenor.roomchat.roomchatholder

import tv.lorvenor.roomchat.R
import tv.lorvenor.roomchat.bean.UserChatInfo
import tv.lorvenor.roomchat.recyclerviewbase.BaseAdapterData

/**

@Description:关注消息
 */
class FollowMsgData(val chatInfo: UserChatInfo) : BaseAdapterData {

    companion object {
        private val ITEM_VIEW_TYPE = R.layout.layout_roomchat_follow_item

        // 对应的viewType 标识
        fun getViewType() = ITEM_VIEW_TYPE
    }

    override fun getItemViewType() = ITEM_VIEW_TYPE
}
