/*
 * Runs an idle task directly. It first unregisters the IdleTask from the main queue when that
 * queue was found, so it cannot also fire, then runs the task and drops its idleHandlers entry.
 */
package tv.lorvenor.basesdk.yyframework.taskexecutor;

class IdleTaskRunnable implements Runnable {
    TaskExecutor.IdleTask idleTask;

    IdleTaskRunnable() {
    }

    public void run() {
        if (TaskExecutor.IdleTask.queue != null) {
            TaskExecutor.IdleTask.queue.removeIdleHandler(this.idleTask);
        }

        this.idleTask.task.run();
        synchronized (TaskExecutor.idleHandlers) {
            TaskExecutor.idleHandlers.remove(this.idleTask.task);
        }
    }
}
