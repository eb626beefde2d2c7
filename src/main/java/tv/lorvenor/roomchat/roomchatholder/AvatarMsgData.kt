/*
 * Adapter item wrapping any IChatInfo for the avatar chat row. Its view type is the avatar-item
 * layout id, which AvatarMsgHolder also returns as its content view.
 */
package tv.lorvenor.roomchat.roomchatholder

import android.support.annotation.Keep
import tv.lorvenor.roomchat.R
import tv.lorvenor.roomchat.bean.IChatInfo
import tv.lorvenor.roomchat.recyclerviewbase.BaseAdapterData

@Keep
class AvatarMsgData(var chatInfo: IChatInfo) : BaseAdapterData{

    override fun getItemViewType(): Int = getViewType()

    companion object {
        private val ITEM_VIEW_TYPE = R.layout.layout_roomchat_avatar_item

        fun getViewType(): Int {
            return ITEM_VIEW_TYPE
        }
    }


}
