package tv.lorvenor.hago.ui

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import com.tv.lorvenor.hago.bean.HagoAdConfig
import tv.athena.core.service.locator.ServiceLocator
import tv.lorvenor.basesdk.kpi.IImageService

/**
 * Shows the image of an ad slot, with rounded corners.
 */
class HagoAdView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    init {
        scaleType = ScaleType.CENTER_CROP
    }

    fun setBorderRadius(radius: Int) {
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, radius.toFloat())
            }
        }
        clipToOutline = radius > 0
    }

    fun setAdConfig(config: HagoAdConfig.AdLocation) {
        contentDescription = config.jumpUri
        ServiceLocator.getService(IImageService::class.java)?.loadUrl(config.imageUrl, this)
    }
}
