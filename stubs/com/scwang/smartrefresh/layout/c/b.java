// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout), which no Maven registry serves:
// OnLoadMoreListener under its short name; a(layout) is onLoadMore.
package com.scwang.smartrefresh.layout.c;

import com.scwang.smartrefresh.layout.a.h;

public interface b {
    void a(h refreshLayout);
}
