// Stand-in for the Hiido statistics SDK (com.yy.hiidostatis, the maker's analytics SDK, not served by any
// registry). It sends nothing: reported events are kept in memory by HiidoSDK.
// The app key, app id, channel ("from") and version that events are reported under.
package com.yy.hiidostatis.api;

public class StatisOption {
    private String appId;
    private String appkey;
    private String from;
    private String ver;

    public String getAppId() { return appId; }

    public void setAppId(String appId) { this.appId = appId; }

    public String getAppkey() { return appkey; }

    public void setAppkey(String appkey) { this.appkey = appkey; }

    public String getFrom() { return from; }

    public void setFrom(String from) { this.from = from; }

    public String getVer() { return ver; }

    public void setVer(String ver) { this.ver = ver; }
}
