// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout), which no Maven registry serves:
// RefreshHeader, with the members the app's headers override.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader extends RefreshInternal {
    void onReleased(RefreshLayout refreshLayout, int height, int maxDragHeight);

    void onPulling(float percent, int offset, int height, int maxDragHeight);

    void onReleasing(float percent, int offset, int height, int maxDragHeight);
}
