/*
 * Data binding adapters that set image resources, text colors and backgrounds from resource ids,
 * and that load images from URLs through the registered image service.
 */
package tv.lorvenor.binding

import android.databinding.BindingAdapter
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import tv.athena.core.service.locator.ServiceLocator
import tv.lorvenor.basesdk.kpi.IImageService

object ImageBindingAdapters {
    @BindingAdapter("app:setImageRes")
    @JvmStatic
    fun setImageRes(image: ImageView, id: Int) {
        // Resource id 0 means no image, so the view is hidden; otherwise it is made visible again
        // in case an earlier binding hid it.
        if (id == 0) {
            image.visibility = View.GONE
            return
        }
        image.visibility = View.VISIBLE
        image.setImageResource(id)
    }

    @BindingAdapter(value = ["android:setTextColorRes"])
    @JvmStatic
    fun setTextColorRes(textView: TextView, resId: Int) {
        textView.setTextColor(textView.resources.getColor(resId))
    }

    @BindingAdapter("setBackgroundRes")
    @JvmStatic
    fun setBackgroundRes(v: View, resId: Int) {
        v.setBackgroundResource(resId)
    }

    /**
     * Both attributes must be set on the view for this adapter to apply, since requireAll defaults
     * to true.
     */
    @BindingAdapter("loadImage", "loadImageDefault")
    @JvmStatic
    fun loadImage(image: ImageView, url: String?, def: Int) {
        if (TextUtils.isEmpty(url)) {
            image.setImageResource(def)
        } else {
            // If no image service is registered, the call is skipped and the view keeps its
            // current image.
            val svc = ServiceLocator.getService<IImageService>(IImageService::class.java)
            svc?.loadUrl(url!!, image, def)
        }
    }

    @BindingAdapter("loadImageSplit", "loadImageDefault")
    @JvmStatic
    fun loadImageSplit(image: ImageView, url: String?, def: Int) {
        if (TextUtils.isEmpty(url).not()) {
            // Only the part before the first "$" is loaded; for example, "a.jpg$300x200" loads
            // "a.jpg".
            val imgInfoList = url?.split("\$")

            val svc = ServiceLocator.getService<IImageService>(IImageService::class.java)
            svc?.loadUrl(imgInfoList!![0], image, def)
        } else {
            image.setImageResource(def)
        }
    }
}
