/*
 * Animates three dots in a row, centred in the view, using a ValueAnimator that counts from 1 to
 * 30 over three seconds. The view redraws only when the count reaches 10, 20 or 30. Colours,
 * radius and spacing come from XML attributes, with the field values as defaults. With the mode
 * the class holds, the dots vanish one at a time from the right, and the view then hides itself at
 * step 30. startAnimation restarts the count, but the view stays INVISIBLE until a caller makes it
 * visible again.
 */
package tv.lorvenor.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import tv.lorvenor.main.R;

/**
 * 来回闪的小圆点
 */

public class ColorCircle extends View {

    /**
     * 两个圆之间的距离
     */
    private int spacing = 10;

    /**
     * 圆的半径
     */
    private int radius = 3;

    /**
     * 动画进度，取值1-30，在10、20、30时重绘
     */
    private int step = 0;

    private boolean firstIn = true;


    private Paint paint;

    /**
     * Only "ONE" selects the colour-change drawing; any other value, including this default, takes
     * the branch where dots disappear.
     */
    private String mode = "TWO";

    private int baseColor = 0xffffffff;
    private int changeColor = 0xffff0000;

    /**
     * Built and configured in initAttributes but not started there; only startAnimation starts it.
     */
    private ValueAnimator animator;
    private Canvas canvas;

    public ColorCircle(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public ColorCircle(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ColorCircle(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public void setFirstin(boolean firstin) {
        firstIn = firstin;
    }

    /**
     * Each attribute falls back to the current field value, so the defaults above apply when attrs
     * is null or an attribute is absent; radius and spacing are read as pixel sizes.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.ColorCircle);
        // 自定义属性
        baseColor = typedArray
                .getColor(R.styleable.ColorCircle_circle_color_base, baseColor);
        changeColor = typedArray
                .getColor(R.styleable.ColorCircle_circle_color_change, changeColor);
        radius = typedArray.getDimensionPixelSize(R.styleable.ColorCircle_circle_radius,
                radius);
        spacing = typedArray.getDimensionPixelSize(
                R.styleable.ColorCircle_circle_spacing, spacing);
        // Every attribute read must come before this recycle, because the TypedArray cannot be
        // used after it.
        typedArray.recycle();
        animator = new ValueAnimator();
        // With a linear 3000 ms run from 1 to 30, step reaches 10 at about 0.93 s, 20 at about
        // 1.97 s and 30 at 3 s, so the dots change roughly once a second.
        animator.setIntValues(1, 30);
        //设置动画播放的样式，线性变化
        animator.setInterpolator(new LinearInterpolator());
        //设置动画的播放时间
        animator.setDuration(3000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                step = (int) animation.getAnimatedValue();
                // Only these three values trigger a redraw, so the view keeps its last frame for
                // every other step.
                if (step == 10 || step == 20 || step == 30) {
                    invalidate();
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        this.canvas = canvas;
        paint = new Paint();
        // 设置抗锯齿
        paint.setAntiAlias(true);
        // 设置底色画笔
        paint.setColor(baseColor);
        // 画三个小圆点

        if (mode.equals("ONE")) {
            // Dot centres sit at width/2 - spacing, width/2 and width/2 + spacing on the vertical
            // middle; for example, a width of 60 and spacing of 10 give x = 20, 30 and 40.
            canvas.drawCircle(this.getWidth() / 2 - spacing, this.getHeight() / 2, radius,
                    paint);
            canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, radius, paint);
            canvas.drawCircle(this.getWidth() / 2 + spacing, this.getHeight() / 2, radius,
                    paint);
        }

        // Repaints over the base dots in changeColor, filling one, two and then all three from the
        // left as step reaches 10, 20 and 30.
        if (mode.equals("ONE")) {

            //改变颜色
            paint.setColor(changeColor);

            if (step == 10) {//第一个变色
                canvas.drawCircle(this.getWidth() / 2 - spacing, this.getHeight() / 2, radius,
                        paint);
            }
            if (step == 20) {
                canvas.drawCircle(this.getWidth() / 2 - spacing, this.getHeight() / 2, radius,
                        paint);
                canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, radius,
                        paint);
            }
            if (step == 30) {//三个都变色后隐藏
                canvas.drawCircle(this.getWidth() / 2 - spacing, this.getHeight() / 2, radius, paint);
                canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, radius, paint);
                canvas.drawCircle(this.getWidth() / 2 + spacing, this.getHeight() / 2, radius, paint);
                setVisibility(INVISIBLE);
            }
        } else //TWO
        {
            // The paint here is still baseColor; step 1 shows all three dots, step 10 drops the
            // right one, and step 20 leaves only the left one.
            if (step == 1) {//三个圆圈全显示
                canvas.drawCircle(this.getWidth() / 2 - spacing, this.getHeight() / 2, radius,
                        paint);
                canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, radius, paint);
                canvas.drawCircle(this.getWidth() / 2 + spacing, this.getHeight() / 2, radius,
                        paint);
            } else if (step == 10) {//第一个消失圆圈
                canvas.drawCircle(this.getWidth() / 2 - spacing, this.getHeight() / 2, radius,
                        paint);
                canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, radius, paint);
            } else if (step == 20) {//第二个消失圆圈
                canvas.drawCircle(this.getWidth() / 2 - spacing, this.getHeight() / 2, radius,
                        paint);
            } else if (step == 30) {//第三个也消失圆圈
                // Nothing is drawn at step 30; hiding the view ends the cycle, and it stays hidden
                // until setVisibility is called again.
                setVisibility(INVISIBLE);
            }
        }
    }

    public void startAnimation() {
        // end() jumps a running animator to its final value before start() begins again from 1.
        if (animator.isRunning()) {
            animator.end();
        }
        animator.start();
    }
}
