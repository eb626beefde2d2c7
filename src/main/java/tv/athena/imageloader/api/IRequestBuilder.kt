package tv.athena.imageloader.api

import android.widget.ImageView

/**
 * T is the result type fixed by asBitmap or asDrawable; load returns the builder so calls can be
 * chained.
 */
interface IRequestBuilder<T : Any> {
    /**
     * 发起加载的url
     *
     * @param url 发起加载的url
     */
    fun load(url: String?): IRequestBuilder<T>

    /**
     * 将加载的内容显示到ImageView上
     *
     * @param view 图片ImageView
     */
    fun into(view: ImageView)

    /**
     * 异步获取加载结果
     *
     * @param callback 回调返回加载结果
     */
    fun callback(callback: IImageCallBack<T>)
}
