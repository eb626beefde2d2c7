/*
 * Runs submitted Runnables through TaskExecutor but caps how many run at once, and extra tasks
 * wait in a first-in, first-out list. execute enqueues a task and tries to start one. Each
 * finished task, whether it ends normally or throws, lowers the running count and starts the next
 * one. The pending list and the count are guarded by the queue's own monitor.
 */
package tv.lorvenor.basesdk.yyframework.taskexecutor.queue;

import com.yy.gslbsdk.thread.ThreadPool;

import java.util.ArrayList;

import tv.athena.klog.api.KLog;
import tv.lorvenor.basesdk.api.BasicConfig;
import tv.lorvenor.basesdk.yyframework.taskexecutor.CpuUtils;
import tv.lorvenor.basesdk.yyframework.taskexecutor.TaskExecutor;

/**
 * 队列任务，保证当前正在执行的任务不超过threshold.
 */
public class TaskQueue implements ThreadPool.ITaskExecutor {

    // 当前任务队列最大并发量
    private static final int MAX_RUNNING_TASKS = (CpuUtils.getCoreCount() >= 4 ? 15 : 12);

    private final String className = TaskQueue.class.getName();

    // 正在执行的
    private volatile int runningCount = 0;
    // 等待执行的任务
    private ArrayList<QueuedTask> pendingTasks = new ArrayList<>();


    @Override
    public boolean execute(final Runnable r) {
        synchronized (this) {
            pendingTasks.add(new QueuedTask(r));
        }
        // Called outside the lock. Each call starts at most one task, and that task is the head of
        // the list, not necessarily the one just added.
        runNextTask();
        return true;
    }

    private void onTaskFinished(final QueuedTask task) {
        synchronized (this) {
            runningCount--;
        }
        runNextTask();
    }

    private void runNextTask() {
        QueuedTask nextTask = null;
        synchronized (this) {
            // Example: with 4 or more cores the cap is 15, so while 15 tasks run, new work stays
            // pending until one finishes.
            if (runningCount < MAX_RUNNING_TASKS && pendingTasks.size() > 0) {
                nextTask = pendingTasks.get(0);
                pendingTasks.remove(0);
                if (nextTask != null) {
                    runningCount++;
                }
            }
        }

        if (nextTask != null) {
            TaskExecutor.execute(nextTask);
        }
    }

    private class QueuedTask implements Runnable {
        private Runnable runnable;

        public QueuedTask(Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public void run() {
            try {
                if (runnable != null) {
                    runnable.run();
                }
                onTaskFinished(this);
                if (BasicConfig.getInstance().isDebuggable() && runnable != null) {
                    synchronized (TaskQueue.this) {
                        KLog.debug(className,
                                "onTaskFinished:" + runnable + "  RunnablesToPost" + pendingTasks.size());
                    }
                }
            } catch (Throwable e) {
                // A failing task still frees its slot and starts the next one before the Throwable
                // is rethrown on the executor thread.
                onTaskFinished(this);
                KLog.debug(className, "onTaskFinished:" + runnable + " error:" + e);
                throw e;
            }
        }
    }
}
