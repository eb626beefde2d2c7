// Stand-in for the maker's QoS reporter (com.yy.mobile.perf.qos, not served by any registry). It sends
// nothing: each request timed from yypStart to yypEnd is kept in memory (the newest 1000).
package com.yy.mobile.perf.qos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QosReporter {
    private static final QosReporter INSTANCE = new QosReporter();

    /** One timed request: its service code, uri, response code and duration in ms. */
    public static class Sample {
        public final int sCode;
        public final String uri;
        public final String respCode;
        public final long costMs;

        Sample(int sCode, String uri, String respCode, long costMs) {
            this.sCode = sCode;
            this.uri = uri;
            this.respCode = respCode;
            this.costMs = costMs;
        }
    }

    private final Map<String, Object[]> started = new HashMap<>();
    private final List<Sample> samples = new ArrayList<>();

    public static QosReporter instance() {
        return INSTANCE;
    }

    public synchronized void yypStart(int sCode, String uri, String reqContext) {
        started.put(sCode + "/" + reqContext, new Object[]{uri, System.currentTimeMillis()});
    }

    public synchronized void yypEnd(int sCode, String reqContext, String respCode) {
        Object[] start = started.remove(sCode + "/" + reqContext);
        if (start == null) return;
        samples.add(new Sample(sCode, (String) start[0], respCode, System.currentTimeMillis() - (Long) start[1]));
        if (samples.size() > 1000) samples.remove(0);
    }

    public synchronized List<Sample> getSamples() {
        return new ArrayList<>(samples);
    }
}
