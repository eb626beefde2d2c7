package com.yy.platform.loginlite;

import java.util.Map;

public interface ReportListeners {

    /**
     * Receives the SDK's metrics: one return code per request, and statistics maps.
     */
    interface Listener {
        void onReturnCode(int sCode, String uri, long costMs, String code);

        void onStatistic(String act, Map<String, Integer> intStats, Map<String, Long> longStats, Map<String, String> stringStats);
    }
}
