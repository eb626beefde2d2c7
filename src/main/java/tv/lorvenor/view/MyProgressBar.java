/*
 * A custom view that draws a square circular progress indicator. Its progress is an angle in
 * degrees. Below 100 percent it paints a scaled background image, then either a retry icon or a
 * ring or filled wedge with optional centre text. At 100 percent it shows a finished image, either
 * at once or revealed left to right by a one-second animation. The size is fixed once in
 * onMeasure, onLayout prepares the bitmaps from that size, and onDraw reads them. This view
 * consumes touches itself and turns them into calls on the listener given to setOnClickListener.
 */
package tv.lorvenor.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import tv.lorvenor.main.R;

public class MyProgressBar extends View {
    /**
     * Fraction from 0 to 1, written by the reveal animator's update listener and read by onDraw as
     * the share of the width left unclipped.
     */
    Float animatedValue;
    private int circleColor;
    private int circleProgressColor;
    private int textColor;
    private int circleWidth;
    private int textSize;
    private int maxProgress;
    /**
     * A value of 1 selects a filled wedge; any other value draws an outlined arc.
     */
    private int isSector;
    /**
     * Picks the centre text in drawCenterText: 1 for the raw angle, 2 for a percentage, and 3, the
     * default, for none.
     */
    private int style;
    private Paint paint;
    /**
     * Zero until the first measure pass; after that it is reused, so the view keeps its first
     * square size.
     */
    private int measuredSize = 0;
    private int downX = 0, downY = 0;
    private int retryX, retryY;
    private boolean enableClickEvent = true;
    /**
     * Cleared once the reveal animation is started, so later redraws do not start it again.
     */
    private boolean startAnimation = true;
    /**
     * Drawing mode checked in onDraw against RETRY, CLIP and SCALE.
     */
    private String mode = "SCALE";
    /**
     * Kept here instead of by View, so only this class's touch handling decides when it fires.
     */
    private OnClickListener clickListener;
    private Bitmap retryBitmap;
    private Bitmap bgBitmap;

    public MyProgressBar(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public MyProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public MyProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * 初始化自定义属性
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        // Reads the XML attributes with fallbacks; the defaults give a half-filled outlined arc
        // (180 degrees) with no centre text.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyProgressBar);
        circleColor = a.getColor(R.styleable.MyProgressBar_circle_color, 0xFFFF0000);
        circleProgressColor = a.getColor(R.styleable.MyProgressBar_circle_progress_color, 0xFF00FF00);
        textColor = a.getColor(R.styleable.MyProgressBar_text_color, 0xFFFFFFFF);
        circleWidth = a.getDimensionPixelSize(R.styleable.MyProgressBar_circle_width, 20);
        textSize = a.getDimensionPixelSize(R.styleable.MyProgressBar_text_size, 30);
        maxProgress = a.getInt(R.styleable.MyProgressBar_max_progress, 180);
        isSector = a.getInt(R.styleable.MyProgressBar_is_sector, 0);
        style = a.getInt(R.styleable.MyProgressBar_style, 3);
        a.recycle();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFakeBoldText(true);
        paint.setAntiAlias(true);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the larger of the two offered sizes so the view is square; for example, 300 by 200
        // becomes 300 by 300. The size is computed on the first pass only, so later spec changes
        // are ignored.
        if (measuredSize == 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            if (width != height) {
                measuredSize = Math.max(width, height);
            } else {
                measuredSize = width;
            }
        }
        setMeasuredDimension(measuredSize, measuredSize);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Scales the background to fit inside the ring. With a height of 300 and circleWidth 20 it
        // becomes 260 pixels tall, and onDraw offsets it by circleWidth on both axes.
        Bitmap bg = ((BitmapDrawable) getResources().getDrawable(R.drawable.record_load_bg)).getBitmap();
        float s = 1.0f * (getHeight() - 2 * circleWidth) / bg.getHeight();
        bgBitmap = scaleBitmap(bg, s);
        retryBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.record_load_retry)).getBitmap();
        // Places the retry icon at the centre of the view.
        retryX = (getWidth() - retryBitmap.getWidth()) / 2;
        retryY = (getHeight() - retryBitmap.getHeight()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int center = getWidth() / 2; //获取圆心的x坐标
        // The radius is inset by half the stroke so the stroke stays inside the view: width 300
        // and circleWidth 20 give centre 150 and radius 140, so the ring spans 130 to 150 from the
        // centre.
        int radius = center - circleWidth / 2; //圆环的半径
        /**
         * 画圆圈
         */
        paint.setColor(circleColor); //设置圆环的颜色
        paint.setStrokeWidth(circleWidth); //设置圆环的宽度
        RectF oval = new RectF(center - radius, center - radius, center + radius, center + radius);  //用于定义的圆弧的形状和大小的界限
        // Converts the angle to a whole percentage by truncation: 180 gives 50, 270 gives 75, and
        // 360 to 363 give 100. From 364 up neither branch below runs, and only the superclass
        // draws.
        int percent = (int) (maxProgress * 100.0 / 360.0);
        String text = percent + "%";
        float t_width = paint.measureText(text);

        // Moves animatedValue from 0 to 1 linearly over 1000 ms and invalidates the view on every
        // step; it is started only in CLIP mode.
        ValueAnimator animator = new ValueAnimator();
        animator.setFloatValues(0f, 1.0f);
        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedValue = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });

        if (percent < 100) {
            if (isSector == 1) {
                // In RETRY mode the background and the retry icon are drawn and the method returns
                // early, so no arc or text appears.
                canvas.drawBitmap(bgBitmap, 0 + circleWidth, 0 + circleWidth, paint);
                if (mode == "RETRY") {
                    canvas.drawBitmap(retryBitmap, retryX, retryY, paint);
                    return;
                }
                /**
                 * 画扇形
                 */
                paint.setColor(circleProgressColor); //设置进度的颜色
                paint.setStyle(Paint.Style.FILL); //设置实心
                // Starting at 270 degrees puts the start at the top, and the sweep runs clockwise
                // by maxProgress degrees; the true flag joins the ends to the centre to form a
                // wedge.
                canvas.drawArc(oval, 270, maxProgress, true, paint);  //根据进度画圆弧
            } else {
                canvas.drawBitmap(bgBitmap, 0 + circleWidth, 0 + circleWidth, paint);
                if (mode == "RETRY") {
                    canvas.drawBitmap(retryBitmap, retryX, retryY, paint);
                    return;
                }
                paint.setColor(circleProgressColor); //设置进度的颜色
                paint.setStyle(Paint.Style.STROKE);
                // With STROKE style and no joining to the centre, the same sweep is drawn as a
                // ring segment circleWidth thick.
                canvas.drawArc(oval, 270, maxProgress, false, paint);  //根据进度画圆弧
            }
            drawCenterText(canvas, center);
        } else if (percent == 100) {
            if (mode == "CLIP") {
                paint.measureText("START");
                // Starts the reveal only on the first draw at 100 percent; each update then
                // redraws with a wider clip.
                if (startAnimation) {
                    animator.start();
                }
                startAnimation = false;
                Bitmap bm = ((BitmapDrawable) getResources().getDrawable(R.drawable.sing)).getBitmap();
                canvas.save();
                // Shows only the left animatedValue share of the width; for example, 0.5 on a
                // 300-pixel view reveals 150 pixels of the image. save and restore keep the clip
                // from affecting later drawing.
                canvas.clipRect(0, 0, getWidth() * animatedValue, getHeight());
                canvas.drawBitmap(bm, 0, 0, paint);
                canvas.restore();
            } else if (mode == "SCALE") {
                // SCALE mode shows the finished image at once, at its own size, from the top-left
                // corner.
                Bitmap bm = ((BitmapDrawable) getResources().getDrawable(R.drawable.sing)).getBitmap();
                canvas.drawBitmap(bm, 0, 0, paint);
            }
        }
        super.onDraw(canvas);
    }

    /**
     * Draws the label chosen by style in textColor; setting the stroke width to zero resets the
     * ring width set earlier in onDraw.
     */
    private void drawCenterText(Canvas canvas, int center) {
        paint.setColor(textColor); //设置文字的颜色
        paint.setTextSize(textSize);
        paint.setStrokeWidth(0);
        Paint.FontMetrics fm;
        float p_width;
        String text;
        switch (style) {
            case 1:
                text = maxProgress + "分";
                // Centres the text horizontally and uses half the text size as a rough vertical
                // offset to the baseline.
                canvas.drawText(text, center - paint.measureText(text) / 2, center + textSize / 2, paint);
                break;
            case 2:
                fm = paint.getFontMetrics();
                // Centres the text vertically from the font metrics: with top at -30 and bottom at
                // 8, the baseline lands 11 pixels below the centre.
                float baseline = center - fm.top / 2 - fm.bottom / 2;
                int percent = (int) (maxProgress * 100.0 / 360.0);
                String t = percent + "%";
                float tw = paint.measureText(t);
                if (percent != 100) {
                    canvas.drawText(t, center - tw / 2, baseline, paint);
                }
                break;
            case 3:
                break;
        }
    }

    /**
     * Sets the sweep angle in degrees and returns this for chaining; it does not invalidate, so
     * the new value shows on the next draw.
     */
    public MyProgressBar setMaxProgress(int angle) {
        this.maxProgress = angle;
        return this;
    }

    public void setEnableClickEvent(boolean enableClickEvent) {
        this.enableClickEvent = enableClickEvent;
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        this.clickListener = l;
    }

    public void setMODE(String mode) {
        this.mode = mode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event keeps the gesture coming to this view. A click is
        // reported on ACTION_UP when clicks are enabled and a listener is set, after the position
        // check on the recorded down point.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                float x = event.getRawX();
                float y = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                if ((downX + getLeft()) < getRight() &&
                        downY + getTop() < getBottom()) {
                    if (enableClickEvent && clickListener != null) {
                        clickListener.onClick(this);
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Scales uniformly with a matrix; passing false turns off bitmap filtering.
     */
    private Bitmap scaleBitmap(Bitmap b, float s) {
        int h = b.getHeight();
        int w = b.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(s, s);
        return Bitmap.createBitmap(b, 0, 0, w, h, matrix, false);
    }

}
