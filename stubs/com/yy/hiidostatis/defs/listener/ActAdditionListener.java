// Stand-in for the Hiido statistics SDK (com.yy.hiidostatis, the maker's analytics SDK, not served by any
// registry). It sends nothing: reported events are kept in memory by HiidoSDK.
// Gives extra params for one kind of act; added to the acts of that kind.
package com.yy.hiidostatis.defs.listener;

import com.yy.hiidostatis.defs.obj.Act;

import java.util.Map;

public interface ActAdditionListener {
    Map<String, String> getAdditionParams(Act act);
}
