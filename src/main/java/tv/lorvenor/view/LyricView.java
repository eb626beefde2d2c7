/*
 * Shows scrolling lyrics. LyricRenderer lays out and draws the lines, while this view owns
 * offsetY, the vertical canvas translation, and drives it from playback time, drags, flings and
 * animations. A runnable posted every 100 ms invalidates the view. A colour provider handed to the
 * renderer looks up the current line from the SyncAudioPlayer time and animates offsetY toward it,
 * except while the user is touching. A drag pauses the player; on release the view either flings
 * through a Scroller or snaps to the nearest line and seeks the player three seconds before it.
 * lineNumber selects single-line, clipped multi-line or full-list drawing.
 */
package tv.lorvenor.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import java.util.Locale;

import tv.lorvenor.lyric.LyricInfo;
import tv.lorvenor.lyric.LyricStyle;
import tv.lorvenor.lyric.LyricLine;
import tv.lorvenor.lyric.LyricRenderer;
import tv.lorvenor.main.R;

/**
 * 歌词控件，滚动显示歌词，支持滑动进度
 */

public class LyricView extends View implements Animator.AnimatorListener,
        ValueAnimator.AnimatorUpdateListener {

    private String TAG = "LyricView";

    /**
     * Holds fling state; computeScroll copies its current Y into offsetY on each frame.
     */
    private Scroller scroller;

    /**
     * 用于记录滑动时的速率
     */
    private VelocityTracker velocityTracker;

    /**
     * 惯性滑动的最大速率
     */
    private int maxFlingVelocity;

    /**
     * 你应该要滑动来触发歌词移动的最小速率
     */
    private int minFlingVelocity;

    /**
     * 触发滑动的最小距离
     */
    private int touchSlop = 0;

    /**
     * 空歌词布局的高度
     */
    private int layoutHeight;

    /**
     * 画时间线的画笔
     */
    private Paint linePaint;

    /**
     * 画时间文本的画笔
     */
    private TextPaint timePaint = new TextPaint();

    /**
     * 进度字体颜色
     */
    private int timeTextColor;

    /**
     * 歌词时间线整条的高
     */
    private float timelineHeight;

    /**
     * 时间轴颜色
     */
    private int timelineColor;

    /**
     * 画歌词的画笔
     */
    private TextPaint textPaint;

    /**
     * 控制行数,0为全显示
     */
    private int lineNumber;

    /**
     * Used in onDraw to centre the time text vertically on the timeline.
     */
    private Paint.FontMetrics fontMetrics;

    /**
     * 歌词管理类，用于管理歌词
     */
    private LyricRenderer lyricManager;

    /**
     * 歌词整体定位
     */
    private float offsetY;

    /**
     * 歌词顶部偏移
     */
    private int topOffset;

    /**
     * 手指按下时在屏幕上的位置
     *
     * @see android.view.MotionEvent#getY()
     */
    private float touchDownY;

    /**
     * 手指按下时的歌词位置，当歌词位置发生改变时的基准值
     */
    private float startOffset = 0.0F;

    /**
     * 正在惯性滑动
     */
    private boolean isFlinging = false;

    /**
     * 正在执行动画
     */
    private boolean isAnimating = false;

    /**
     * 歌词动画是否响应touch事件
     */
    private boolean respondTouch = true;

    /**
     * 动画时间，用来控制移动歌词到居中的过程时间
     */
    private long animDuration = 1000L;

    /**
     * 歌词每行可用显示宽度
     */
    private int lyricWidth;

    /**
     * 播放按钮drawable宽
     */
    private int drawableWidth;

    /**
     * 歌词文本大小
     */
    private int lrcTextSize = spToPx(30.0F);

    /**
     * 行距
     */
    private int dividerTextSize = spToPx(10.0F);

    /**
     * 歌词缩放文本大小
     */
    private int scaleTextSize = spToPx(8.0F);

    /**
     * 歌词的缩进，padding
     */
    private int paddingLayout = spToPx(20.0F);

    /**
     * 歌词原色，正常阅读用
     */
    private int originColor = 0xff000000;

    /**
     * 歌词变色，歌词开始唱过时的颜色
     */
    private int changeColor = 0xffff0000;

    /**
     * 歌词准备开始唱时要变的颜色
     */
    private int readyColor = 0xffff0000;

    /**
     * At most one of these runs at a time, because scrollToLine ends the previous one before
     * creating a new one.
     */
    private ValueAnimator scrollAnimator;

    /**
     * 控制线程中，定时的更新歌词
     */
    private boolean isPosting = false;

    /**
     * 当前歌词进度百分比[0,1]
     */
    private float progress;

    int count = 0;

    //图片
    private Drawable playDrawable;

    //时间轴宽
    private int timeWidth;

    /**
     * Shared with the renderer; onMeasure writes the measured view size and lyric width into it.
     */
    private LyricStyle lyricStyle;

    private boolean showTimeLine = true;

    /**
     * 录音是否已经停止
     */
    private boolean stopLyric = false;

    private OnTouchUpListener onTouchUpListener;

    private OnTouchDownListener onTouchDownListener;

    /**
     * touch状态，包括了手指点击和惯性移动
     */
    private boolean isTouching;

    /**
     * The time source for highlighting and seeking; when it is null the current time counts as 0
     * and release does not seek.
     */
    private SyncAudioPlayer syncAudioPlayer;

    private static final String EMPTY_LRC = "";

    /**
     * 录音暂停
     */
    private boolean recordPaused = false;

    private SyncTouchListener syncTouchListener;

    /**
     * When true, touch-down in onTouchEvent does not pause the player, and snapToCenter neither
     * seeks nor restarts it.
     */
    public void setRecordIsPause(boolean isPs) {
        recordPaused = isPs;
    }
    /**
     * When false, dispatchTouchEvent drops every event; onDraw itself sets this to false in
     * single-line and clipped modes.
     */
    public void setRespondTouch(boolean touch) {
        respondTouch = touch;
    }

    public void setStopLyric(boolean stopLyric) {
        this.stopLyric = stopLyric;
    }

    /**
     * The value handed to the renderer's drawLines on every draw; snapToCenter and
     * onAnimationUpdate also overwrite it.
     */
    public void setmProgress(float mProgress) {
        this.progress = mProgress;
    }

    /**
     * 上一次显示的行号
     */
    private int lastShowingLine = -1;

    /**
     * Passing null attrs takes the branch in initAttributes that reads only resource defaults and
     * sets no timeline stroke or colours.
     */
    public LyricView(Context context) {
        super(context, null);
        initAttributes(context, null);
    }

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public LyricRenderer getmLyricManager() {
        return lyricManager;
    }

    /**
     * The order matters: sizes and colours are read first, then the text paint and style are
     * built, then the renderer that uses them, and finally topOffset, which the renderer measures
     * from that style.
     */
    private void initAttributes(Context context, AttributeSet attrs) {

        if (attrs != null) {
            // 自定义属性
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Lyric);

            // 0 draws every line, 1 draws only the current line, and values above 1 clip the view
            // to that many rows.
            lineNumber = typedArray.getInt(R.styleable.Lyric_line_number, 0);

            lrcTextSize = typedArray.getDimensionPixelSize(
                    R.styleable.Lyric_text_size_lyric, lrcTextSize);
            dividerTextSize = typedArray.getDimensionPixelSize(
                    R.styleable.Lyric_text_size_divider_lyric, dividerTextSize);
            scaleTextSize = typedArray.getDimensionPixelSize(
                    R.styleable.Lyric_text_size_scale, scaleTextSize);
            paddingLayout = typedArray.getDimensionPixelSize(
                    R.styleable.Lyric_text_padding_layout, paddingLayout);
            originColor = typedArray
                    .getColor(R.styleable.Lyric_text_origin_color, originColor);
            changeColor = typedArray
                    .getColor(R.styleable.Lyric_text_change_color, changeColor);
            readyColor = typedArray
                    .getColor(R.styleable.Lyric_text_ready_color, readyColor);
            progress = typedArray.getFloat(R.styleable.Lyric_progress,
                    0.0F);
            playDrawable = typedArray.getDrawable(R.styleable.Lyric_lrcPlayDrawable);
            if (playDrawable == null) {
                playDrawable = getResources().getDrawable(R.drawable.record_lrc_play);
            }
            // This size is applied only to timePaint, after the TypedArray is recycled.
            float textSize = typedArray.getDimension(R.styleable.Lyric_lrcTimeTextSize
                    , getResources().getDimension(R.dimen.lrc_time_text_size));
            timelineHeight = typedArray.getDimension(R.styleable.Lyric_lrcTimelineHeight,
                    getResources().getDimension(R.dimen.lrc_timeline_height));
            timelineColor = typedArray.getColor(R.styleable.Lyric_lrcTimelineColor,
                    getResources().getColor(R.color.lrc_timeline_color));
            // The time strip and icon widths always come from dimension resources, never from
            // attributes.
            timeWidth = (int) getResources().getDimension(R.dimen.lrc_time_width);
            drawableWidth = (int) getResources().getDimension(R.dimen.lrc_drawable_width);
            timeTextColor = typedArray.getColor(R.styleable.Lyric_lrcTimeTextColor,
                    getResources().getColor(R.color.lrc_time_text_color));
            showTimeLine = typedArray.getBoolean(R.styleable.Lyric_isShowTimeLineLoad, showTimeLine);
            typedArray.recycle();
            //时间文本画笔
            timePaint.setAntiAlias(true);
            timePaint.setTextSize(textSize);
            timePaint.setTextAlign(Paint.Align.CENTER);
            timePaint.setStrokeWidth(timelineHeight);//线
            timePaint.setStrokeCap(Paint.Cap.ROUND);//线
            // Read after setTextSize, because the metrics depend on the text size.
            fontMetrics = timePaint.getFontMetrics();
        } else {
            playDrawable = getResources().getDrawable(R.drawable.record_lrc_play);
            timeWidth = (int) getResources().getDimension(R.dimen.lrc_time_width);
            drawableWidth = (int) getResources().getDimension(R.dimen.lrc_drawable_width);
            timePaint.setAntiAlias(true);
            timePaint.setTextSize(getResources().getDimension(R.dimen.lrc_time_text_size));
            timePaint.setTextAlign(Paint.Align.CENTER);
            fontMetrics = timePaint.getFontMetrics();
        }

        /**
         * 字体
         */
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(lrcTextSize);

        lyricStyle = new LyricStyle();
        lyricStyle.setOriginColor(originColor);
        lyricStyle.setChangeColor(changeColor);
        lyricStyle.setReadyColor(readyColor);
        lyricStyle.setTextSize(lrcTextSize);
        lyricManager = new LyricRenderer(lyricStyle);
        /** 关联歌词控件 */
        lyricManager.setLyricView(this);

        /** 歌词设置 */
        lyricManager.setLineGap((float) dividerTextSize);
        lyricManager.setExtraTextSize(scaleTextSize);
        // When invoked, this provider reports the line to highlight and, as a side effect, scrolls
        // to it.
        lyricManager.setColorProvider(new LyricRenderer.ColorProvider() {
            @Override
            public int getCurrentLineIndex() {


                // Returning -1 while a finger is down or the lyric is stopped also skips
                // scrollToLine, so automatic scrolling does not fight a drag.
                if (isTouching || stopLyric) {
                    return -1;
                }

                // Without a player, the time counts as 0. Calling getCurrentLineIndex has a side
                // effect: it scrolls the view to the current line.
                long currentProgress;
                if (syncAudioPlayer != null) {
                    currentProgress = syncAudioPlayer.getCurrentTime();
                } else {
                    currentProgress = 0;
                }
                /** 查找当前歌词的的行 */
                int curLine = getmLyricManager().findLineIndex(currentProgress);
                // scrollToLine ignores negative indexes, so a -1 from findLineIndex leaves offsetY
                // unchanged; otherwise each call restarts the animation over animDuration.
                scrollToLine(curLine, animDuration);

                return curLine;
            }
        });

        /**
         * 滑动相关
         */
        scroller = new Scroller(getContext());

        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // These are device-scaled values; the two velocity limits decide in onTouchEvent whether a
        // release flings.
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();


        // Depends on the renderer built above, so it cannot move before the renderer is created.
        topOffset = this.getmLyricManager().measureLineHeightDelta();
        //画线
        linePaint = new Paint();
        linePaint.setColor(timelineColor);
        linePaint.setStrokeWidth(spToPx(1.0F));
        // This second setColor wins, so the timeline is drawn in readyColor at alpha 51 of 255,
        // about 20 % opacity.
        linePaint.setColor(readyColor);
        linePaint.setAlpha(51);

        /**
         *  获取没歌词的时候的layout的高度
         */
        layoutHeight = new StaticLayout(EMPTY_LRC, textPaint,
                lyricStyle.getViewWidth(), Layout.Alignment.ALIGN_CENTER, 1F, 0, false).getHeight();

    }

    /**
     * 歌词拖动
     * <p/>
     * 通过view整体移动canvas实现平滑移动，
     * 使用{@link Scroller}实现惯性滑动
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Tracked before the early return below, so velocity also accumulates during flings and
        // animations.
        trackVelocity(event);

        final float y = event.getY();
        // The event is still consumed, so the parent does not receive it either.
        if (isFlinging || isAnimating) {
            /**
             * 如果正在惯性滑动或者执行动画，不处理触屏事件
             */
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (syncTouchListener != null) {
                    syncTouchListener.onSyncTouch();
                }
                getmLyricManager().setSeeking(true);
                isTouching = true;
                touchDownY = y;
                // Captures the resting offset so that each move adds only the finger's travel
                // since touch-down.
                startOffset = offsetY;
                // Playback stays running when recording is paused.
                if (syncAudioPlayer != null && !recordPaused) {
                    /* 停歇播放 */
                    syncAudioPlayer.pause();
                }
                if (onTouchDownListener != null) {
                    onTouchDownListener.onTouchDown();
                }
                invalidate();

                break;
            case MotionEvent.ACTION_MOVE:

                // The new offset is startOffset plus the finger's travel; for example, startOffset
                // -200 and a 50 px drag down give -150.
                offsetY = y - touchDownY;
                offsetY += startOffset;
                offsetY = Math.min(offsetY, getmLyricManager().getLineOffset(0));
                offsetY = Math.max(offsetY, getmLyricManager().getLineOffset(getmLyricManager().getLines().size() - 1));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                getmLyricManager().setSeeking(false);
                isTouching = false;
                startOffset = offsetY;

                final VelocityTracker velocityTracker = this.velocityTracker;
                // Velocity is measured in pixels per second and capped at maxFlingVelocity.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int yVelocity = (int) velocityTracker.getYVelocity();
                if (Math.abs(yVelocity) > minFlingVelocity) {
                    /** 滑动速度超过最小速度有效 */
                    fling(yVelocity);
                } else {
                    /** 否则平滑滚动回中心 */
                    snapToCenter();
                }
                // The tracker is released here, and trackVelocity obtains a new one on the next
                // event.
                recycleTracker();
                invalidate();
                break;
        }


        // Returning true keeps ACTION_MOVE and ACTION_UP coming for this gesture.
        return true;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // This runs before onTouchEvent, so when touch is off the view receives nothing.
        if (!respondTouch) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            isTouching = true;
            getmLyricManager().setSeeking(true);

            // Stops any fling at its current position; unlike onTouchEvent, this pauses the player
            // even when recording is paused.
            scroller.forceFinished(true);
            if (syncAudioPlayer != null) {
                /* 停歇播放 */
                syncAudioPlayer.pause();
            }
            invalidate();

        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            isTouching = false;
            getmLyricManager().setSeeking(false);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 平滑到离当前viewY位置最近的歌词中心
     */
    public void snapToCenter() {
        isAnimating = false;
        // With no lines, the method returns before seeking or notifying the touch-up listener.
        if (lyricManager.getLines().size() == 0) {
            return;
        }
        /**
         * 跳转时间提前3秒
         */
        double modifyTo = lyricManager.getLines().get(getCenterLine()).getSentence().getStart();
        // The seek lands three seconds before the centre line's start, clamped at 0; a start of
        // 45000 seeks to 42000, and a start of 2000 seeks to 0.
        modifyTo -= 3000;
        if (modifyTo < 0) {
            modifyTo = 0;
        }
        // Seeking happens only with a player, while recording is not paused and no finger is down.
        if (syncAudioPlayer != null && !recordPaused && !isTouching) {
            syncAudioPlayer.seekTo((long) modifyTo);
            syncAudioPlayer.play();
            long currentTime = syncAudioPlayer.getCurrentTime();
            double endTime = lyricManager.getLyricData().getEndTime();
            // progress is the current time divided by the lyric end time; for example, 42000 /
            // 180000 gives about 0.233, and an end time of 0 yields Infinity or NaN rather than an
            // exception.
            progress = Float.parseFloat(String.valueOf(currentTime)) / Float.parseFloat(String.valueOf(endTime));
        }
        if (onTouchUpListener != null) {
            onTouchUpListener.onTouchUp();
        }
        // The centre line's offset becomes the resting offset.
        startOffset = lyricManager.getLines().get(getCenterLine()).getSentence().getOffset();
        // Builds a 200 ms linear move from the current offset to the centre line's offset.
        ValueAnimator locationAnimator = ValueAnimator.ofFloat(offsetY, startOffset).setDuration(200);
        locationAnimator.setInterpolator(new LinearInterpolator());
        locationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offsetY = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        locationAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // Sets the view directly at the resting offset.
        offsetY = startOffset;
        isAnimating = false;
    }

    /**
     * 处理惯性滚动
     *
     * @param yVelocity Y轴速度
     */
    public void fling(int yVelocity) {
        scroller.fling(0, // startX
                (int) offsetY, // startY
                0, // velocityX
                yVelocity, // velocityY
                0, 0, // X的最小值和最大值
                (int) getmLyricManager().getLineOffset(getmLyricManager().getLines().size() - 1),
                (int) getmLyricManager().getLineOffset(0));

        awakenScrollBars(scroller.getDuration());
    }

    private void trackVelocity(MotionEvent event) {
        // Obtained lazily, because recycleTracker clears it after each gesture.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    private void recycleTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public void computeScroll() {
        // Called by the framework while drawing; each invalidate triggers another call, so offsetY
        // follows the Scroller frame by frame until it stops.
        if (scroller.computeScrollOffset()) {
            /**
             * 滑动到的位置
             */
            offsetY = scroller.getCurrY();

            invalidate();
            isFlinging = true;
            getmLyricManager().setSeeking(true);

        } else if (isFlinging) {
            // Runs once, when a fling ends; seeking is left on if a finger is already down again.
            snapToCenter();
            isFlinging = false;
            if (!isTouching) {
                getmLyricManager().setSeeking(false);
            }
        }
    }

    public void setOnTouchActionUpListener(OnTouchUpListener onTouchActionUpListener) {
        this.onTouchUpListener = onTouchActionUpListener;
    }

    /**
     * 设置手动回到歌词touchdown事件
     */
    public void setOnTouchActionDownListener(OnTouchDownListener onTouchActionDownListener) {
        this.onTouchDownListener = onTouchActionDownListener;
    }

    public interface OnTouchDownListener {
        void onTouchDown();
    }

    public interface OnTouchUpListener {
        void onTouchUp();
    }

    /**
     * 停止歌词更新
     */
    public void stopUpdate() {
        // Does nothing when no update is scheduled.
        if (!isPosting) {
            return;
        }
        removeCallbacks(updateTask);
        isPosting = false;
    }


    /**
     * 开始定时刷新歌词
     */
    public void startUpdate() {
        if (isPosting) {
            return;
        }
        // Without lines nothing is posted, so this must be called after setLyricSource to have any
        // effect.
        if (lyricManager.getLines() == null || lyricManager.getLines().isEmpty()) {
            return;
        }
        post(updateTask);
        isPosting = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pending task on detach and clears the flag, so a later startUpdate can post
        // again.
        removeCallbacks(updateTask);
        isPosting = false;
    }

    /**
     * 接收歌词数据
     */
    public void setLyricSource(LyricInfo lyricInfo) {
        // The lines are laid out with the current paint and padding; onMeasure lays them out again
        // once the view size is known.
        lyricManager.setLyricData(lyricInfo);
        lyricManager.layoutLines(textPaint, paddingLayout);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        /**
         * 歌词每行可用显示宽度需要刨去左右padding
         */
        lyricWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        lyricStyle.setLyricWidth(lyricWidth);
        lyricStyle.setViewHeight(getMeasuredHeight());
        lyricStyle.setViewWidth(getMeasuredWidth());

        lyricManager.layoutLines(textPaint, paddingLayout);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Single-line mode draws only the line for the current time, vertically centred, and skips
        // the timeline and scrolling.
        if (lineNumber == 1) {
            int currentShowingLine = getCurShowingLine();
            if (currentShowingLine >= 0) {
                lastShowingLine = currentShowingLine;
                drawCurrentLine(canvas, currentShowingLine);
            }
        } else {

            float baseOffsetY;
            // Each draw gives the centre line a new provider that reports the current centre line
            // index.
            if (getmLyricManager().getLines().size() > 0 && getmLyricManager().getLines().get(0).getLayout() != null) {
                int centerLine = getCenterLine();
                getmLyricManager().getLines().get(centerLine).setCurrentLineProvider(
                        new LyricLine.CurrentLineProvider() {

                            @Override
                            public float getCurrentLine() {
                                return getCenterLine();
                            }
                        });
            }


            // baseOffsetY is the vertical middle of the centre row: half the row's layout height
            // plus topOffset, for example 120 / 2 + 30 = 90; layoutHeight is the fallback.
            if (getmLyricManager().getLines().size() > 0) {
                StaticLayout layout = getmLyricManager().getLines().get(getCenterLine())
                        .getLayout();
                if (layout != null) {
                    baseOffsetY = layout.getHeight() / 2.0f + topOffset;
                } else {
                    baseOffsetY = layoutHeight / 2.0f + topOffset;
                }
            } else {
                baseOffsetY = layoutHeight / 2.0f + topOffset;
            }

            /** 正在拖动显示时间等 */
            if (showTimeLine && isTouching) {
                // While dragging, a play icon, a line and the centre line's start time are drawn
                // at baseOffsetY to show where release will seek.
                if (lyricManager.getLines().size() > 0) {
                    long time = lyricManager.getLines().get(getCenterLine()).getSentence().getStart();

                    // Centres the icon in the left strip; for example, a timeWidth of 100 and a
                    // drawableWidth of 40 put it at x 30 to 70, centred vertically on baseOffsetY.
                    int width = (timeWidth - drawableWidth) / 2;
                    int height = (int) baseOffsetY - drawableWidth / 2;
                    playDrawable.setBounds(width,
                            height,
                            drawableWidth + width,
                            drawableWidth + height);
                    playDrawable.draw(canvas);//画播放图标

                    //画中间的时间线
                    canvas.drawLine(timeWidth, baseOffsetY, getWidth() - timeWidth, baseOffsetY, linePaint);

                    //歌词时间.该时间用于开始跳转
                    timePaint.setColor(readyColor);
                    timePaint.setFakeBoldText(true);
                    // With centre alignment, x is the middle of the right strip, and subtracting
                    // (descent + ascent) / 2 moves the baseline so the text is vertically centred
                    // on the line.
                    canvas.drawText(formatTime(time), getWidth() - timeWidth / 2, baseOffsetY - (fontMetrics.descent + fontMetrics.ascent) / 2, timePaint);
                }
            }

            // The clip and translate below are undone by the restore after drawing.
            canvas.save();

            // Here lineNumber is above 1; the clip height is lineNumber rows plus the gaps, for
            // example 3 × 80 + 2 × 20 = 280 px.
            if (lineNumber > 0 && getmLyricManager().getLines() != null && !getmLyricManager().getLines().isEmpty()) {
                if (getmLyricManager().getLines().get(getCenterLine()).getLayout() != null) {
                    int gap = dividerTextSize;
                    int itemHeight = getmLyricManager().getLines().get(getCenterLine()).getLayout().getHeight();
                    canvas.clipRect(0, 0, getWidth(), itemHeight * lineNumber + gap * (lineNumber - 1));
                }

                canvas.translate(0, offsetY + topOffset);
                respondTouch = false;
                // A duration of 0 makes each later scrollToLine jump rather than glide.
                animDuration = 0;
            } else if (lineNumber == 0) {
                // Full-list mode shifts by only half of topOffset.
                canvas.translate(0, offsetY + topOffset / 2);
            }

            tailLine = getTailLine();
            /** 歌词对象在LyricManager中绘制 */
            lyricManager.drawLines(canvas, textPaint, progress, tailLine);

            canvas.restore();
        }
    }

    //单行模式下绘制当前行
    private void drawCurrentLine(Canvas canvas, int currentShowingLine) {
        // Drawing in single-line mode also turns off touch handling.
        respondTouch = false;
        StaticLayout layout = getmLyricManager().getLines().get(currentShowingLine).getLayout();
        if (layout == null) {
            return;
        }
        int layoutHeight = layout.getHeight();
        // Centres the layout vertically; a view height of 200 and a layout height of 80 give a top
        // of 60, and paddingLayout indents it from the left.
        int bottomOffset = (getHeight() - layoutHeight) / 2;
        textPaint.setColor(getmLyricManager().getSettings()
                .getReadyColor());
        canvas.save();
        canvas.translate(paddingLayout, bottomOffset);
        getmLyricManager().getLines().get(currentShowingLine).getLayout().draw(canvas);
        canvas.restore();
    }

    public static String formatTime(long time) {
        // Converts milliseconds to mm:ss; 125000 gives "02:05", and minutes do not wrap, so
        // 3725000 gives "62:05".
        int minute = (int) (time / (1000 * 60));
        int second = (int) ((time / 1000) % 60);
        return String.format(Locale.getDefault(), "%02d", minute) + ":" + String.format(Locale.getDefault(), "%02d", second);
    }

    private int tailLine;

    public int getCenterLine() {
        // A linear scan for the line whose offset is closest to offsetY; the strict comparison
        // keeps the earlier line on ties. For example, offsetY -250 against offsets 0, -200 and
        // -400 gives distances 250, 50 and 150, so the result is 1. An empty list returns 0, so
        // callers check the size first.
        float minValue = Float.MAX_VALUE;
        int center = 0;
        for (int i = 0; i < lyricManager.getLines().size(); i++) {
            if (Math.abs(offsetY - lyricManager.getLineOffset(i)) < minValue) {
                minValue = Math.abs(offsetY - lyricManager.getLineOffset(i));
                center = i;
            }
        }
        return center;
    }

    public int getTailLine() {
        // Finds the line whose offset is nearest to offsetY - getHeight(). It returns -1 when that
        // value is below the last line's offset, or when the list is empty.
        int size = lyricManager.getLines().size();
        float minValue = Float.MAX_VALUE;
        int center = -1;
        for (int i = 0; i < size; i++) {
            // This test does not depend on i, so it decides the result on the first pass.
            if (offsetY - getHeight() < lyricManager.getLineOffset(size - 1)) {
                center = -1;
                break;
            } else if (Math.abs(offsetY - getHeight() - lyricManager.getLineOffset(i)) < minValue) {
                minValue = Math.abs(offsetY - getHeight() - lyricManager.getLineOffset(i));
                center = i;
            }
        }
        return center;
    }

    /**
     * 通过属性动画平滑移动到指定位置
     *
     * @param position 指定的歌词行位置
     * @param duration 动画时间，毫秒
     */
    public void scrollToLine(int position, long duration) {
        // A negative index, such as the provider's -1, leaves the view where it is.
        if (position < 0) {
            return;
        }

        final float finalOffsetY = lyricManager.getLineOffset(position);
        if (scrollAnimator != null && scrollAnimator.isRunning()) {
            // end() moves the old animation to its final value, and its end listener stores that
            // in offsetY, so the new animation starts from the old target.
            scrollAnimator.end();
        }
        scrollAnimator = ValueAnimator.ofFloat(offsetY, finalOffsetY);
        scrollAnimator.setDuration(duration);
        scrollAnimator.setInterpolator(new LinearInterpolator());
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                offsetY = (Float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        scrollAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Sets the exact target at the end, whatever the last animated frame produced.
                offsetY = finalOffsetY;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        scrollAnimator.start();
    }

    /**
     * Times use the same units as sentence start times, which snapToCenter handles as
     * milliseconds.
     */
    public interface SyncAudioPlayer {

        /**
         * 同步的时间同源
         *
         * @return 当前播放时间同步进度
         */
        long getCurrentTime();

        void seekTo(long modifyTo);

        void play();

        void pause();
    }

    public void setSycAudioPlayer(SyncAudioPlayer syncAudioPlayer) {
        // The renderer receives the same player as its time source.
        this.syncAudioPlayer = syncAudioPlayer;
        lyricManager.setTimeSource(syncAudioPlayer);
    }

    public void setSyncTouchEvent(SyncTouchListener syncTouchListener) {
        this.syncTouchListener = syncTouchListener;
    }

    public interface SyncTouchListener {
        void onSyncTouch();
    }

    /**
     * 定时刷新歌词的任务
     */
    private Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            // The task reposts itself every 100 ms while isPosting is true, so clearing the flag
            // ends the loop at its next run. postInvalidate means a redraw can be requested from
            // any thread.
            if (isPosting) {

                if (lineNumber == 1) {
                    // In single-line mode, a redraw is requested only when the line for the
                    // current time differs from the one last drawn.
                    if (lastShowingLine != getCurShowingLine()) {
                        postInvalidate();
                    }
                } else {
                    postInvalidate();
                }
                postDelayed(updateTask, 100);
            }
        }
    };

    private int spToPx(float sp) {
        // Rounds down, so with a scale of 3, 30 sp becomes 90 px. Field initializers can call this
        // because they run after the super constructor, once resources are available.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // When this view is registered on a float animator, each frame sets progress from the
        // animated value and redraws both this view and its parent, which must be a View.
        progress = (float) animation.getAnimatedValue();
        invalidate();
        ((View) getParent()).invalidate();
    }

    private int getCurShowingLine() {
        int currentShowingLine = -1;
        if (syncAudioPlayer != null && !getmLyricManager().getLines().isEmpty()) {
            long currentProgress = syncAudioPlayer.getCurrentTime();
            currentShowingLine = getmLyricManager().findLineIndex(currentProgress);
        }
        if (currentShowingLine == -1 && !getmLyricManager().getLines().isEmpty()) {
            currentShowingLine = 0;
        }
        return currentShowingLine;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // These animator callbacks set the posting flag but never post or remove updateTask
        // themselves.
        isPosting = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        isPosting = false;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        isPosting = false;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        isPosting = true;
    }
}
