// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout), which no Maven registry serves:
// RefreshFooter, with the short member names the app's footers override.
package com.scwang.smartrefresh.layout.a;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public interface d {
    View getView();

    SpinnerStyle getSpinnerStyle();

    void setPrimaryColors(int... colors);

    /** onInitialized */
    void a(g kernel, int height, int maxDragHeight);

    /** onHorizontalDrag */
    void a(float percentX, int offsetX, int offsetMax);

    /** isSupportHorizontalDrag */
    boolean a();

    /** onStateChanged */
    void a(h refreshLayout, RefreshState oldState, RefreshState newState);

    /** onFinish: returns the delay in ms before the footer hides */
    int a(h refreshLayout, boolean success);

    /** onStartAnimator */
    void c(h refreshLayout, int height, int maxDragHeight);

    /** onReleased */
    void a(h refreshLayout, int height, int maxDragHeight);

    /** onPulling */
    void a(float percent, int offset, int height, int maxDragHeight);

    /** onReleasing */
    void b(float percent, int offset, int height, int maxDragHeight);

    /** setNoMoreData: true when the footer shows the no-more-data state itself */
    boolean a(boolean noMoreData);
}
