/*
 * Wraps a HagoAdConfig.AdLocation as adapter data for an ad row in room chat; its view type is
 * fixed and shared with the companion's getViewType.
 */
package tv.lorvenor.roomchat.roomchatholder

import android.support.annotation.Keep
import com.tv.lorvenor.hago.bean.HagoAdConfig
import tv.lorvenor.roomchat.R
import tv.lorvenor.roomchat.recyclerviewbase.BaseAdapterData

@Keep
class HagoAdData(var chatInfo: HagoAdConfig.AdLocation) : BaseAdapterData {

    companion object {
        private val ITEM_VIEW_TYPE = R.layout.layout_roomchat_hago_ad_item
        // 对应的viewType 标识
        fun getViewType() = ITEM_VIEW_TYPE
    }

    override fun getItemViewType() = ITEM_VIEW_TYPE
}
