/*
 * Feeds an ImageView's touch events to a GestureDetector, with this object as its listener. onDown
 * claims each gesture, a long press becomes the view's long click, and a confirmed single tap
 * inside the drawn photo is reported to the tap listener. The owning view must pass its touch
 * events to onTouchEvent.
 */
package tv.athena.widget.photoview;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Watches the touches of an ImageView and reports taps on the photo with their place on it, each
 * coordinate from 0 to 1.
 */
public class PhotoViewAttacher extends GestureDetector.SimpleOnGestureListener {
    public interface OnPhotoTapListener {
        void onPhotoTap(android.view.View view, float x, float y);
    }

    private final ImageView imageView;
    private final GestureDetector detector;
    private OnPhotoTapListener photoTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        this.detector = new GestureDetector(imageView.getContext(), this);
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true makes the view report the down event as consumed, so the rest of the
        // gesture keeps arriving and a tap can be confirmed.
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        imageView.performLongClick();
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        Drawable drawable = imageView.getDrawable();
        if (photoTapListener == null || drawable == null) {
            return false;
        }
        // The drawable's intrinsic bounds are mapped by the image matrix, then shifted by the
        // padding, because the matrix works inside the padded area. For example, a 100x50
        // drawable, scale 2, translate (0, 50) and padding 10 give (10, 60) to (210, 160).
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        imageView.getImageMatrix().mapRect(rect);
        rect.offset(imageView.getPaddingLeft(), imageView.getPaddingTop());
        // Taps outside the photo are dropped. So is a rectangle with no area, such as one from a
        // drawable whose intrinsic size is -1, which keeps the division below from using zero.
        if (!rect.contains(e.getX(), e.getY()) || rect.width() <= 0 || rect.height() <= 0) {
            return false;
        }
        // With the rectangle above, a tap at (110, 110) reports (100 / 200, 50 / 100) = (0.5,
        // 0.5).
        photoTapListener.onPhotoTap(imageView, (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
        return true;
    }
}
