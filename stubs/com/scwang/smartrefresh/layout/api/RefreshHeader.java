// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout), which no Maven registry serves:
// RefreshHeader, with the short member names the app's headers override.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader extends RefreshInternal {
    /** onReleased */
    void b(RefreshLayout refreshLayout, int height, int maxDragHeight);

    /** onPulling */
    void c(float percent, int offset, int height, int maxDragHeight);

    /** onReleasing */
    void d(float percent, int offset, int height, int maxDragHeight);
}
