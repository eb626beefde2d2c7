// Stand-in for the YY push SDK (com.yy.pushsvc, not served by any registry): what the SDK knows of
// the app: its push key (manifest meta-data "appKey"), version and the test push host.
package com.yy.pushsvc.simplify;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.yy.pushsvc.YYPush;

public class AppPushInfo {
    private static volatile String pushTestEnvIp;

    public static String getPushTestEnvIp() {
        return pushTestEnvIp;
    }

    public static void setPushTestEnvIp(String ip) {
        pushTestEnvIp = ip;
    }

    public static int getYYKey(Context c) {
        try {
            Bundle meta = c.getPackageManager().getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return meta != null ? meta.getInt("appKey") : 0;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The sign-in ticket of the account; the app hands none to the SDK. */
    public static String getYYAuthTicket(Context c) {
        return "";
    }

    public static int getYYPushVersionNo(Context c) {
        return 1;
    }

    public static String getAppVersion() {
        Context c = YYPush.getInstace().getContext();
        try {
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
