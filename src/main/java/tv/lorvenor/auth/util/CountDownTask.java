/*
 * A main-thread countdown that posts itself to a shared main-looper handler each interval and
 * calls onTick with the remaining count, then onFinish at zero. The callback is held weakly. start
 * ticks at once; run compares the time since the last tick with the interval and re-posts early
 * runs. stop keeps the decremented count, so reset restores the start value. With times = 3, ticks
 * are 3 (in start), then 2, 1, 0 followed by onFinish.
 */
package tv.lorvenor.auth.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 计时器,可以重复执行规定单位的时间.需手动重置
 */

public class CountDownTask implements Runnable {
    /**
     * The static handler is shared by all instances; removeCallbacks(this) removes only this
     * instance's posts.
     */
    static Handler handler = new Handler(Looper.getMainLooper());

    private WeakReference<TickCallback> callbackRef;
    private int remaining;
    private int initialCount;
    private long intervalMs;
    private boolean running;
    private long lastTickTime;

    public CountDownTask(int times, long interval) {
        intervalMs = interval;
        initialCount = times;
        remaining = times;
        running = false;
    }

    public CountDownTask setCallback(CountDownTask.TickCallback callback) {
        callbackRef = new WeakReference<>(callback);
        return this;
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        Message msg = Message.obtain(handler, this);
        lastTickTime = System.currentTimeMillis();
        // The count drops here only when a callback is present.
        if (hasCallback()) {
            callbackRef.get().onStart();
            callbackRef.get().onTick(remaining);
            remaining--;
        }
        handler.sendMessageDelayed(msg, intervalMs);
        running = true;
    }

    public void stop() {
        handler.removeCallbacks(this);
        running = false;
    }

    public void clearCallback() {
        callbackRef.clear();
    }

    public CountDownTask reset() {
        remaining = initialCount;
        handler.removeCallbacks(this);
        running = false;
        return this;
    }

    @Override
    public void run() {
        // stop and reset clear running, so a run already queued does nothing.
        if (!running) {
            return;
        }
        long thisTickTime = System.currentTimeMillis();
        long actualInterval = thisTickTime - lastTickTime;
        // An early run re-posts for the gap: with a 1000 ms interval and 600 ms elapsed, it waits
        // 400 ms more.
        if (actualInterval < intervalMs) {
            Message msg = Message.obtain(handler, this);
            handler.sendMessageDelayed(msg, intervalMs - actualInterval);
            return;
        }

        if (remaining >= 0 && hasCallback()) {
            callbackRef.get().onTick(remaining);
        }

        if (remaining <= 0) {
            // stop comes before onFinish, so isRunning is already false inside onFinish.
            stop();
        } else {
            Message msg = Message.obtain(handler, this);
            handler.sendMessageDelayed(msg, intervalMs);
        }

        if (remaining <= 0 && hasCallback()) {
            callbackRef.get().onFinish();
        }
        // After finishing, remaining ends at −1 until reset.
        remaining--;
        lastTickTime = thisTickTime;
    }

    private boolean hasCallback() {
        return callbackRef != null && callbackRef.get() != null;
    }

    public interface TickCallback {
        void onStart();

        void onTick(int remaining);

        void onFinish();
    }
}
