// Stand-in for the YY push SDK (com.yy.pushsvc, not served by any registry): its log, to logcat.
package com.yy.pushsvc.util;

import android.util.Log;

public class PushLog {
    private static final PushLog instance = new PushLog();

    public static PushLog inst() {
        return instance;
    }

    public void log(String msg) {
        Log.i("YYPush", msg);
    }
}
