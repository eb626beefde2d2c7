// Stand-in for the YY push SDK (com.yy.pushsvc, not served by any registry): its statistics, which
// here only go to the push log.
package com.yy.pushsvc.report;

import com.yy.pushsvc.util.PushLog;

public class PushReporter {
    private static final PushReporter instance = new PushReporter();

    public static PushReporter getInstance() {
        return instance;
    }

    public void newReportReturnCodeToMetrics(String state, String counter) {
        PushLog.inst().log("metrics " + state + " " + counter);
    }

    public void newReportSucEvtToHiido(long account, String eventId, String tokenId) {
        PushLog.inst().log("event " + eventId + " ok account=" + account);
    }

    public void newReportFailEvtToHiido(long account, String eventId, String code, String reason, String tokenId) {
        PushLog.inst().log("event " + eventId + " failed account=" + account + " code=" + code + " reason=" + reason);
    }
}
