/*
 * Runs delayed tasks on one background thread shared across the process. getInstance creates the
 * single runner lazily with double-checked locking on a volatile field, and the constructor starts
 * the thread before asking it for its Looper.
 */
package tv.lorvenor.webview.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public final class ScheduledTaskRunner
{
    private HandlerThread thread = new HandlerThread("ScheduledTask");
    private volatile Looper looper;
    private volatile Handler handler;

    private static volatile ScheduledTaskRunner instance;

    private ScheduledTaskRunner()
    {
        thread.start();
        looper = thread.getLooper();
        handler = new Handler(looper);
    }

    public static ScheduledTaskRunner getInstance()
    {
        if (instance == null)
           synchronized (ScheduledTaskRunner.class) {
               if (instance == null)
                   instance = new ScheduledTaskRunner();
           }

        return instance;
    }

    /**
     * Removes any pending post of the same Runnable first, so scheduling it again replaces the
     * earlier delay; the result is postDelayed's.
     */
    public boolean schedule(Runnable task, long delayMillis)
    {
        handler.removeCallbacks(task);
        return handler.postDelayed(task, delayMillis);
    }
}
