/*
 * Wraps an IChatInfo as adapter data for the system-message row and supplies its fixed view type,
 * the same value the companion's getViewType returns for matching holders.
 */
package tv.lorvenor.roomchat.roomchatholder

import android.support.annotation.Keep
import tv.lorvenor.roomchat.R
import tv.lorvenor.roomchat.bean.IChatInfo
import tv.lorvenor.roomchat.recyclerviewbase.BaseAdapterData

/**

@Description:系统信息
 */
@Keep
class SystemMsgData(var chatInfo: IChatInfo) : BaseAdapterData {

    companion object {
        private val ITEM_VIEW_TYPE = R.layout.layout_roomchat_system_item
        // 对应的viewType 标识
        fun getViewType() = ITEM_VIEW_TYPE
    }

    override fun getItemViewType() = ITEM_VIEW_TYPE
}
