/*
 * Data-binding adapters that apply layout attributes to views: a drawable on the left of a
 * TextView, an image resource or hidden ImageView, a background resource, and an image loaded from
 * a URL with a placeholder. Each is static so that generated binding code can call it.
 */
package tv.lorvenor.homeui.song.binding

import android.databinding.BindingAdapter
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import kotlin.jvm.JvmStatic
import tv.athena.core.service.locator.ServiceLocator
import tv.lorvenor.basesdk.kpi.IImageService

object SongBindingAdapters {

    @BindingAdapter("textDrawableStart")
    @JvmStatic
    fun setTextDrawableStart(textView: TextView, drawable: Int) {
        // The drawable goes in the left slot, and the zero ids leave top, right and bottom without
        // drawables.
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0)
    }

    @BindingAdapter("imageResourceOrHide")
    @JvmStatic
    fun setImageResourceOrHide(image: ImageView, res: Int) {
        // A resource id of 0 hides the view completely instead of showing an empty image.
        if (res == 0) {
            image.visibility = View.GONE
            return
        }

        image.visibility = View.VISIBLE
        image.setImageResource(res)
    }

    @BindingAdapter("backgroundRes")
    @JvmStatic
    fun setBackgroundRes(v: View, res: Int) {
        v.setBackgroundResource(res)
    }

    @BindingAdapter(value = ["imageUrl", "placeholder"], requireAll = true)
    @JvmStatic
    fun loadImage(image: ImageView, url: String?, placeholder: Int) {
        // A null or empty URL shows the placeholder directly. Otherwise the image service loads
        // it, and if no service is registered the view is left unchanged.
        if (TextUtils.isEmpty(url)) {
            image.setImageResource(placeholder)
        } else {
            ServiceLocator.getService(IImageService::class.java)?.also {
                it.loadUrl(url!!, image, placeholder)
            }
        }
    }
}
