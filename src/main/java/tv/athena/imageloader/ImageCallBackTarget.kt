/*
 * Glide target that passes a loaded resource to onSuccess and a failed load to onFailure. The
 * transition and error drawable are not forwarded.
 */
package tv.athena.imageloader

import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import tv.athena.imageloader.api.IImageCallBack

class ImageCallBackTarget<T : Any>(private val mCallback: IImageCallBack<T>) : SimpleTarget<T>() {

    override fun onResourceReady(resource: T, transition: Transition<in T>?) {
        mCallback.onSuccess(resource)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        // The superclass runs first, and the callback is told only that the load failed.
        super.onLoadFailed(errorDrawable)
        mCallback.onFailure()
    }

}
