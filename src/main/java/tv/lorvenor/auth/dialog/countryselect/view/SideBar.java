/*
 * A vertical A to Z index strip. It measures itself as one letter wide and tall enough for every
 * letter plus margin, then splits its real height evenly into rows and draws each letter centred
 * in its row. On touch it maps the finger's Y position to a row and reports each newly entered
 * letter to the listener and the optional preview TextView. The touch path and onDraw share
 * currentIndex, which is how the touched letter gets highlighted until the finger lifts.
 */
package tv.lorvenor.auth.dialog.countryselect.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import tv.athena.util.DimensUtils;

/**
 * 提供sidebar支持
 */
public class SideBar extends View {

    /**
     * LETTERS is public, static and non-final; measuring, drawing and touch mapping all use its
     * length, so the number of rows follows whatever array it holds.
     */
    public static String[] LETTERS = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    /**
     * Half-transparent white for unselected letters; the selected letter is drawn opaque white and
     * bold.
     */
    private static final int textColor = Color.argb(127, 255, 255, 255);

    private static final int defaultMargin = DimensUtils.dp2px(5.0F);
    private static final int defaultTextSize = DimensUtils.dp2px(11.0F);

    private Paint paint;
    private TextView textView;

    private int letterHeight;
    private int baselineY;
    private int letterX;
    private OnLetterSelectedListener listener;
    /**
     * -1 means no letter is selected; an index in range highlights that row in onDraw.
     */
    private int currentIndex = -1;
    private int itemMargin = 0;

    public SideBar(Context context) {
        super(context);

        initPaint();
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaint();
    }


    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initPaint();
    }


    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(textColor);
        paint.setTextSize(defaultTextSize);
        paint.setAntiAlias(true);
        //Paint.Align.CENTER居中显示
        paint.setTextAlign(Paint.Align.CENTER);
        itemMargin = defaultMargin;
    }

    /**
     * isAttachedToWindow needs API 19, hence the annotation; when detached, the new margin is used
     * at the next measure.
     */
    @TargetApi(19)
    public void setItemMargin(int margin) {
        itemMargin = margin;
        if (isAttachedToWindow()) {
            requestLayout();
        }
    }

    @TargetApi(19)
    public void setTextSize(int size) {
        paint.setTextSize(size);
        if (isAttachedToWindow()) {
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getRequestWidth(), getRequestHeight());
    }


    public int getRequestHeight() {
        // Example: font height 15 px, margin 7 px and no padding give 26 × 22 = 572 px.
        return LETTERS.length * (getFontHeight() + itemMargin) + getPaddingBottom() + getPaddingTop();
    }

    public int getFontHeight() {
        // ascent is negative, so descent minus ascent is the full line height.
        return (int) (paint.getFontMetrics().descent - paint.getFontMetrics().ascent);
    }

    public int getRequestWidth() {
        // The width is the measured width of "W" plus horizontal padding; every letter is centred
        // within it.
        return (int) (getPaddingLeft() + getPaddingRight() + paint.measureText("W"));
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Rows are sized from the actual height h, not the requested one, and integer division
        // drops the remainder; h = 572 gives 22 px rows.
        letterHeight = h / LETTERS.length;
        int fontHeight = getFontHeight();
        // With 22 px rows and a 15 px font, the baseline is 22 − 3 = 19 px below each row's top.
        baselineY = letterHeight - (letterHeight - fontHeight) / 2;
        // The horizontal centre of the content area, which matches the paint's CENTER alignment.
        letterX = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //draw the letter
        for (int i = 0; i < LETTERS.length; i++) {
            // The paint is shared across rows, so colour and bold are reset for every letter;
            // otherwise the highlight style would carry into the following rows.
            if (i == currentIndex) {
                paint.setColor(Color.WHITE);
                paint.setFakeBoldText(true);
            } else {
                paint.setColor(textColor);
                paint.setFakeBoldText(false);
            }
            float letterY = letterHeight * i + baselineY;
            canvas.drawText(LETTERS[i], letterX, letterY, paint);
        }
        Log.i("xxd","SideBar ondraw");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float eventY = event.getY();
        final int lastIndex = currentIndex;

        final OnLetterSelectedListener letterListener = listener;
        // The row comes from the touch's fraction of the full height; height 572 and y 100 give
        // 100 / 572 × 26 = 4.5, truncated to 4 ("E"). A Y below the bottom gives 26 or more and is
        // ignored by the range check.
        int letterIndex = (int) (eventY / getHeight() * LETTERS.length);

        // every action except ACTION_UP and ACTION_CANCEL selects the letter under the touch point
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
            // A move within the same row fires nothing, so the listener hears each letter once per
            // entry.
            if (lastIndex != letterIndex) {
                if (letterIndex >= 0 && letterIndex < LETTERS.length) {
                    if (letterListener != null) {
                        letterListener.onLetterSelected(LETTERS[letterIndex]);
                    }

                    if (textView != null) {
                        textView.setText(LETTERS[letterIndex]);
                        textView.setVisibility(View.VISIBLE);
                    }

                    currentIndex = letterIndex;
                    invalidate();
                }
            }
        } else {
            // Lifting or cancelling clears the highlight and hides the preview.
            currentIndex = -1;
            invalidate();
            if (textView != null) {
                textView.setVisibility(View.INVISIBLE);
            }
        }

        // Returning true for every event keeps the whole gesture, including moves, coming to this
        // view.
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnLetterSelectedListener listener) {
        this.listener = listener;
    }


    public interface OnLetterSelectedListener {
        void onLetterSelected(String s);
    }
}
