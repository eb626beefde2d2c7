// Stand-in for the YY live RTC SDK (com.yy.yylivesdk4cloud), a media engine and audio device that can't be had here.
package com.yy.yylivesdk4cloud;

/** SDK set-up: one shared instance and the log sink. */
public final class YYLiveAPI {
    private static final YYLiveAPI INSTANCE = new YYLiveAPI();
    private static IYYLogCallback logCallback;

    public static YYLiveAPI sharedInstance() {
        return INSTANCE;
    }

    public static void enableLog(boolean enable, int level, String path, IYYLogCallback callback) {
        logCallback = enable ? callback : null;
        log(2, "YYLiveAPI", "log to " + path);
    }

    static void log(int level, String tag, String msg) {
        IYYLogCallback callback = logCallback;
        if (callback != null) {
            callback.onYYLogWithLevel(level, tag, msg);
        }
    }
}
