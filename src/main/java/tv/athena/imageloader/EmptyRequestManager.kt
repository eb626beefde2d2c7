/*
 * Request manager that hands out new no-op builders for bitmaps and drawables, so callers can
 * chain calls without any load starting.
 */
package tv.athena.imageloader

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import tv.athena.imageloader.api.IRequestManager

internal class EmptyRequestManager : IRequestManager {

    override fun asBitmap(): EmptyRequestBuilder<Bitmap> {
        return EmptyRequestBuilder()
    }

    override fun asDrawable(): EmptyRequestBuilder<Drawable> {
        return EmptyRequestBuilder()
    }
}
