/*
 * ImageView that fits its photo to the view and passes its touches to a PhotoViewAttacher. The
 * attacher turns taps into coordinates relative to the photo for the listener set here.
 */
package tv.athena.widget.photoview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * ImageView showing a photo fitted to the view; taps on the photo go to the photo tap listener.
 */
public class PhotoView extends ImageView {
    private final PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attacher maps taps through the image matrix, which this scale type defines.
        setScaleType(ScaleType.FIT_CENTER);
        attacher = new PhotoViewAttacher(this);
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        attacher.setOnPhotoTapListener(listener);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base handling runs only for events the gesture detector does not consume.
        return attacher.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
