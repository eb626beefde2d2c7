// Stand-in for the YY push SDK (com.yy.pushsvc, not served by any registry): the app's receiver of
// push results and data messages. TokenStore sends them to the app's package as broadcasts with action ACTION; the
// app declares its subclass in the manifest with that action.
package com.yy.pushsvc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class YYPushMsgReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.yy.pushsvc.action.PUSH_RESULT";
    public static final String KIND_BIND = "bind", KIND_UNBIND = "unbind", KIND_TOKEN = "token", KIND_MESSAGE = "message";

    @Override
    public void onReceive(Context context, Intent intent) {
        String kind = intent.getStringExtra("kind");
        int code = intent.getIntExtra("resCode", -1);
        String account = intent.getStringExtra("account");
        if (KIND_BIND.equals(kind)) {
            onAppBindRes(code, account, context);
        } else if (KIND_UNBIND.equals(kind)) {
            onAppUnbindRes(code, account, context);
        } else if (KIND_TOKEN.equals(kind)) {
            onTokenReceived(intent.getStringExtra("type"), intent.getByteArrayExtra("token"), false, context);
        } else if (KIND_MESSAGE.equals(kind)) {
            onPushMessageReceived(intent.getLongExtra("msgId", 0L), intent.getByteArrayExtra("body"), "yy", context);
        }
    }

    public abstract void onTokenReceived(String type, byte[] token, boolean isThirdPartyToken, Context context);

    public abstract void onPushMessageReceived(long msgId, byte[] msgBody, String channelType, Context context);

    public abstract void onAppUnbindRes(int resCode, String account, Context context);

    public abstract void onAppBindRes(int resCode, String account, Context context);

    public abstract void onSetTagRes(int resCode, Context context);

    public abstract void onDelTagRes(int resCode, Context context);

    public abstract void onNotificationArrived(long msgId, byte[] payload, String channelType, Context context);

    public abstract void onNotificationClicked(long msgId, byte[] payload, String channelType, Context context);
}
