package tv.lorvenor.splash.timer;

import java.util.TimerTask;

class RepeatingTimerTask extends TimerTask {
	RepeatingTimer timer;
	long interval;

	@Override
	public void run() {
		long timerInterval;
		// A negative lastExecution marks a fresh countdown; it is set to -1 on finish so a later
		// run starts again.
		if (timer.lastExecution < 0 || timer.pendingReset) {
			// Timer was just started or reset.
			timer.lastExecution = scheduledExecutionTime();
			timerInterval = interval;
			timer.pendingReset = false;
		} else {
			// Interval 5000 ms, run 3000 ms after lastExecution: 2000 ms are reported as
			// remaining.
			timerInterval = interval - (scheduledExecutionTime() - timer.lastExecution);
			if (timerInterval <= 0) {
				// No time left: stop this task and report the end.
				cancel();
				timer.lastExecution = -1;
				timer.onTick();
				return;
			}
		}

		// Report the remaining time.
		timer.scheduleNext(timerInterval);
	}
}
