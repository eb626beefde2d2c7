// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout), which no Maven registry serves:
// RefreshKernel, which the app's headers and footers only receive.
package com.scwang.smartrefresh.layout.api;

public interface RefreshKernel {
}
