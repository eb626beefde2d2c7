// Stand-in for the maker's crash-report SDK (com.yy.sdk.crashreport, not served by any registry): a
// watchdog that posts a tick to the main thread every interval and reports an ANR when a tick is still
// pending one interval later (once per stall).
package com.yy.sdk.crashreport.anr;

import android.app.ActivityManager;
import android.os.Handler;
import android.os.Looper;

import com.yy.sdk.crashreport.CrashReport;

public class ANRDetector {
    public interface ANRListener {
        void onANRDetected(ActivityManager.ProcessErrorStateInfo info);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile long interval;
    private volatile ANRListener listener;
    private volatile boolean answered = true;
    private Thread thread;

    public ANRDetector(long interval) {
        this.interval = interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setListener(ANRListener listener) {
        this.listener = listener;
    }

    public synchronized void start() {
        if (thread != null) return;
        thread = new Thread("crashreport-anr") {
            @Override
            public void run() {
                boolean reported = false;
                while (!isInterrupted()) {
                    answered = false;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            answered = true;
                        }
                    });
                    try {
                        Thread.sleep(interval);
                    } catch (InterruptedException e) {
                        return;
                    }
                    if (answered) {
                        reported = false;
                    } else if (!reported) {
                        reported = true;
                        // The info is built by hand with only condition and shortMsg set, so its
                        // pid, processName, longMsg and stackTrace keep their defaults, unlike the
                        // entries Android's ActivityManager.getProcessesInErrorState returns,
                        // which the system fills in.
                        ActivityManager.ProcessErrorStateInfo info = new ActivityManager.ProcessErrorStateInfo();
                        info.condition = ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING;
                        info.shortMsg = "main thread blocked for " + interval + " ms";
                        ANRListener l = listener;
                        if (l != null) l.onANRDetected(info);
                        CrashReport.recordAnr(info);
                    }
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }
}
