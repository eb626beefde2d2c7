/*
 * A request manager picks the result type, Bitmap or Drawable, and returns a builder that then
 * loads a URL and delivers the result.
 */
package tv.athena.imageloader.api

import android.graphics.Bitmap
import android.graphics.drawable.Drawable

interface IRequestManager {
    /**
     * 表明是获取Bitmap请求
     */
    fun asBitmap(): IRequestBuilder<Bitmap>

    /**
     * 表明是获取Drawable请求
     */
    fun asDrawable(): IRequestBuilder<Drawable>
}
