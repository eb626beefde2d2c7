/*
 * Shows a Hago ad in a chat row: each bind stores the HagoAdData, calls showHagoAd when the bound
 * object changes, and passes the location to HagoAdView. The click listener is set once in init
 * and reads the stored adData when tapped, so it acts on the latest bind.
 */
package tv.lorvenor.roomchat.roomchatholder

import android.app.Activity
import android.support.annotation.Keep
import android.view.View
import com.tv.lorvenor.hago.api.IHagoAdService
import tv.athena.core.service.locator.ServiceLocator
import tv.lorvenor.hago.ui.HagoAdView
import tv.lorvenor.roomchat.R
import tv.lorvenor.roomchat.recyclerviewbase.BaseRecyclerAdapter
import tv.lorvenor.roomchat.recyclerviewbase.BaseViewHolder

@Keep
class HagoAdMsgHolder(itemView: View, baseRecyclerAdapter: BaseRecyclerAdapter) : BaseViewHolder<HagoAdData>(itemView, baseRecyclerAdapter) {

    private val adImage = itemView.findViewById<HagoAdView>(R.id.room_chat_hago_ad)

    /**
     * Null before the first bind, and the click listener returns early while it is null.
     */
    private var adData: HagoAdData? = null

    init {
        adImage.setBorderRadius(1)
        adImage.setOnClickListener {
            val ad = adData ?: return@setOnClickListener
            if (ad.chatInfo != null) {
                // The view's context is cast to Activity, which throws if it is not one.
                ServiceLocator.getService(IHagoAdService::class.java)?.clickHagoAd(it.context as Activity, adData!!.chatInfo)
            }
        }
    }

    override fun updateItem(adData: HagoAdData?, position: Int) {
        // showHagoAd runs only when new data is bound with a location; binding the same data again
        // just stores it.
        if (this.adData != adData && adData?.chatInfo != null) {
            ServiceLocator.getService(IHagoAdService::class.java)?.showHagoAd(adData.chatInfo)
        }
        this.adData = adData;
        // 更新UI
        if (adImage != null && adData?.chatInfo != null) {
            adImage?.setAdConfig(adData.chatInfo)
        }
    }

    override fun getContentViewId(): Int = HagoAdData.getViewType()
}
