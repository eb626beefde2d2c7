/*
 * Keeps its own reference to the bitmap last set, so cropping and rotating work on that bitmap.
 * cropRect computes the frame in bitmap pixels; onDraw maps it onto the screen and getCroppedImage
 * cuts the same rectangle out, so the frame shown and the result agree.
 */
package tv.athena.widget.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a bitmap with a crop frame: the whole image, or with a fixed aspect ratio the largest
 * centred part of that ratio. getCroppedImage cuts the framed part out of the bitmap.
 */
public class CropImageView extends ImageView {
    private Bitmap bitmap;
    private boolean fixedAspectRatio;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private final Paint framePaint = new Paint();

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
    }

    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
        invalidate();
    }

    public void setAspectRatio(int x, int y) {
        aspectRatioX = x;
        aspectRatioY = y;
        invalidate();
    }

    public void rotateImage(int degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Goes through the override so the rotated copy becomes the bitmap that later crops use.
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        Rect rect = cropRect();
        return Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
    }

    /** The framed part, in bitmap pixels. */
    private Rect cropRect() {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // A ratio part of zero or less falls back to the whole image.
        if (!fixedAspectRatio || aspectRatioX <= 0 || aspectRatioY <= 0) {
            return new Rect(0, 0, w, h);
        }
        int cw = w;
        // Long math keeps w times the ratio part from overflowing int. Example: 400x300 at ratio
        // 16:9 gives height 225, which fits, so the frame is 400x225 with top 37.
        int ch = (int) ((long) w * aspectRatioY / aspectRatioX);
        // Too tall for the image, so the frame fits the height instead. Example: 400x300 at 1:1
        // gives height 400, so it becomes 300 high and 300 wide, with left 50.
        if (ch > h) {
            ch = h;
            cw = (int) ((long) h * aspectRatioX / aspectRatioY);
        }
        int left = (w - cw) / 2;
        int top = (h - ch) / 2;
        return new Rect(left, top, left + cw, top + ch);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || !isEnabled()) {
            return;
        }
        RectF frame = new RectF(cropRect());
        // The image matrix maps bitmap pixels into the content area, which is why the padding
        // offset is added afterwards.
        getImageMatrix().mapRect(frame);
        frame.offset(getPaddingLeft(), getPaddingTop());
        canvas.drawRect(frame, framePaint);
    }
}
