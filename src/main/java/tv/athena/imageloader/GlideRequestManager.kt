/*
 * Adapts a Glide RequestManager to the library interface, so that each call creates a fresh Glide
 * builder of the wanted type wrapped in a GlideRequestBuilder.
 */
package tv.athena.imageloader

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.RequestManager
import tv.athena.imageloader.api.IRequestBuilder
import tv.athena.imageloader.api.IRequestManager

internal class GlideRequestManager(private val requestManager: RequestManager) : IRequestManager {

    override fun asBitmap(): IRequestBuilder<Bitmap> {
        val bitmapBuilder = requestManager.asBitmap()
        return GlideRequestBuilder(bitmapBuilder)

    }

    override fun asDrawable(): IRequestBuilder<Drawable> {
        val drawableBuilder = requestManager.asDrawable()
        return GlideRequestBuilder(drawableBuilder)
    }
}
