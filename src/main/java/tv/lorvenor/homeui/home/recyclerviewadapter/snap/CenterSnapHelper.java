/*
 * Snaps a horizontal RecyclerView that uses a LinearLayoutManager. findSnapView picks the first
 * visible item if at least half of it shows, otherwise the next one, and
 * calculateDistanceToFinalSnap lines that item's start up with the padded start edge. A fling
 * moves by a count of items: the predicted fling distance divided by the average child width,
 * limited to how many items fit across the width. createSnapScroller builds a slower smooth
 * scroller that ends on the same start-aligned offset. A single horizontal OrientationHelper is
 * cached and shared by every calculation.
 */
package tv.lorvenor.homeui.home.recyclerviewadapter.snap;

import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.SnapHelper;
import android.util.DisplayMetrics;
import android.view.View;

public class CenterSnapHelper extends SnapHelper {

    private OrientationHelper orientationHelper;
    private RecyclerView recyclerView;

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
        // The view is stored before the superclass attaches, so createSnapScroller can use its
        // context and current layout manager.
        this.recyclerView = recyclerView;
        super.attachToRecyclerView(recyclerView);
    }

    /**
     * 获取滑动的距离,如需要X或者Y轴数值则提取出来即可
     */
    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        // out[1] stays 0, so there is never a vertical snap offset.
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            // For example, a decorated start of 30 with start padding 16 gives 14, so the list
            // scrolls 14 px to bring the item to the padded edge.
            out[0] = distanceFromStart(targetView, getOrientationHelper(layoutManager));
        } else {
            out[0] = 0;
        }
        return out;
    }

    private int distanceFromStart(View targetView, OrientationHelper helper) {
        return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
    }

    @Override
    @Nullable
    protected LinearSmoothScroller createSnapScroller(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return null;
        }
        return new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected void onTargetFound(View targetView, RecyclerView.State state, RecyclerView.SmoothScroller.Action action) {
                // The offset comes from the RecyclerView's current layout manager, not from the
                // one passed to createSnapScroller.
                int[] snapDistances = CenterSnapHelper.this.calculateDistanceToFinalSnap(
                        CenterSnapHelper.this.recyclerView.getLayoutManager(), targetView);
                final int dx = snapDistances[0];
                final int dy = snapDistances[1];
                // The duration comes from the longer axis; a zero time leaves the action
                // unchanged.
                final int time = calculateTimeForDeceleration(Math.max(Math.abs(dx), Math.abs(dy)));
                if (time > 0) {
                    action.update(dx, dy, time, mDecelerateInterpolator);
                }
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // This is 40 ms per inch of travel. At 320 dpi each pixel takes 0.125 ms, so 800
                // px needs 100 ms before deceleration is applied.
                return 40f / displayMetrics.densityDpi;
            }
        };
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return RecyclerView.NO_POSITION;
        }
        final int itemCount = layoutManager.getItemCount();
        if (itemCount == 0) {
            return RecyclerView.NO_POSITION;
        }

        // No snap view, for example when the last item is fully visible, means no fling target.
        final View currentView = findSnapView(layoutManager);
        if (currentView == null) {
            return RecyclerView.NO_POSITION;
        }

        final int currentPosition = layoutManager.getPosition(currentView);
        if (currentPosition == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }

        final RecyclerView.SmoothScroller.ScrollVectorProvider vectorProvider =
                (RecyclerView.SmoothScroller.ScrollVectorProvider) layoutManager;
        // The direction toward the last item tells whether positions grow leftward; a negative x
        // means the layout is reversed, so the jump is negated.
        final PointF vectorForEnd = vectorProvider.computeScrollVectorForPosition(itemCount - 1);
        if (vectorForEnd == null) {
            return RecyclerView.NO_POSITION;
        }

        // upper bound for how many items a fling may jump
        int vDeltaJump;
        // The cap is how many items of the current view's decorated width fit across the layout.
        // For example, 1080 / 300 gives 3.
        final int canScrollItemNumber = layoutManager.getWidth()
                / getOrientationHelper(layoutManager).getDecoratedMeasurement(currentView);
        if (layoutManager.canScrollHorizontally()) {
            vDeltaJump = computeScrollDistance(layoutManager,
                    getOrientationHelper(layoutManager),
                    velocityX, 0);

            // The jump is clamped to the range minus cap to plus cap; for example, a predicted 5
            // becomes 3.
            if (vDeltaJump > canScrollItemNumber) {
                vDeltaJump = canScrollItemNumber;
            }

            if (vDeltaJump < -canScrollItemNumber) {
                vDeltaJump = -canScrollItemNumber;
            }

            if (vectorForEnd.x < 0) {
                vDeltaJump = -vDeltaJump;
            }
        } else {
            vDeltaJump = 0;
        }

        // A zero jump returns NO_POSITION, so this fling starts no snap scroll.
        if (vDeltaJump == 0) {
            return RecyclerView.NO_POSITION;
        }

        // For example, current 5 plus a jump of 3 targets 8; the result is clamped to the range 0
        // to itemCount - 1.
        int targetPos = currentPosition + vDeltaJump;
        if (targetPos < 0) {
            targetPos = 0;
        }
        if (targetPos >= itemCount) {
            targetPos = itemCount - 1;
        }
        return targetPos;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        return findCenterChild(layoutManager, getOrientationHelper(layoutManager));
    }

    private View findCenterChild(RecyclerView.LayoutManager layoutManager,
                                 OrientationHelper helper) {
        if (layoutManager instanceof LinearLayoutManager) {
            int firstChild = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            if (firstChild == RecyclerView.NO_POSITION) {
                return null;
            }
            final View child = layoutManager.findViewByPosition(firstChild);
            // Once the last item is fully visible no snap view is returned, so the list can rest
            // at its end without being pulled back.
            if (((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition()
                    == layoutManager.getItemCount() - 1) {
                return null;
            }
            // The child is kept if at least half its width is still on screen. For example, with
            // width 300 and start -100, its end is 200, which is at least 150, so it is kept; with
            // start -200 the end is 100, so the next item is used.
            if (helper.getDecoratedEnd(child) >= helper.getDecoratedMeasurement(child) / 2 && helper.getDecoratedEnd(child) > 0) {
                return child;
            } else {
                // This can be null if the next position is not laid out.
                return layoutManager.findViewByPosition(firstChild + 1);
            }
        }
        // Other layout managers get no snap view.
        return null;
    }

    private int computeScrollDistance(RecyclerView.LayoutManager layoutManager,
                                      OrientationHelper helper, int velocityX, int velocityY) {

        // The superclass predicts the fling's end distance; only the x part is used.
        final int[] distances = calculateScrollDistance(velocityX, velocityY);
        float distancePerChild = computeAverageChildSize(layoutManager, helper);
        if (distancePerChild <= 0) {
            return 0;
        }
        int distance =
                distances[0];
        if (distance > 0) {
            // The quotient is truncated toward zero: 950 / 300 gives 3 and -950 / 300 gives -3.
            return (int) Math.floor(distance / distancePerChild);
        } else {
            return (int) Math.ceil(distance / distancePerChild);
        }
    }

    private float computeAverageChildSize(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            // A fallback of 1 px per item avoids division by zero, but it makes the fling jump
            // large before the cap applies.
            return 1F;
        }

        View minPosView = null;
        int minPos = Integer.MAX_VALUE;
        View maxPosView = null;
        int maxPos = Integer.MIN_VALUE;

        for (int index = 0; index < childCount; index++) {
            final View child = layoutManager.getChildAt(index);
            final int pos = layoutManager.getPosition(child);
            // Children with no adapter position are left out of the span.
            if (pos == RecyclerView.NO_POSITION) {
                continue;
            }
            if (pos < minPos) {
                minPos = pos;
                minPosView = child;
            }
            if (pos > maxPos) {
                maxPos = pos;
                maxPosView = child;
            }
        }
        if (minPosView == null || maxPosView == null) {
            return 1F;
        }
        // min and max cover reversed layouts, where the lowest position sits on the right. For
        // example, positions 4 to 7 spanning 0 to 1200 average 300 px each.
        int start = Math.min(helper.getDecoratedStart(minPosView), helper.getDecoratedStart(maxPosView));
        int end = Math.max(helper.getDecoratedEnd(minPosView), helper.getDecoratedEnd(maxPosView));
        int distance = end - start;
        if (distance == 0) {
            return 1F;
        }
        return 1F * distance / ((maxPos - minPos) + 1);
    }

    private OrientationHelper getOrientationHelper(RecyclerView.LayoutManager layoutManager) {
        if (orientationHelper == null) {
            // The helper is built for the first layout manager passed in and reused afterwards,
            // even if a different manager is passed later.
            orientationHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return orientationHelper;
    }


}
