// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout), which no Maven registry serves:
// RefreshLayout; d(delay, success) is finishRefresh.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    RefreshLayout d(int delayed, boolean success);
}
