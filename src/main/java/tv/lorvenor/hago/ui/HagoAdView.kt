/*
 * Image view for one ad slot. setAdConfig stores the slot, uses its jump uri as the content
 * description and loads its image through the image service. The click handler from init hands the
 * stored slot and the resolved activity to the ad service. setBorderRadius rounds the corners by
 * clipping to an outline.
 */
package tv.lorvenor.hago.ui

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import com.tv.lorvenor.hago.api.IHagoAdService
import com.tv.lorvenor.hago.bean.HagoAdConfig
import tv.athena.core.service.locator.ServiceLocator
import tv.lorvenor.basesdk.kpi.IImageService
import tv.lorvenor.basesdk.kpi.util.ActivityResolver

/**
 * Shows the image of an ad slot, with rounded corners; a tap hands the slot to the ad service,
 * unless the caller sets its own click listener.
 */
class HagoAdView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    private var adConfig: HagoAdConfig.AdLocation? = null

    init {
        scaleType = ScaleType.CENTER_CROP
        setOnClickListener {
            // A tap before any slot is set does nothing.
            val config = adConfig ?: return@setOnClickListener
            // A context with no activity behind it also makes the tap do nothing.
            val activity = ActivityResolver.resolve(context) ?: return@setOnClickListener
            ServiceLocator.getService(IHagoAdService::class.java)?.clickHagoAd(activity, config)
        }
    }

    fun setBorderRadius(radius: Int) {
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // The outline reads the view's size on each call, so it stays correct after a
                // resize.
                outline.setRoundRect(0, 0, view.width, view.height, radius.toFloat())
            }
        }
        // A radius of 0 or less turns clipping off, leaving square corners.
        clipToOutline = radius > 0
    }

    fun setAdConfig(config: HagoAdConfig.AdLocation) {
        adConfig = config
        contentDescription = config.jumpUri
        ServiceLocator.getService(IImageService::class.java)?.loadUrl(config.imageUrl, this)
    }
}
