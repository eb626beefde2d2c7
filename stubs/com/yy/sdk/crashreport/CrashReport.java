// Stand-in for the maker's crash-report SDK (com.yy.sdk.crashreport, not served by any registry). It
// uploads nothing: an uncaught exception (or a detected ANR) is written as a record file under
// <filesDir>/crashreport/, with the ids, the ext info and copies of the user log files attached; the
// callbacks run around it and the previous handler then gets the exception.
package com.yy.sdk.crashreport;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;

import com.yy.sdk.crashreport.anr.ANRDetector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CrashReport {
    public interface ILogger {
        void i(String tag, String msg);

        void e(String tag, String msg, Throwable t);
    }

    public interface CrashCallback {
        void preCrashCallback(boolean isNative, String processName, String threadName, String stackTrace);

        void crashCallback(String tombDir, boolean isNative, String processName, String threadName, String stackTrace);

        void afterCrashCallback(String tombDir, boolean isNative, String processName, String threadName, String stackTrace);
    }

    public interface DynamicExtInfoProvider {
        Map<String, String> getExtInfo();
    }

    public static class CrashReportBuilder {
        private Context context;
        private String appMarket;
        private ILogger logger;

        public CrashReportBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public CrashReportBuilder setAppMarket(String appMarket) {
            this.appMarket = appMarket;
            return this;
        }

        public CrashReportBuilder setLogger(ILogger logger) {
            this.logger = logger;
            return this;
        }
    }

    private static final String TAG = "CrashReport";
    private static Context context;
    private static String appMarket;
    private static ILogger logger;
    private static CrashCallback crashCallback;
    private static volatile List<String> userLogList;
    private static final Map<String, String> extInfo = new LinkedHashMap<>();
    private static long anrInterval = 5000;
    private static ANRDetector anrDetector;
    private static ANRDetector.ANRListener anrListener;

    public static synchronized void init(CrashReportBuilder builder) {
        if (context != null) return;
        context = builder.context.getApplicationContext();
        appMarket = builder.appMarket;
        logger = builder.logger;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                handleCrash(thread, e);
                if (previous != null) previous.uncaughtException(thread, e);
            }
        });
    }

    public static synchronized void setCrashCallback(CrashCallback callback) {
        crashCallback = callback;
    }

    public static synchronized void setANRCheckInterval(long interval) {
        anrInterval = interval;
        if (anrDetector != null) anrDetector.setInterval(interval);
    }

    public static synchronized void startANRDetecting(Context context) {
        if (anrDetector == null) {
            anrDetector = new ANRDetector(anrInterval);
            anrDetector.setListener(anrListener);
            anrDetector.start();
        }
    }

    public static synchronized void setANRListener(ANRDetector.ANRListener listener) {
        anrListener = listener;
        if (anrDetector != null) anrDetector.setListener(listener);
    }

    public static List<String> getUserLogList() {
        return userLogList;
    }

    public static void setUserLogList(List<String> list) {
        userLogList = list == null ? null : new ArrayList<>(list);
    }

    public static synchronized void addExtInfo(Map<String, String> info) {
        extInfo.putAll(info);
    }

    /** The record files written so far, oldest first. */
    public static File[] getRecords() {
        File dir = recordDir();
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return new File[0];
        java.util.Arrays.sort(files);
        return files;
    }

    static void handleCrash(Thread thread, Throwable e) {
        StringWriter stack = new StringWriter();
        e.printStackTrace(new PrintWriter(stack));
        String process = context == null ? "" : context.getPackageName();
        boolean main = thread == Looper.getMainLooper().getThread();
        CrashCallback callback = crashCallback;
        if (callback != null) callback.preCrashCallback(false, process, thread.getName(), stack.toString());
        File record = writeRecord("crash", process, thread.getName(), stack.toString() + (main ? "" : "\n(background thread)"));
        String dir = record == null ? null : record.getParent();
        if (callback != null) {
            callback.crashCallback(dir, false, process, thread.getName(), stack.toString());
            callback.afterCrashCallback(dir, false, process, thread.getName(), stack.toString());
        }
    }

    public static void recordAnr(ActivityManager.ProcessErrorStateInfo info) {
        StringBuilder stack = new StringBuilder(info.shortMsg == null ? "ANR" : info.shortMsg).append('\n');
        for (StackTraceElement element : Looper.getMainLooper().getThread().getStackTrace()) {
            stack.append("\tat ").append(element).append('\n');
        }
        writeRecord("anr", context == null ? "" : context.getPackageName(), "main", stack.toString());
    }

    private static File recordDir() {
        return context == null ? null : new File(context.getFilesDir(), "crashreport");
    }

    private static synchronized File writeRecord(String kind, String process, String thread, String stack) {
        File dir = recordDir();
        if (dir == null) return null;
        File recordDir = new File(dir, kind + "_" + System.currentTimeMillis());
        if (!recordDir.mkdirs()) return null;
        File record = new File(recordDir, "record.txt");
        try (PrintWriter out = new PrintWriter(new FileOutputStream(record))) {
            out.println("type=" + kind);
            out.println("appId=" + ReportUtils.getAppId());
            out.println("guid=" + ReportUtils.getGUid());
            out.println("market=" + appMarket);
            out.println("process=" + process);
            out.println("thread=" + thread);
            for (Map.Entry<String, String> entry : extInfo.entrySet()) {
                out.println(entry.getKey() + "=" + entry.getValue());
            }
            List<String> logs = userLogList;
            if (logs != null) {
                for (String path : logs) {
                    File log = new File(path);
                    if (log.isFile() && copy(log, new File(recordDir, log.getName()))) out.println("log=" + log.getName());
                }
            }
            out.println();
            out.print(stack);
            if (logger != null) logger.i(TAG, kind + " recorded in " + recordDir);
        } catch (IOException e) {
            if (logger != null) logger.e(TAG, "writing the " + kind + " record failed", e);
            return null;
        }
        return record;
    }

    private static boolean copy(File from, File to) {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
