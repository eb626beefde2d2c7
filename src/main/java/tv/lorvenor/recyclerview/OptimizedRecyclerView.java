/*
 * Holds back a RecyclerView's claim on a touch gesture until the pointer has clearly moved along
 * an axis that can scroll. Down and pointer-down events record the active pointer and its rounded
 * start position. Pointer-up hands tracking to another finger when the active one lifts, and each
 * of these events still reaches the base interception. While not yet dragging, a move goes to the
 * base class only once its distance from the start exceeds touchSlop on an axis the layout manager
 * can scroll. After dragging begins, every move of the tracked pointer goes through.
 */
package tv.lorvenor.recyclerview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Optimized RecyclerView
 */
public class OptimizedRecyclerView extends RecyclerView {

    /**
     * Pixel distance a pointer must travel from its start before a move may reach the base
     * interception; set in the constructor and changed by setScrollingTouchSlop.
     */
    private int touchSlop;

    /**
     * Id of the pointer whose movement is measured, -1 until the first down event.
     */
    private int activePointerId = -1;
    /**
     * Rounded position where the active pointer went down, used as the origin for the slop test.
     */
    private int initialTouchX;
    private int initialTouchY;


    public OptimizedRecyclerView(Context context) {
        this(context, null);
    }

    public OptimizedRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OptimizedRecyclerView(Context context,
                                 @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        touchSlop = vc.getScaledTouchSlop();
    }

    @Override
    public void setScrollingTouchSlop(int slopConstant) {
        super.setScrollingTouchSlop(slopConstant);
        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        // Only the two known constants change the local slop; any other value leaves touchSlop
        // unchanged, though the base class still receives it.
        switch (slopConstant) {
            case TOUCH_SLOP_DEFAULT:
                touchSlop = vc.getScaledTouchSlop();
                break;
            case TOUCH_SLOP_PAGING:
                touchSlop = vc.getScaledPagingTouchSlop();
                break;
            default:
                break;
        }
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        final int action = e.getActionMasked();
        final int actionIndex = e.getActionIndex();
        boolean result = false;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = e.getPointerId(0);
                // Adding 0.5 before the int cast rounds non-negative coordinates to the nearest
                // pixel, e.g. 10.6 becomes (int) 11.1, which is 11.
                initialTouchX = (int) (e.getX() + 0.5f);
                initialTouchY = (int) (e.getY() + 0.5f);
                result = super.onInterceptTouchEvent(e);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // The new finger becomes the active pointer and its position becomes the new
                // origin.
                activePointerId = e.getPointerId(actionIndex);
                initialTouchX = (int) (e.getX(actionIndex) + 0.5f);
                initialTouchY = (int) (e.getY(actionIndex) + 0.5f);
                result = super.onInterceptTouchEvent(e);
                break;

            case MotionEvent.ACTION_MOVE: {
                final int pointerIndex =
                        e.findPointerIndex(activePointerId);
                // The tracked pointer is not in this event, so the move is not intercepted and the
                // base class never sees it.
                if (pointerIndex < 0) {
                    return false;
                }

                final int x = (int) (e.getX(pointerIndex) + 0.5f);
                final int y = (int) (e.getY(pointerIndex) + 0.5f);
                if (getScrollState() != SCROLL_STATE_DRAGGING) {
                    final int dx = x - initialTouchX;
                    final int dy = y - initialTouchY;
                    boolean startScroll = false;
                    boolean canScrollHorizontally = getLayoutManager().canScrollHorizontally();
                    boolean canScrollVertically = getLayoutManager().canScrollVertically();
                    // A horizontal start needs dx beyond the slop and either horizontal dominance
                    // or a layout that also scrolls vertically; e.g. with slop 8, dx 12 and dy 20,
                    // this test passes only when vertical scrolling is possible.
                    if (canScrollHorizontally && Math.abs(dx) > touchSlop && (Math.abs(dx) >= Math.abs(dy)
                            || canScrollVertically)) {
                        startScroll = true;
                    }
                    if (canScrollVertically && Math.abs(dy) > touchSlop && (Math.abs(dy) >= Math.abs(dx)
                            || canScrollHorizontally)) {
                        startScroll = true;
                    }
                    if (startScroll) {
                        // Below the slop, result stays false, so the gesture stays with the
                        // children.
                        result = super.onInterceptTouchEvent(e);
                    }
                } else {
                    result = super.onInterceptTouchEvent(e);
                }
            }
            break;

            case MotionEvent.ACTION_POINTER_UP:
                if (e.getPointerId(actionIndex) == activePointerId) {
                    // When the active pointer lifts, tracking moves to index 0, or to index 1 if
                    // index 0 is the one lifting, and the origin resets to that pointer.
                    final int newIndex = actionIndex == 0 ? 1 : 0;
                    activePointerId = e.getPointerId(newIndex);
                    initialTouchX = (int) (e.getX(newIndex) + 0.5f);
                    initialTouchY = (int) (e.getY(newIndex) + 0.5f);
                }
                result = super.onInterceptTouchEvent(e);
                break;

            default:
                // Up, cancel and all other actions go straight to the base class.
                result = super.onInterceptTouchEvent(e);
                break;
        }
        return result;
    }

}
