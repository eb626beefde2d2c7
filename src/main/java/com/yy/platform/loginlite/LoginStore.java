package com.yy.platform.loginlite;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.yy.platform.loginlite.proto.CommonParams;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * What the login SDK keeps on the device: the device id, the credential of each uid that logged
 * in, the last uid and the server clock offset.
 */
class LoginStore {
    private static SharedPreferences prefs;
    private static CommonParams common;
    private static String appId = "";
    private static String appSecret = "";

    static synchronized void init(Context context, String appId, String appSecret) {
        LoginStore.appId = appId != null ? appId : "";
        LoginStore.appSecret = appSecret != null ? appSecret : "";
        prefs = context.getSharedPreferences("yyauthlite", Context.MODE_PRIVATE);
        String deviceId = prefs.getString("device_id", "");
        if (deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_id", deviceId).apply();
        }
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            AuthCore.Logger.log(AuthCore.SDK_NAME, "no app version: " + e);
        }
        common = CommonParams.newBuilder().setAppId(LoginStore.appId).setDeviceId(deviceId)
                .setAppVersion(version).setTerminalInfo("android_" + Build.VERSION.RELEASE).build();
    }

    static CommonParams commonParams() {
        return common;
    }

    /**
     * Keeps the credential of uid as the current login; serverTimeMs fixes the clock offset.
     */
    static synchronized void saveLogin(long uid, String credit, long serverTimeMs) {
        prefs.edit().putString("credit_" + uid, credit != null ? credit : "").putLong("uid", uid)
                .putLong("time_diff", serverTimeMs - System.currentTimeMillis()).apply();
    }

    /**
     * The stored credential of uid, "" when there is none.
     */
    static synchronized String getCredential(long uid) {
        return prefs.getString("credit_" + uid, "");
    }

    /**
     * A one-time password over plainText for the current login, or null when nobody logged in.
     */
    static synchronized byte[] getLoginData(String plainText) {
        long uid = prefs.getLong("uid", 0);
        String credit = getCredential(uid);
        if (uid == 0 || credit.isEmpty()) {
            return null;
        }
        long seq = System.currentTimeMillis() + prefs.getLong("time_diff", 0);
        Charset utf8 = Charset.forName("UTF-8");
        return AuthCore.GetOtp(seq, uid, credit.getBytes(utf8), appSecret.getBytes(utf8),
                common.getDeviceId().getBytes(utf8), appId.getBytes(utf8), plainText.getBytes(utf8));
    }
}
