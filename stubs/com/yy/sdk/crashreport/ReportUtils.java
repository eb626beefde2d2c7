// Stand-in for the maker's crash-report SDK (com.yy.sdk.crashreport, not served by any registry): the
// ids written into each crash record.
package com.yy.sdk.crashreport;

public class ReportUtils {
    private static volatile String guid = "";
    private static volatile String appId = "";

    public static void setGUid(String guid) {
        ReportUtils.guid = guid;
    }

    public static String getGUid() {
        return guid;
    }

    public static void setAppId(String appId) {
        ReportUtils.appId = appId;
    }

    public static String getAppId() {
        return appId;
    }
}
