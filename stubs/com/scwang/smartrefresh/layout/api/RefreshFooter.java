// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout), which no Maven registry serves:
// RefreshFooter, with the short member names the app's footers override.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter extends RefreshInternal {
    /** onReleased */
    void a(RefreshLayout refreshLayout, int height, int maxDragHeight);

    /** onPulling */
    void a(float percent, int offset, int height, int maxDragHeight);

    /** onReleasing */
    void b(float percent, int offset, int height, int maxDragHeight);

    /** setNoMoreData: true when the footer shows the no-more-data state itself */
    boolean a(boolean noMoreData);
}
