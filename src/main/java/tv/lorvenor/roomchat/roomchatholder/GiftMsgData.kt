/*
 * Adapter item wrapping a ChatGiftInfo. Its view type, also available statically from getViewType,
 * is the gift-item layout id, so the view type and the layout resource coincide.
 */
package tv.lorvenor.roomchat.roomchatholder

import android.support.annotation.Keep
import tv.lorvenor.roomchat.R
import tv.lorvenor.roomchat.bean.ChatGiftInfo
import tv.lorvenor.roomchat.recyclerviewbase.BaseAdapterData

@Keep
class GiftMsgData(var giftInfo: ChatGiftInfo) : BaseAdapterData {

    override fun getItemViewType(): Int = getViewType()

    companion object {
        private val ITEM_VIEW_TYPE = R.layout.layout_roomchat_gift_item

        fun getViewType(): Int {
            return ITEM_VIEW_TYPE
        }
    }
}
