/*
 * Wraps a Timer that runs a TimerTask at a fixed rate after a delay. Subclasses supply onTick and
 * scheduleNext, and stop cancels both the task and the timer.
 */
package tv.lorvenor.splash.timer;

import java.util.Timer;
import java.util.TimerTask;

public abstract class RepeatingTimer extends Timer {
	private long period;
	private long delay;
	private boolean cancelled;
	private boolean running;
	private TimerTask task;

	// managed by TimerTask
	long lastExecution = -1;
	/**
	 * When set, the next RepeatingTimerTask run restarts the countdown from its own time and
	 * clears the flag.
	 */
	boolean pendingReset;


	public void start() {
		running = true;
		scheduleAtFixedRate(task, delay, period);
	}

	public abstract void onTick();
	public abstract void scheduleNext(long interval);

	public void stop() {
		cancelled = true;
		if (task != null) {
			task.cancel();
		}
		cancel();
	}
}
