package tv.lorvenor.homeui.home.recyclerviewadapter.snap;

import android.graphics.PointF;
import android.support.annotation.af;
import android.support.annotation.ag;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ad;
import android.support.v7.widget.ah;
import android.support.v7.widget.ar;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Picks a target child through findCenterChild and caps how many items a fling may jump.
 */
public class CenterSnapHelper extends ar {

    private ah orientationHelper;
    private RecyclerView recyclerView;

    @Override
    public void a(@ag RecyclerView recyclerView) throws IllegalStateException {
        // Stored before the super call because b() reads its context when it builds a scroller.
        this.recyclerView = recyclerView;
        super.a(recyclerView);
    }

    /**
     * 获取滑动的距离,如需要X或者Y轴数值则提取出来即可
     */
    @Override
    public int[] a(@af RecyclerView.i layoutManager, @af View targetView) {
        int[] out = new int[2];
        // A distance is computed only when e() is true. out[1] is never set, so the second slot is
        // always 0.
        if (layoutManager.e()) {
            out[0] = distanceFromStart(targetView, getOrientationHelper(layoutManager));
        } else {
            out[0] = 0;
        }
        return out;
    }

    private int distanceFromStart(View targetView, ah helper) {
        return helper.a(targetView) - helper.c();
    }

    @Override
    @ag
    protected ad b(RecyclerView.i layoutManager) {
        if (!(layoutManager instanceof RecyclerView.t.b)) {
            return null;
        }
        return new ad(recyclerView.getContext()) {
            @Override
            protected void a(View targetView, RecyclerView.u state, RecyclerView.t.a action) {
                int[] snapDistances = CenterSnapHelper.this.a(
                        CenterSnapHelper.this.recyclerView.getLayoutManager(), targetView);
                final int dx = snapDistances[0];
                final int dy = snapDistances[1];
                // The time comes from the larger axis. A non-positive time skips the action, so a
                // zero distance does not move anything.
                final int time = a(Math.max(Math.abs(dx), Math.abs(dy)));
                if (time > 0) {
                    action.a(dx, dy, time, b);
                }
            }

            @Override
            protected float a(DisplayMetrics displayMetrics) {
                // Returns 40 divided by density: about 0.083 at 480 dpi, and less at higher
                // densities.
                return 40f / displayMetrics.densityDpi;
            }
        };
    }

    @Override
    public int a(RecyclerView.i layoutManager, int velocityX, int velocityY) {
        if (!(layoutManager instanceof RecyclerView.t.b)) {
            return RecyclerView.NO_POSITION;
        }
        final int itemCount = layoutManager.E();
        if (itemCount == 0) {
            return RecyclerView.NO_POSITION;
        }

        final View currentView = a(layoutManager);
        if (currentView == null) {
            return RecyclerView.NO_POSITION;
        }

        final int currentPosition = layoutManager.d(currentView);
        if (currentPosition == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }

        final RecyclerView.t.b vectorProvider =
                (RecyclerView.t.b) layoutManager;
        final PointF vectorForEnd = vectorProvider.d(itemCount - 1);
        if (vectorForEnd == null) {
            return RecyclerView.NO_POSITION;
        }

        // upper bound for how many items a fling may jump
        int vDeltaJump;
        // Integer division, so B() 1080 over e() 360 gives 3. An e() of 0 throws
        // ArithmeticException.
        final int canScrollItemNumber = layoutManager.B()
                / getOrientationHelper(layoutManager).e(currentView);
        if (layoutManager.e()) {
            vDeltaJump = computeScrollDistance(layoutManager,
                    getOrientationHelper(layoutManager),
                    velocityX, 0);

            // Clamps the jump to plus or minus canScrollItemNumber: with 3, a jump of 5 becomes 3
            // and -5 becomes -3.
            if (vDeltaJump > canScrollItemNumber) {
                vDeltaJump = canScrollItemNumber;
            }

            if (vDeltaJump < -canScrollItemNumber) {
                vDeltaJump = -canScrollItemNumber;
            }

            // A negative x in the vector for the last item flips the jump's sign.
            if (vectorForEnd.x < 0) {
                vDeltaJump = -vDeltaJump;
            }
        } else {
            vDeltaJump = 0;
        }

        // A zero jump, which includes every case where e() is false, reports no target.
        if (vDeltaJump == 0) {
            return RecyclerView.NO_POSITION;
        }

        int targetPos = currentPosition + vDeltaJump;
        // Keeps the target in 0..itemCount-1: position 1 with a jump of -3 gives 0.
        if (targetPos < 0) {
            targetPos = 0;
        }
        if (targetPos >= itemCount) {
            targetPos = itemCount - 1;
        }
        return targetPos;
    }

    @Override
    public View a(RecyclerView.i layoutManager) {
        return findCenterChild(layoutManager, getOrientationHelper(layoutManager));
    }

    private View findCenterChild(RecyclerView.i layoutManager,
                                 ah helper) {
        // Only LinearLayoutManager is handled; any other layout manager yields null.
        if (layoutManager instanceof LinearLayoutManager) {
            int firstChild = ((LinearLayoutManager) layoutManager).m();
            if (firstChild == RecyclerView.NO_POSITION) {
                return null;
            }
            final View child = layoutManager.c(firstChild);
            // Returns null once p() equals E() - 1.
            if (((LinearLayoutManager) layoutManager).p()
                    == layoutManager.E() - 1) {
                return null;
            }
            // Keeps the first child if its b() is positive and at least half its e(). With e()
            // 300, a b() of 160 keeps it and a b() of 120 moves to the next position.
            if (helper.b(child) >= helper.e(child) / 2 && helper.b(child) > 0) {
                return child;
            } else {
                return layoutManager.c(firstChild + 1);
            }
        }
        return null;
    }

    private int computeScrollDistance(RecyclerView.i layoutManager,
                                      ah helper, int velocityX, int velocityY) {

        // Only distances[0] is used, so velocityY does not affect the result.
        final int[] distances = b(velocityX, velocityY);
        float distancePerChild = computeAverageChildSize(layoutManager, helper);
        if (distancePerChild <= 0) {
            return 0;
        }
        int distance =
                distances[0];
        // Rounds toward zero: 500 over 180 gives 2, and -500 gives -2.
        if (distance > 0) {
            return (int) Math.floor(distance / distancePerChild);
        } else {
            return (int) Math.ceil(distance / distancePerChild);
        }
    }

    /**
     * Falls back to 1 when there are no children, none has a position, or the span is zero.
     */
    private float computeAverageChildSize(RecyclerView.i layoutManager, ah helper) {
        int childCount = layoutManager.y();
        if (childCount == 0) {
            return 1F;
        }

        View minPosView = null;
        int minPos = Integer.MAX_VALUE;
        View maxPosView = null;
        int maxPos = Integer.MIN_VALUE;

        for (int index = 0; index < childCount; index++) {
            final View child = layoutManager.i(index);
            final int pos = layoutManager.d(child);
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
        // Span from the smaller a() to the larger b(), over the position range: a() 0 and b() 800
        // for positions 3..6 give 800 / 4 = 200.
        int start = Math.min(helper.a(minPosView), helper.a(maxPosView));
        int end = Math.max(helper.b(minPosView), helper.b(maxPosView));
        int distance = end - start;
        if (distance == 0) {
            return 1F;
        }
        return 1F * distance / ((maxPos - minPos) + 1);
    }

    private ah getOrientationHelper(RecyclerView.i layoutManager) {
        // Created from the first layoutManager seen and reused even if a different one is passed
        // later.
        if (orientationHelper == null) {
            orientationHelper = ah.a(layoutManager);
        }
        return orientationHelper;
    }


}
