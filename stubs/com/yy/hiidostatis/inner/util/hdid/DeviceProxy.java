// Stand-in for the Hiido statistics SDK (com.yy.hiidostatis, the maker's analytics SDK, not served by any
// registry). It sends nothing: reported events are kept in memory by HiidoSDK.
// The device id (hdid): one random id made on first use and kept in the app's preferences.
package com.yy.hiidostatis.inner.util.hdid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceProxy {
    public static synchronized String getHdid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("hiido_device", Context.MODE_PRIVATE);
        String hdid = prefs.getString("hdid", null);
        if (hdid == null) {
            hdid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("hdid", hdid).apply();
        }
        return hdid;
    }
}
