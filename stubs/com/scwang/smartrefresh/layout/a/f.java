// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout), which no Maven registry serves:
// RefreshInternal, what headers (e) and footers (d) share, with the short member names the app overrides.
package com.scwang.smartrefresh.layout.a;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public interface f {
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

    /** onFinish: returns the delay in ms before the header or footer hides */
    int a(h refreshLayout, boolean success);

    /** onStartAnimator */
    void c(h refreshLayout, int height, int maxDragHeight);
}
