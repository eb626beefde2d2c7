package com.yy.platform.loginlite;

/**
 * Metrics of the SDK's requests: each event is logged and handed to the listener the app set.
 */
public class Reporter {
    private static final Reporter instance = new Reporter();
    private ReportListeners.Listener listener;

    public static class ReportEvent {
        public static String appId;
        public static String sdkVersion;
        public static int platform;

        public long costMs;
        public String action;
        public int code;
        public int resultType;
        public int stage;
        public String message;

        @Override
        public String toString() {
            return "action=" + action + ",code=" + code + ",resultType=" + resultType + ",stage=" + stage
                    + ",costMs=" + costMs + ",message=" + message;
        }
    }

    public static Reporter getInstance() {
        return instance;
    }

    public void setListener(ReportListeners.Listener listener) {
        this.listener = listener;
    }

    public void record(ReportEvent event) {
        AuthCore.Logger.log(AuthCore.SDK_NAME, "report " + event);
    }

    /**
     * The SDK has no statistics code of its own (0); the app's listener adds its own. The uri is
     * the action.
     */
    public void upload(ReportEvent event) {
        ReportListeners.Listener l = listener;
        if (l != null) {
            l.onReturnCode(0, event.action, event.costMs, String.valueOf(event.code));
        }
    }
}
