/*
 * Counts down a fixed number of ticks on the Android main thread and reports them to an optional
 * listener. start calls onStart and the first tick at once, then posts the timer to the shared
 * main-thread Handler. run posts itself again each interval until the count is used up, then stops
 * and calls onFinish. stop removes any pending posts.
 */
package tv.lorvenor.melody.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class RepeatTimer implements Runnable {

    private long lastTickTime;
    private int totalCount;
    private int remaining;
    private long intervalMs;
    private boolean running;

    public RepeatTimer(int n, long interval) {
        this.intervalMs = interval;
        this.totalCount = n;
        this.remaining = this.totalCount;
        this.running = false;
    }

    public interface TickListener {
        void onStart();
        void onTick(int remaining);
        void onFinish();
    }

    private TickListener listener;

    public RepeatTimer setListener(TickListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        Message msg = Message.obtain(mainHandler, this);
        lastTickTime = System.currentTimeMillis();
        if(hasListener()) {
            listener.onStart();
            listener.onTick(remaining);
            --remaining;
        }
        mainHandler.sendMessageDelayed(msg, intervalMs);
        running = true;
    }

    public void stop() {
        mainHandler.removeCallbacks(this);
        running = false;
    }

    public void releaseListener() {
        listener = null;
    }

    /**
     * Shared by all instances and bound to the main looper, so every callback runs on the main
     * thread.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void run() {
        // Ignores a message that was already queued when stop was called.
        if(!running)    return;

        long now = System.currentTimeMillis();
        long since = now - lastTickTime;

        // Woke early; posts again for only the time left, so ticks stay at least intervalMs apart.
        if(since < intervalMs) {     // not time yet!!!
            mainHandler.sendMessageDelayed(Message.obtain(mainHandler, this), intervalMs - since);
            return;
        }

        // With n = 3 and a listener, start reports 3, then run reports 2, 1 and 0, and finishes on
        // the call that reports 0.
        if(remaining >= 0 && hasListener()) {
            listener.onTick(remaining);
        }

        if(remaining > 0) {
            mainHandler.sendMessageDelayed(Message.obtain(mainHandler, this), intervalMs);
        } else {
            stop();
        }

        // Runs after stop, so no further tick is pending when onFinish is called.
        if(remaining <= 0 && hasListener()) {
            listener.onFinish();
        }

        --remaining;
        lastTickTime = now;
    }

    private boolean hasListener() {
        return listener != null;
    }
}
