// Stand-in for the Hiido statistics SDK (com.yy.hiidostatis, the maker's analytics SDK, not served by any
// registry). It sends nothing: reported events are kept in memory by HiidoSDK.
// The key/value properties of a times event.
package com.yy.hiidostatis.defs.obj;

import java.util.LinkedHashMap;
import java.util.Map;

public class Property {
    private final Map<String, String> values = new LinkedHashMap<>();

    public void putString(String key, String value) { values.put(key, value); }

    public Map<String, String> getValues() { return values; }
}
