// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout), which no Maven registry serves:
// how a header or footer moves while it is pulled.
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate, FixedBehind, FixedFront, MatchLayout, Scale
}
