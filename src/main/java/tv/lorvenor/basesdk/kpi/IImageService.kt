/*
 * Declares image loading built on Glide types: loading a URL or drawable resource into an
 * ImageView, loading WebP and GIF images, downloading as a Drawable or Bitmap, and preloading.
 * Each method family runs from a short overload with only the source and target up to a full one.
 * The full one adds a placeholder, crop flags (center-crop, center-inside, circle-crop), a
 * BitmapTransformation, a DecodeFormat and a RequestListener. The transformation, decode format
 * and listener parameters accept null. Every method returns a nullable Glide Target, so callers
 * must check for null before using it.
 */
package tv.lorvenor.basesdk.kpi

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.support.annotation.DrawableRes
import android.widget.ImageView
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * 图片加载，下载方案
 */
interface IImageService {
    fun loadUrl(url: String, imageView: ImageView): Target<Drawable>?
    fun loadUrl(url: String, imageView: ImageView, @DrawableRes placeholderResId: Int): Target<Drawable>?
    fun loadUrl(url: String, imageView: ImageView, @DrawableRes placeholderResId: Int, isCenterCrop: Boolean, isCenterInside: Boolean): Target<Drawable>?
    fun loadUrl(url: String, imageView: ImageView, @DrawableRes placeholderResId: Int, listener: RequestListener<Drawable>?): Target<Drawable>?
    fun loadUrl(url: String, imageView: ImageView, @DrawableRes placeholderResId: Int, isCenterCrop: Boolean, isCenterInside: Boolean, listener: RequestListener<Drawable>?): Target<Drawable>?
    fun load(context: Context, @DrawableRes resId: Int, imageView: ImageView, @DrawableRes placeholderResId: Int, isCenterCrop: Boolean,
             isCenterInside: Boolean, isCircleCrop: Boolean, transformation: BitmapTransformation?, decodeFormat: DecodeFormat?,
             listener: RequestListener<Drawable>?): Target<Drawable>?

    fun load(
            context: Context, url: String, imageView: ImageView, @DrawableRes placeholderResId: Int, isCenterCrop: Boolean, isCenterInside: Boolean,
            isCircleCrop: Boolean, transformation: BitmapTransformation?, decodeFormat: DecodeFormat?, listener: RequestListener<Drawable>?
    ):
            Target<Drawable>?

    fun download(context: Context, url: String, listener: RequestListener<Drawable>?): Target<Drawable>?
    fun download(context: Context, url: String, width: Int, height: Int, listener: RequestListener<Drawable>?): Target<Drawable>?
    fun download(
            context: Context, url: String, width: Int, height: Int, isCenterCrop: Boolean, isCenterInside:
            Boolean, isCircleCrop: Boolean, isSkipCache: Boolean, transformation: BitmapTransformation?,
            decodeFormat: DecodeFormat?, listener: RequestListener<Drawable>?
    ): Target<Drawable>?

    fun preload(context: Context, url: String, listener: RequestListener<Drawable>?): Target<Drawable>?
    fun preload(context: Context, url: String, width: Int, height: Int, listener: RequestListener<Drawable>?): Target<Drawable>?
    fun preload(
            context: Context, url: String, width: Int, height: Int, isCenterCrop: Boolean, isCenterInside:
            Boolean, isCircleCrop: Boolean, transformation: BitmapTransformation?, decodeFormat:
            DecodeFormat?, listener: RequestListener<Drawable>?
    ):
            Target<Drawable>?

    fun downloadBitmap(context: Context, url: String, listener: RequestListener<Bitmap>?): Target<Bitmap>?
    fun downloadBitmap(context: Context, url: String, width: Int, height: Int, listener: RequestListener<Bitmap>?): Target<Bitmap>?
    fun downloadBitmap(
            context: Context, url: String, width: Int, height: Int, isCenterCrop: Boolean,
            isCenterInside: Boolean, isCircleCrop: Boolean, isSkipCache: Boolean, transformation: BitmapTransformation?,
            decodeFormat: DecodeFormat?, listener: RequestListener<Bitmap>?
    ):
            Target<Bitmap>?

    /**
     * 加载webp
     * @param imageView ImageView
     * @param url String
     * @return Target<Drawable>?
     */
    fun loadWebp(context: Context, url: String, imageView: ImageView): Target<Drawable>?

    fun loadWebp(context: Context, url: String, imageView: ImageView, @DrawableRes placeholderResId: Int): Target<Drawable>?
    fun loadWebp(context: Context, url: String, imageView: ImageView, @DrawableRes placeholderResId: Int, decodeFormat: DecodeFormat?, listener: RequestListener<Drawable>?): Target<Drawable>?
    fun loadWebp(context: Context, url: String, imageView: ImageView, @DrawableRes placeholderResId: Int, listener: RequestListener<Drawable>?): Target<Drawable>?
    fun loadWebp(
            context: Context, url: String, imageView: ImageView, @DrawableRes placeholderResId: Int,
            transformation: BitmapTransformation?, decodeFormat: DecodeFormat?, listener: RequestListener<Drawable>?):
            Target<Drawable>?

    /**
     * 加载gif动图
     * @param imageView ImageView
     * @param url String
     */
    fun loadGif(url: String, imageView: ImageView): Target<Drawable>?

    fun loadGif(url: String, imageView: ImageView, @DrawableRes placeholderResId: Int): Target<Drawable>?
    fun loadGif(url: String, imageView: ImageView, @DrawableRes placeholderResId: Int, isCenterCrop: Boolean): Target<Drawable>?
    fun loadGif(url: String, imageView: ImageView, @DrawableRes placeholderResId: Int, listener: RequestListener<Drawable>?): Target<Drawable>?
    fun loadGif(url: String, imageView: ImageView, @DrawableRes placeholderResId: Int, isCenterCrop: Boolean, listener: RequestListener<Drawable>?): Target<Drawable>?
    fun loadGif(@DrawableRes resId: Int, imageView: ImageView, @DrawableRes placeholderResId: Int, listener: RequestListener<Drawable>?): Target<Drawable>?
}
