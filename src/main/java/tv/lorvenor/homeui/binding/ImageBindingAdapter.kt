/*
 * Binding setters for ImageViews: one loads a remote image through the image service, the other
 * picks a download icon.
 */
package tv.lorvenor.homeui.binding

import android.databinding.BindingAdapter
import android.text.TextUtils
import android.widget.ImageView
import kotlin.jvm.JvmStatic
import tv.athena.core.service.locator.ServiceLocator
import tv.lorvenor.basesdk.kpi.IImageService
import tv.lorvenor.homeui.OssImageUrl
import tv.lorvenor.homeui.R

object ImageBindingAdapter {
    @JvmStatic
    @BindingAdapter
    fun loadImageUrl(imageView: ImageView, url: String?, placeholderId: Int) {
        if (!TextUtils.isEmpty(url)) {
            // Null or empty URLs are skipped. Quality 70 becomes q_70, q_60 or q_50 depending on
            // network type, and nothing loads if no IImageService is registered.
            ServiceLocator.getService(IImageService::class.java)?.loadUrl(OssImageUrl.compressUrlWithQuality(url!!, 70), imageView, placeholderId)
        }
    }

    @JvmStatic
    @BindingAdapter
    fun setDownloadIcon(imageView: ImageView, status: Int) {
        // Only status 87 shows the downloaded icon.
        when (status) {
            87 -> imageView.setImageResource(R.drawable.icon_song_item_downloaded)
            else -> imageView.setImageResource(R.drawable.cloud_not_download)
        }
    }
}
