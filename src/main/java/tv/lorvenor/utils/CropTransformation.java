/*
 * Implements a Glide transformation that scales a bitmap to cover the requested size and draws it
 * into a pooled bitmap, cutting off the overflow. A source wider than the target ratio is scaled
 * to the target height and centered horizontally. Any other source is scaled to the target width
 * and placed at the top, bottom or middle by alignment. The alignment is also hashed into the disk
 * cache key, so results for different modes are cached apart.
 */
package tv.lorvenor.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.security.MessageDigest;

/**
 * A {@link BitmapTransformation} which crops the Bitmap image depending on aspect ratio and
 * aligns it vertically by the alignment mode (1 top, 3 bottom, otherwise center).
 */
public class CropTransformation extends BitmapTransformation {
  @Retention(RetentionPolicy.SOURCE)
  public @interface AlignMode {
  }

  private final int alignment;

  public CropTransformation(@AlignMode int alignment) {
    this.alignment = alignment;
  }

  @Override
  protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
    Bitmap.Config config = toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
    Bitmap reuse = pool.get(outWidth, outHeight, config);

    Bitmap content = cropBitmap(reuse, toTransform, outWidth, outHeight);
    // cropBitmap returns the source itself when sizes already match, or null for a null source. In
    // both cases the pooled bitmap went unused, so it is returned to the pool.
    if (reuse != content) {
      pool.put(reuse);
    }

    return content;
  }

  /**
   * Crop given {@code source} Bitmap image according to target view (or transform) width and height,
   * and scale content accordingly using Canvas and Paint
   */
  private Bitmap cropBitmap(@NonNull Bitmap reuse, Bitmap source, int width, int height) {
    if (source == null) return null;
    // An exact size match skips drawing and hands back the source unchanged.
    if (source.getWidth() == width && source.getHeight() == height) {
      return source;
    }

    Matrix matrix = new Matrix();
    float scale;
    float dx = 0;
    float dy = 0;
    float roundY = 0;
    // Cross-multiplying compares aspect ratios without division. A 200x100 source into 100x100
    // gives 20000 > 10000, so scale is 1.0 and dx is -50, showing the middle half.
    if (source.getWidth() * height > width * source.getHeight()) {
      scale = (float) height / (float) source.getHeight();
      dx = (width - source.getWidth() * scale) * 0.5f;
    } else {
      scale = (float) width / (float) source.getWidth();
      // A 100x300 source into 100x100 gets scale 1.0. Mode 1 keeps dy at 0, mode 3 gives -200, and
      // any other mode gives -100.
      switch (alignment) {
        case 1:
          break;
        case 3:
          dy = height - source.getHeight() * scale;
          break;
        default:
          dy = (height - source.getHeight() * scale) * 0.5f;
          roundY = 0.5f;
          break;
      }
    }

    matrix.setScale(scale, scale);
    // Offsets are cast to whole pixels. dx and the centered dy get 0.5 added first, while top and
    // bottom offsets are cast as they are.
    matrix.postTranslate((int) (dx + 0.5f), (int) (dy + roundY));
    // Carries the source's alpha setting over to the target bitmap.
    TransformationUtils.setAlpha(source, reuse);

    Canvas canvas = new Canvas(reuse);
    // Filtering smooths the scaled pixels and dithering softens color banding.
    canvas.drawBitmap(source, matrix, new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG));
    return reuse;
  }

  @Override
  public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
    StringBuilder hash = new StringBuilder();
    hash.append("com.example.ImageTransform: ");
    hash.append("CropTransform");
    hash.append("_");
    hash.append(alignment);
    messageDigest.update(hash.toString().getBytes());
  }
}
