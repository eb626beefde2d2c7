// Stand-in for the Hiido statistics SDK (com.yy.hiidostatis, the maker's analytics SDK, not served by any
// registry). It sends nothing: reported events are kept in memory by HiidoSDK.
package com.yy.hiidostatis.api;

public interface OnStatisListener {
    long getCurrentUid();
}
