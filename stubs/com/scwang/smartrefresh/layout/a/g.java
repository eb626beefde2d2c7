// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout), which no Maven registry serves:
// RefreshKernel, under the short name the app's headers and footers use.
package com.scwang.smartrefresh.layout.a;

public interface g {
}
