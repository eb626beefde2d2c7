// Stand-in for the YY push SDK (com.yy.pushsvc, not served by any registry). No push server or
// vendor push service can be had: init gives this install's token (TokenStore), and binding an
// account goes over HTTP through the SDK's own YYTokenBindHttp/YYTokenUnBindHttp, to the push server
// set on com.push.duowan.mobile.httpservice.d. Log lines go to logcat.
package com.yy.pushsvc;

import android.content.Context;

import com.yy.pushsvc.receiver.YYPushKitErrorCodes;
import com.yy.pushsvc.report.YYTokenBindHttp;
import com.yy.pushsvc.report.YYTokenUnBindHttp;
import com.yy.pushsvc.simplify.AppPushInfo;
import com.yy.pushsvc.simplify.TokenStore;

public class YYPush {
    public interface IYYPushTokenCallback {
        void onSuccess(String deviceToken);

        void onFailed(YYPushKitErrorCodes code);

        void onUpdateServerUninstallFcmToken(String token);
    }

    private static final YYPush instance = new YYPush();
    private volatile Context context;

    public static YYPush getInstace() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    /** The stand-in logs to logcat, so the directory is not used. */
    public void setLogDir(String dir) {
    }

    public void setPushTestEnvIp(String ip) {
        AppPushInfo.setPushTestEnvIp(ip);
    }

    public void init(Context c, IYYPushTokenCallback callback, String xiaoMiAppId, String xiaoMiKey, String channel) {
        context = c.getApplicationContext();
        String token = TokenStore.getInstance().loadTokenID(context);
        if (callback != null) {
            callback.onSuccess(token);
        }
    }

    public YYPushKitErrorCodes bindAccount(String account) {
        return context == null ? YYPushKitErrorCodes.NOT_INIT : YYTokenBindHttp.getinstance().bindAccount(account);
    }

    public YYPushKitErrorCodes unBindAccount(String account) {
        return context == null ? YYPushKitErrorCodes.NOT_INIT : YYTokenUnBindHttp.getinstance().unBindAccount(account);
    }
}
