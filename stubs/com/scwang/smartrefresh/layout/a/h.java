// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout), which no Maven registry serves:
// RefreshLayout, under the short name the app uses; d(delay, success) is finishRefresh.
package com.scwang.smartrefresh.layout.a;

public interface h {
    h d(int delayed, boolean success);
}
