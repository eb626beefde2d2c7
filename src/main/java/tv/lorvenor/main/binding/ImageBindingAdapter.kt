/*
 * Loads an image URL into an ImageView through the image service looked up at call time, asking
 * for a copy compressed at quality 70.
 */
package tv.lorvenor.main.binding

import android.databinding.BindingAdapter
import android.widget.ImageView
import tv.athena.core.service.locator.ServiceLocator
import tv.lorvenor.basesdk.kpi.IImageService
import tv.lorvenor.homeui.OssImageUrl

/**
 * Binding adapter that loads an image URL into an ImageView.
 */
object ImageBindingAdapter {

    @JvmStatic
    @BindingAdapter(value = ["imageUrl", "defaultImage"], requireAll = false)
    fun loadImage(imageView: ImageView, imageUrl: String?, defaultImage: Int) {
        ServiceLocator.getService(IImageService::class.java)?.loadUrl(OssImageUrl.compressUrlWithQuality(imageUrl.orEmpty(), 70), imageView, defaultImage)
    }
}
