/*
 * Runs one task of a SerialTaskQueue. It removes its runnable from the queue's pending list and
 * map, then runs it. Afterwards it clears running, posts the callback to the main thread only when
 * the runnable returned normally, and calls runNext to start the next pending task, even after a
 * failure.
 */
package tv.lorvenor.basesdk.yyframework.taskexecutor;

class SerialTaskQueueTask extends TaskExecutor.DelayedTask {
    TaskExecutor.SerialTaskQueue serialTaskQueue;

    protected SerialTaskQueueTask() {
    }

    public void run() {
        synchronized (this.serialTaskQueue) {
            this.serialTaskQueue.pendingTasks.remove(this.runnable);
            this.serialTaskQueue.taskMap.remove(this.runnable);
        }

        boolean completed = false;
        try {
            this.runnable.run();
            completed = true;
        } finally {
            synchronized (this.serialTaskQueue) {
                this.serialTaskQueue.running = false;
            }

            if (completed && this.callback != null) {
                TaskExecutor.getMainHandler().post(this.callback);
            }

            this.serialTaskQueue.runNext();
        }
    }
}
