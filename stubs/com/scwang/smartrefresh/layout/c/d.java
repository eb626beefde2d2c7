// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout), which no Maven registry serves:
// OnRefreshListener under its short name; a_(layout) is onRefresh.
package com.scwang.smartrefresh.layout.c;

import com.scwang.smartrefresh.layout.a.h;

public interface d {
    void a_(h refreshLayout);
}
