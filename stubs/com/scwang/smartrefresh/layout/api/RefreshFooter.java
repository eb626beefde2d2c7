// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout), which no Maven registry serves:
// RefreshFooter, with the members the app's footers override.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter extends RefreshInternal {
    void onReleased(RefreshLayout refreshLayout, int height, int maxDragHeight);

    void onPulling(float percent, int offset, int height, int maxDragHeight);

    void onReleasing(float percent, int offset, int height, int maxDragHeight);

    /** true when the footer shows the no-more-data state itself */
    boolean setNoMoreData(boolean noMoreData);
}
