/*
 * Wraps a Glide RequestBuilder behind the library's builder interface. load replaces the wrapped
 * builder, and into or callback then start the request, either into a view or into a target that
 * reports to a callback.
 */
package tv.athena.imageloader

import android.widget.ImageView
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import tv.athena.imageloader.api.IImageCallBack
import tv.athena.imageloader.api.IRequestBuilder

internal class GlideRequestBuilder<T : Any>(private var requestBuilder: RequestBuilder<T>) : IRequestBuilder<T> {

    /**
     * Starts as empty options and is never changed here, so applying it leaves Glide's defaults in
     * place.
     */
    private var requestOptions: RequestOptions = RequestOptions()

    override fun load(string: String?): GlideRequestBuilder<T> {
        // The builder Glide returns is kept, so the later into or callback uses the loaded model.
        requestBuilder = requestBuilder.load(string)
        return this
    }

    override fun into(imageView: ImageView) {
        requestBuilder.apply(requestOptions).into(imageView)
    }

    override fun callback(iImageCallBack: IImageCallBack<T>) {
        requestBuilder.apply(requestOptions).into(ImageCallBackTarget(iImageCallBack))
    }
}
