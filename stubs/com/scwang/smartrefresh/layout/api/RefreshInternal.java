// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout), which no Maven registry serves:
// RefreshInternal, what headers (RefreshHeader) and footers (RefreshFooter) share, with the short member
// names the app overrides.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public interface RefreshInternal {
    View getView();

    SpinnerStyle getSpinnerStyle();

    void setPrimaryColors(int... colors);

    /** onInitialized */
    void a(RefreshKernel kernel, int height, int maxDragHeight);

    /** onHorizontalDrag */
    void a(float percentX, int offsetX, int offsetMax);

    /** isSupportHorizontalDrag */
    boolean a();

    /** onStateChanged */
    void a(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);

    /** onFinish: returns the delay in ms before the header or footer hides */
    int a(RefreshLayout refreshLayout, boolean success);

    /** onStartAnimator */
    void c(RefreshLayout refreshLayout, int height, int maxDragHeight);
}
