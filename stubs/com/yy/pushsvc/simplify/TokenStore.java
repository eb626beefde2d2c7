// Stand-in for the YY push SDK (com.yy.pushsvc, not served by any registry): the push token of this
// install (made once and kept in preferences, as no push server hands one out here), the bind
// record, and the delivery of bind results to the app's YYPushMsgReceiver as broadcasts. The
// device has no vendor (Xiaomi, Huawei) or FCM push, so those tokens are empty.
package com.yy.pushsvc.simplify;

import android.content.Context;
import android.content.Intent;

import com.yy.pushsvc.receiver.YYPushMsgReceiver;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TokenStore {
    public enum reportTokenState {
        unreported, reporting, reported
    }

    private static final TokenStore instance = new TokenStore();

    public final Map<String, reportTokenState> mTokenState = new ConcurrentHashMap<>();
    private volatile String tokenID;
    private volatile PushDBHelper.PushAccountInfo bindInfo;

    public static TokenStore getInstance() {
        return instance;
    }

    /** Loads the token of this install, making it on first use. */
    public synchronized String loadTokenID(Context c) {
        if (tokenID == null) {
            android.content.SharedPreferences prefs = c.getSharedPreferences("yypush", Context.MODE_PRIVATE);
            tokenID = prefs.getString("tokenID", null);
            if (tokenID == null) {
                tokenID = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("tokenID", tokenID).apply();
            }
        }
        return tokenID;
    }

    public String getTokenID() {
        return tokenID;
    }

    public String getSysToken(Context c) {
        return "";
    }

    public String getFcmToken(Context c) {
        return "";
    }

    /** One bit per vendor token held: none here. */
    public int getTokenMask() {
        return 0;
    }

    public void saveBindInfo(PushDBHelper.PushAccountInfo info) {
        bindInfo = info;
    }

    public void removeBindInfo() {
        bindInfo = null;
    }

    public PushDBHelper.PushAccountInfo getBindInfo() {
        return bindInfo;
    }

    public void dispatchBindRes(Context c, int appId, String account, int resCode) {
        dispatch(c, YYPushMsgReceiver.KIND_BIND, account, resCode);
    }

    public void dispatchUnBindRes(Context c, int appId, String account, int resCode) {
        dispatch(c, YYPushMsgReceiver.KIND_UNBIND, account, resCode);
    }

    private void dispatch(Context c, String kind, String account, int resCode) {
        Intent intent = new Intent(YYPushMsgReceiver.ACTION).setPackage(c.getPackageName());
        c.sendBroadcast(intent.putExtra("kind", kind).putExtra("account", account).putExtra("resCode", resCode));
    }
}
