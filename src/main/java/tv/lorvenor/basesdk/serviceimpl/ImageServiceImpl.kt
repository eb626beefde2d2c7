/*
 * Loads images into views, downloads them, or preloads them through Glide, after first checking
 * that the calling context is still usable. Each full-parameter method follows the same path. It
 * returns early on an empty source, rejects an invalid context, and picks a Glide request manager
 * for the context. It then builds one RequestOptions from the flags, attaches an optional listener
 * and starts the request. The many short overloads only fill in defaults and delegate to those
 * full methods, so behaviour changes belong there; the class keeps no per-call state.
 */
package tv.lorvenor.basesdk.serviceimpl

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.support.annotation.DrawableRes
import android.support.v4.app.Fragment
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import tv.athena.annotations.TypeMarker
import tv.athena.core.service.IReleasable
import tv.athena.klog.api.KLog
import tv.lorvenor.basesdk.api.util.ContextChecker
import tv.lorvenor.basesdk.kpi.IImageService

@TypeMarker
class ImageServiceImpl : IReleasable, IImageService {

    private val tag = "ImageService"

    /**
     * An Activity is valid only if ContextChecker accepts it, null is never valid, and any other
     * Context, such as an application context, is treated as valid without further checks.
     */
    private fun isContextValid(context: Context?): Boolean {
        if (context == null) return false
        return when {
            context is Activity -> ContextChecker.isValid(context)
            (context as Any) is Fragment -> ContextChecker.isValid(context as Fragment)
            else -> true
        }
    }

    override fun load(context: Context, url: String, imageView: ImageView,
                      @DrawableRes placeholderRes: Int, isCenterCrop: Boolean, isCenterInside: Boolean, isCircleCrop: Boolean,
                      transformation: BitmapTransformation?, format: DecodeFormat?,
                      listener: RequestListener<Drawable>?): Target<Drawable>? {
        // An empty URL with a placeholder is handled without a network request: the view shows the
        // placeholder and the caller gets null instead of a Target.
        if (url.isEmpty() && placeholderRes != 0) {
            // Clearing through the application context cancels any earlier Glide request still
            // bound to this view, so a late result cannot overwrite the placeholder set next.
            Glide.with(imageView.context.applicationContext).clear(imageView)
            imageView.setImageResource(placeholderRes)
            return null
        }

        // The check runs after the empty-URL branch, so a placeholder is still shown even when the
        // context is no longer usable.
        if (!isContextValid(context)) {
            KLog.d(tag, "load error context is invalid")
            return null
        }

        // Glide.with on an Activity ties the request to that Activity's lifecycle, so it is paused
        // or cleared with the screen; other contexts fall through to the same call with the plain
        // Context.
        val manager = when {
            (context as Any) is Fragment -> Glide.with(context as Fragment)
            context is Activity -> Glide.with(context)
            else -> Glide.with(context)
        }

        // The options object is mutated in place by each call below, which is why the return
        // values are not kept.
        val options = RequestOptions()

        if (placeholderRes != 0) {
            options.placeholder(placeholderRes)
        }
        // The crop flags are applied in order, and each later Bitmap transform replaces the
        // earlier one in Glide's options. So centerCrop plus circleCrop yields only circleCrop,
        // and a non-null transformation below overrides all three flags.
        if (isCenterCrop) {
            options.centerCrop()
        }
        if (isCenterInside) {
            options.centerInside()
        }
        if (isCircleCrop) {
            options.circleCrop()
        }
        // ALL keeps both the downloaded source data and the transformed result on disk, so a
        // repeat load with the same options can skip both network and transform.
        options.diskCacheStrategy(DiskCacheStrategy.ALL)

        // BitmapTransformation already implements Transformation<Bitmap>, so the cast only pins
        // the type for the transform overload.
        @Suppress("UNCHECKED_CAST")
        transformation?.let {
            options.transform((it as Transformation<Bitmap>))
        }

        format?.let {
            options.format(it)
        }

        // asDrawable lets Glide pick the decoded type, for example an animated GIF or a static
        // bitmap, which is how the loadGif overloads reuse this method.
        val builder = manager.asDrawable().apply(options).load(url)
        listener?.let {
            builder.listener(it)
        }
        // into returns the view target; a caller can pass it to Glide's clear to cancel the load.
        return builder.into(imageView)
    }

    override fun load(context: Context, @DrawableRes imageRes: Int, imageView: ImageView,
                      @DrawableRes placeholderRes: Int, isCenterCrop: Boolean, isCenterInside: Boolean, isCircleCrop: Boolean,
                      transformation: BitmapTransformation?, format: DecodeFormat?,
                      listener: RequestListener<Drawable>?): Target<Drawable>? {
        // Resource id 0 is the "no image" value here; with a non-zero placeholder the view just
        // shows the placeholder and null is returned.
        if (imageRes == 0 && placeholderRes != 0) {
            Glide.with(imageView.context.applicationContext).clear(imageView)
            imageView.setImageResource(placeholderRes)
            return null
        }
        if (!isContextValid(context)) {
            KLog.d(tag, "load error, context is invalid")
            return null
        }

        val manager = when {
            (context as Any) is Fragment -> Glide.with(context as Fragment)
            context is Activity -> Glide.with(context)
            else -> Glide.with(context)
        }

        val options = RequestOptions()

        if (placeholderRes != 0) {
            options.placeholder(placeholderRes)
        }
        if (isCenterCrop) {
            options.centerCrop()
        }
        if (isCenterInside) {
            options.centerInside()
        }
        if (isCircleCrop) {
            options.circleCrop()
        }
        options.diskCacheStrategy(DiskCacheStrategy.ALL)

        @Suppress("UNCHECKED_CAST")
        transformation?.let {
            options.transform((it as Transformation<Bitmap>))
        }

        format?.let {
            options.format(it)
        }

        // Apart from the source, this is the same pipeline as the URL load above, with a resource
        // id instead of a URL, so option changes must be made in both.
        val builder = manager.asDrawable().apply(options).load(imageRes)
        listener?.let {
            builder.listener(it)
        }
        return builder.into(imageView)
    }

    override fun loadWebp(context: Context, url: String, imageView: ImageView, @DrawableRes placeholderRes: Int,
                          transformation: BitmapTransformation?, format: DecodeFormat?,
                          listener: RequestListener<Drawable>?): Target<Drawable>? {
        // This path sets the placeholder without clearing a previous Glide request on the view.
        if (url.isEmpty() && placeholderRes != 0) {
            imageView.setImageResource(placeholderRes)
            return null
        }
        if (!isContextValid(context)) {
            KLog.d(tag, "loadWebp error, context is invalid")
            return null
        }
        val manager = when {
            (context as Any) is Fragment -> Glide.with(context as Fragment)
            context is Activity -> Glide.with(context)
            else -> Glide.with(context)
        }
        val options = RequestOptions()

        // DATA caches only the original downloaded bytes, so each load decodes them again rather
        // than reusing a transformed copy. No crop flags exist on this path, only the optional
        // transformation.
        options.diskCacheStrategy(DiskCacheStrategy.DATA)

        if (placeholderRes != 0) {
            options.placeholder(placeholderRes)
        }

        @Suppress("UNCHECKED_CAST")
        transformation?.let {
            options.transform((it as Transformation<Bitmap>))
        }

        format?.let {
            options.format(it)
        }

        val builder = manager.asDrawable().apply(options).load(url)
        listener?.let {
            builder.listener(it)
        }
        return builder.into(imageView)
    }

    override fun download(context: Context, url: String, width: Int, height: Int, isCenterCrop: Boolean,
                          isCenterInside: Boolean, isCircleCrop: Boolean, isSkipCache: Boolean,
                          transformation: BitmapTransformation?, format: DecodeFormat?,
                          listener: RequestListener<Drawable>?): Target<Drawable>? {
        // There is no placeholder or view here, so an empty URL simply yields null.
        if (url.isEmpty()) return null
        if (!isContextValid(context)) {
            KLog.d(tag, "download error, context invalid")
            return null
        }
        val manager = when {
            (context as Any) is Fragment -> Glide.with(context as Fragment)
            context is Activity -> Glide.with(context)
            else -> Glide.with(context)
        }
        val options = RequestOptions()

        // Both sides must be positive for an explicit size. The short overloads pass -1, -1, which
        // skips this, so submit loads at Glide's original size.
        if (width > 0 && height > 0) {
            options.override(width, height)
        }
        if (isCenterCrop) {
            options.centerCrop()
        }
        if (isCenterInside) {
            options.centerInside()
        }
        if (isCircleCrop) {
            options.circleCrop()
        }
        // Skipping the cache turns off both memory and disk caching, so every call goes to the
        // source again and stores nothing.
        if (isSkipCache) {
            options.skipMemoryCache(true)
            options.diskCacheStrategy(DiskCacheStrategy.NONE)
        } else {
            options.diskCacheStrategy(DiskCacheStrategy.ALL)
        }

        @Suppress("UNCHECKED_CAST")
        transformation?.let {
            options.transform((it as Transformation<Bitmap>))
        }

        format?.let {
            options.format(it)
        }
        val builder = manager.asDrawable().apply(options).load(url)
        listener?.let {
            builder.listener(it)
        }

        // submit starts the request off any view and returns a future-style target. The caller
        // gets the result through the listener or by waiting on that target, and waiting must not
        // be done on the main thread.
        return builder.submit()
    }

    override fun downloadBitmap(context: Context, url: String, width: Int, height: Int, isCenterCrop: Boolean,
                                isCenterInside: Boolean, isCircleCrop: Boolean, isSkipCache: Boolean,
                                transformation: BitmapTransformation?, format: DecodeFormat?,
                                listener: RequestListener<Bitmap>?): Target<Bitmap>? {
        if (url.isEmpty()) return null
        if (!isContextValid(context)) {
            KLog.d(tag, "downloadBitmap error, context invalid")
            return null
        }
        val manager = when {
            (context as Any) is Fragment -> Glide.with(context as Fragment)
            context is Activity -> Glide.with(context)
            else -> Glide.with(context)
        }
        val options = RequestOptions()

        if (width > 0 && height > 0) {
            options.override(width, height)
        }
        if (isCenterCrop) {
            options.centerCrop()
        }
        if (isCenterInside) {
            options.centerInside()
        }
        if (isCircleCrop) {
            options.circleCrop()
        }
        if (isSkipCache) {
            options.skipMemoryCache(true)
            options.diskCacheStrategy(DiskCacheStrategy.NONE)
        } else {
            options.diskCacheStrategy(DiskCacheStrategy.ALL)
        }

        @Suppress("UNCHECKED_CAST")
        transformation?.let {
            options.transform((it as Transformation<Bitmap>))
        }

        format?.let {
            options.format(it)
        }
        // asBitmap forces a single Bitmap decode, so an animated source yields only a still frame
        // here.
        val builder = manager.asBitmap().apply(options).load(url)
        listener?.let {
            builder.listener(it)
        }

        // As in download, the returned target is the only handle for waiting on or cancelling the
        // request.
        return builder.submit()
    }

    override fun preload(context: Context, url: String, width: Int, height: Int,
                         isCenterCrop: Boolean, isCenterInside: Boolean, isCircleCrop: Boolean,
                         transformation: BitmapTransformation?, format: DecodeFormat?,
                         listener: RequestListener<Drawable>?): Target<Drawable>? {
        if (url.isEmpty()) return null
        if (!isContextValid(context)) {
            KLog.d(tag, "preload error, context inValid")
            return null
        }
        val manager = when {
            (context as Any) is Fragment -> Glide.with(context as Fragment)
            context is Activity -> Glide.with(context)
            else -> Glide.with(context)
        }
        val options = RequestOptions()

        // LOW priority lets visible loads queued at normal priority be served before these
        // cache-warming requests.
        options.priority(Priority.LOW)
        if (width > 0 && height > 0) {
            options.override(width, height)
        }
        if (isCenterCrop) {
            options.centerCrop()
        }
        if (isCenterInside) {
            options.centerInside()
        }
        if (isCircleCrop) {
            options.circleCrop()
        }
        options.diskCacheStrategy(DiskCacheStrategy.ALL)

        @Suppress("UNCHECKED_CAST")
        transformation?.let {
            options.transform((it as Transformation<Bitmap>))
        }

        format?.let {
            options.format(it)
        }
        val builder = manager.asDrawable().apply(options).load(url)
        listener?.let {
            builder.listener(it)
        }

        // preload fills the caches without a view. ALL disk caching above is what makes the later
        // visible load with matching options hit the cache.
        return builder.preload()
    }

    override fun loadUrl(url: String, imageView: ImageView): Target<Drawable>? {
        // loadUrl overloads always request RGB_565 decoding, which halves per-pixel memory against
        // ARGB_8888 but drops alpha. loadGif instead passes a null format and keeps Glide's
        // default.
        return load(imageView.context, url, imageView, 0, false, false, false,
            null, DecodeFormat.PREFER_RGB_565, null)
    }

    override fun loadUrl(url: String, imageView: ImageView, @DrawableRes placeholderRes: Int): Target<Drawable>? {
        return load(imageView.context, url, imageView, placeholderRes, false, false, false,
            null, DecodeFormat.PREFER_RGB_565, null)
    }

    override fun loadUrl(url: String, imageView: ImageView, @DrawableRes placeholderRes: Int,
                         listener: RequestListener<Drawable>?): Target<Drawable>? {
        return load(imageView.context, url, imageView, placeholderRes, false, false, false,
            null, DecodeFormat.PREFER_RGB_565, listener)
    }

    override fun loadUrl(url: String, imageView: ImageView, @DrawableRes placeholderRes: Int,
                         isCenterCrop: Boolean, isCenterInside: Boolean): Target<Drawable>? {
        return load(imageView.context, url, imageView, placeholderRes, isCenterCrop, isCenterInside, false,
            null, DecodeFormat.PREFER_RGB_565, null)
    }

    override fun loadUrl(url: String, imageView: ImageView, @DrawableRes placeholderRes: Int,
                         isCenterCrop: Boolean, isCenterInside: Boolean,
                         listener: RequestListener<Drawable>?): Target<Drawable>? {
        return load(imageView.context, url, imageView, placeholderRes, isCenterCrop, isCenterInside, false,
            null, DecodeFormat.PREFER_RGB_565, listener)
    }

    override fun loadWebp(context: Context, url: String, imageView: ImageView): Target<Drawable>? {
        return loadWebp(context, url, imageView, 0, null, DecodeFormat.PREFER_RGB_565, null)
    }

    override fun loadWebp(context: Context, url: String, imageView: ImageView, @DrawableRes placeholderRes: Int): Target<Drawable>? {
        return loadWebp(context, url, imageView, placeholderRes, null, DecodeFormat.PREFER_RGB_565, null)
    }

    override fun loadWebp(context: Context, url: String, imageView: ImageView, @DrawableRes placeholderRes: Int,
                          listener: RequestListener<Drawable>?): Target<Drawable>? {
        return loadWebp(context, url, imageView, placeholderRes, null, DecodeFormat.PREFER_RGB_565, listener)
    }

    /**
     * The overloads above differ only in which of placeholder, format and listener they pass; none
     * passes a transformation.
     */
    override fun loadWebp(context: Context, url: String, imageView: ImageView,
                          @DrawableRes placeholderRes: Int, format: DecodeFormat?,
                          listener: RequestListener<Drawable>?): Target<Drawable>? {
        return loadWebp(context, url, imageView, placeholderRes, null, format, listener)
    }

    /**
     * 这个接口加载GIF图时是有内存缓存，有硬盘缓存的
     */
    override fun loadGif(url: String, imageView: ImageView): Target<Drawable>? {
        // A null format leaves Glide's default decode format; no crop, transformation or listener
        // is set here.
        return load(imageView.context, url, imageView, 0, false, false, false,
            null, null, null)
    }

    override fun loadGif(url: String, imageView: ImageView, @DrawableRes placeholderRes: Int): Target<Drawable>? {
        return load(imageView.context, url, imageView, placeholderRes, false, false, false,
            null, null, null)
    }

    override fun loadGif(url: String, imageView: ImageView, @DrawableRes placeholderRes: Int,
                         listener: RequestListener<Drawable>?): Target<Drawable>? {
        return load(imageView.context, url, imageView, placeholderRes, false, false, false,
            null, null, listener)
    }

    /**
     * Resource-id variant: with imageRes 0 and a non-zero placeholder, the resource load shows the
     * placeholder and returns null.
     */
    override fun loadGif(@DrawableRes imageRes: Int, imageView: ImageView, @DrawableRes placeholderRes: Int,
                         listener: RequestListener<Drawable>?): Target<Drawable>? {
        return load(imageView.context, imageRes, imageView, placeholderRes, false, false, false,
            null, null, listener)
    }

    override fun loadGif(url: String, imageView: ImageView, @DrawableRes placeholderRes: Int, isCenterCrop: Boolean): Target<Drawable>? {
        return load(imageView.context, url, imageView, placeholderRes, isCenterCrop, false, false,
            null, null, null)
    }

    override fun loadGif(url: String, imageView: ImageView, @DrawableRes placeholderRes: Int,
                         isCenterCrop: Boolean, listener: RequestListener<Drawable>?): Target<Drawable>? {
        return load(imageView.context, url, imageView, placeholderRes, isCenterCrop, false, false,
            null, null, listener)
    }

    /**
     * Nothing to free: no requests or views are held between calls.
     */
    override fun release() {}

    override fun download(context: Context, url: String, listener: RequestListener<Drawable>?): Target<Drawable>? {
        // With -1, -1 no size override or crop is applied; for example, download(ctx, url, l)
        // loads the full-size image.
        return download(context, url, -1, -1, false,
            false, false, false, null, DecodeFormat.PREFER_RGB_565, listener)
    }

    override fun download(context: Context, url: String, width: Int,
                          height: Int, listener: RequestListener<Drawable>?): Target<Drawable>? {
        // Passing a size also turns on centerCrop. For example, download(ctx, url, 200, 100, l)
        // overrides to 200x100 and crops to fill it, while a 0 or negative side drops the override
        // but keeps the crop.
        return download(context, url, width, height, true,
            false, false, false, null, DecodeFormat.PREFER_RGB_565, listener)
    }

    override fun downloadBitmap(context: Context, url: String, listener: RequestListener<Bitmap>?): Target<Bitmap>? {
        return downloadBitmap(context, url, -1, -1, false,
            false, false, false, null, DecodeFormat.PREFER_RGB_565, listener)
    }

    override fun downloadBitmap(context: Context, url: String, width: Int,
                                height: Int, listener: RequestListener<Bitmap>?): Target<Bitmap>? {
        // Same size-plus-centerCrop default as the sized download, but decoding to Bitmap.
        return downloadBitmap(context, url, width, height, true,
            false, false, false, null, DecodeFormat.PREFER_RGB_565, listener)
    }

    override fun preload(context: Context, url: String, listener: RequestListener<Drawable>?): Target<Drawable>? {
        // The short preload overloads pass a -1 size.
        return preload(context, url, -1, -1, false,
            false, false, null, DecodeFormat.PREFER_RGB_565, listener)
    }

    /**
     * A positive width and height become a low-priority centerCrop preload at that size. A later
     * visible load should use the same size and crop, because cached transformed results are keyed
     * on these options.
     */
    override fun preload(context: Context, url: String, width: Int, height: Int, listener: RequestListener<Drawable>?): Target<Drawable>? {
        return preload(context, url, width, height, true,
            false, false, null, DecodeFormat.PREFER_RGB_565, listener)
    }
}
