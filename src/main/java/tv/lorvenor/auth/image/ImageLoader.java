/*
 * Loads a URL into an ImageView through Glide. The public fragment entry first checks the
 * fragment's lifecycle, then passes through overloads that fix the defaults (no circle, no centre
 * crop, no placeholder, disk caching on, RGB_565 decoding, no listener). loadImageInternal then
 * builds the RequestOptions from those flags and starts the request.
 */
package tv.lorvenor.auth.image;

import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

public class ImageLoader {
    private static boolean isFragmentAlive(Fragment fragment) {
        return LifecycleUtil.isAlive(fragment);
    }

    public static void loadImage(Fragment fragment, String url, ImageView imageView) {
        // When LifecycleUtil reports the fragment as not alive, nothing is loaded and the view is
        // left untouched.
        if (!isFragmentAlive(fragment)) {
            return;
        }
        loadImage(Glide.with(fragment), url, imageView, false);
    }

    private static void loadImage(RequestManager glideRequests, String url, ImageView imageView,
                                  boolean withCenterCrop) {
        loadImage(glideRequests, url, imageView, false, withCenterCrop);
    }

    private static void loadImage(RequestManager glideRequests, String url, ImageView imageView,
                                  boolean isCircle, boolean withCenterCrop) {
        loadImageInternal(glideRequests, url, imageView, isCircle, withCenterCrop, 0, true, null,
                DecodeFormat.PREFER_RGB_565, null);
    }

    private static Target loadImageInternal(RequestManager glideRequests, String url, ImageView imageView,
                                            boolean isCircle, boolean shouldCenterCrop, @DrawableRes int placeholder,
                                            boolean cacheFile, BitmapTransformation otherTrans,
                                            DecodeFormat decodeFormat, RequestListener listener) {
        // Returning null signals that no request was started.
        if (glideRequests == null || imageView == null) {
            return null;
        }
        // A null or empty URL shows the placeholder only if one is given; on the public path the
        // placeholder is 0, so the view keeps its current image.
        if (TextUtils.isEmpty(url)) {
            if (placeholder != 0) {
                imageView.setImageResource(placeholder);
            }
            return null;
        }

        RequestOptions options = new RequestOptions();
        if (decodeFormat != null) {
            options.format(decodeFormat);
        }
        if (shouldCenterCrop) {
            options.centerCrop();
        }
        // With cacheFile, Glide may cache on disk; without it, both the memory and disk caches are
        // bypassed.
        if (cacheFile) {
            options.diskCacheStrategy(DiskCacheStrategy.ALL);
        } else {
            options.skipMemoryCache(true);
            options.diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        // Non-circle loads show the result without animation; circle loads keep Glide's default.
        if (!isCircle) {
            options.dontAnimate();
        }
        if (placeholder != 0) {
            options.placeholder(placeholder);
        }
        if (otherTrans != null) {
            options.transform(otherTrans);
        }

        RequestBuilder<Drawable> drawable = glideRequests.asDrawable()
                .apply(options).load(url);
        if (listener != null) {
            drawable.listener(listener);
        }
        // into returns the Target bound to the view; the public path discards it.
        return drawable.into(imageView);
    }
}
