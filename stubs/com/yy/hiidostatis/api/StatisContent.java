// Stand-in for the Hiido statistics SDK (com.yy.hiidostatis, the maker's analytics SDK, not served by any
// registry). It sends nothing: reported events are kept in memory by HiidoSDK.
// The fields of one reported act, in the order they were put.
package com.yy.hiidostatis.api;

import java.util.LinkedHashMap;
import java.util.Map;

public class StatisContent {
    private final Map<String, String> fields = new LinkedHashMap<>();

    public void put(String key, int value) { fields.put(key, String.valueOf(value)); }

    public void put(String key, long value) { fields.put(key, String.valueOf(value)); }

    public void put(String key, String value) { fields.put(key, value); }

    public Map<String, String> getFields() { return fields; }
}
