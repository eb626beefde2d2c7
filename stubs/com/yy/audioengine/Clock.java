/*
 * Stand-in for the YY audio engine (com.yy.audioengine, a native engine that can't be had here):
 * a play position that advances with time while playing, ticking on the main looper.
 */
package com.yy.audioengine;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

abstract class Clock {
    static final long TICK_MS = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long base;
    private long startedAt = -1;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (startedAt < 0) return;
            onTick(position());
            if (startedAt >= 0) handler.postDelayed(this, TICK_MS);
        }
    };

    long position() {
        return startedAt < 0 ? base : base + SystemClock.elapsedRealtime() - startedAt;
    }

    boolean running() {
        return startedAt >= 0;
    }

    void run(boolean play) {
        if (play == running()) return;
        if (play) {
            startedAt = SystemClock.elapsedRealtime();
            handler.postDelayed(tick, TICK_MS);
        } else {
            base = position();
            startedAt = -1;
            handler.removeCallbacks(tick);
        }
    }

    void moveTo(long positionMs) {
        boolean play = running();
        run(false);
        base = Math.max(0, positionMs);
        run(play);
    }

    abstract void onTick(long positionMs);
}
