/*
 * Adapter item wrapping an IChatInfo under the same button-item layout id as ActionMsgData, so
 * both map to one view type. Unlike ActionMsgData, it exposes no static getViewType.
 */
package tv.lorvenor.roomchat.roomchatholder

import android.support.annotation.Keep
import tv.lorvenor.roomchat.R
import tv.lorvenor.roomchat.bean.IChatInfo
import tv.lorvenor.roomchat.recyclerviewbase.BaseAdapterData

@Keep
class ButtonMsgData(var chatInfo: IChatInfo) : BaseAdapterData{

    override fun getItemViewType(): Int = ITEM_VIEW_TYPE

    companion object {
        private val ITEM_VIEW_TYPE = R.layout.layout_roomchat_button_item
    }

}
