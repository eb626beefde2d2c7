/*
 * Builder that accepts any load but never starts one: load returns itself so chains still work,
 * while into and callback do nothing and the callback never fires.
 */
package tv.athena.imageloader

import android.widget.ImageView
import tv.athena.imageloader.api.IImageCallBack
import tv.athena.imageloader.api.IRequestBuilder

internal class EmptyRequestBuilder<T : Any> : IRequestBuilder<T> {

    override fun load(string: String?): IRequestBuilder<T> {
        return this
    }

    override fun into(imageView: ImageView) {
    }

    override fun callback(iImageCallBack: IImageCallBack<T>) {
    }

}
