/*
 * Wraps an ad row. It finds the HagoAdView by id once, starts it with a corner radius of 0, and
 * forwards ad configuration and radius changes to it.
 */
package tv.lorvenor.homeui.home.recyclerviewadapter

import android.support.v7.widget.RecyclerView
import android.view.View
import com.tv.lorvenor.hago.bean.HagoAdConfig
import tv.lorvenor.hago.ui.HagoAdView
import tv.lorvenor.homeui.R

/**
 *@Description:广告控件
 */
class AdViewHolder(view: View?) : RecyclerView.ViewHolder(view!!) {
    /**
     * If the layout lacks this id, the field stays null and both setters do nothing.
     */
    private var rootView: HagoAdView? = null

    init {
        if (view != null) {
            rootView = view.findViewById(R.id.home_list_view_ad_item)
            setBorderRadius(0)
        }
    }

    fun bindConfig(config: HagoAdConfig.AdLocation) {
        rootView?.setAdConfig(config)
    }

    fun setBorderRadius(radius: Int) {
        rootView?.setBorderRadius(radius)
    }

}
