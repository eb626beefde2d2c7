// Stand-in for the Hiido statistics SDK (com.yy.hiidostatis, the maker's analytics SDK, not served by any
// registry). It sends nothing: reported events are kept in memory by HiidoSDK.
// The kind of a reported act, handed to the addition delegates.
package com.yy.hiidostatis.defs.obj;

public class Act {
    private final String name;

    public Act(String name) { this.name = name; }

    public String getName() { return name; }
}
