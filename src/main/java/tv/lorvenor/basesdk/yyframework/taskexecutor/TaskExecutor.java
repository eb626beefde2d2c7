/*
 * Static entry point that runs Runnables on one shared FifoPriorityThreadPoolExecutor, optionally
 * after a delay, and posts an optional callback to the main thread when the runnable returns
 * normally. Each submission is wrapped in a PoolTask taken from a bounded free list and recycled
 * after it runs. Delays are timed by a Handler on the main looper, which then passes the wrapper
 * to the pool. delayedTasks and runningTasks map each caller runnable to its wrapper while it
 * waits. SerialTaskQueue starts its DelayedTasks one at a time.
 */
package tv.lorvenor.basesdk.yyframework.taskexecutor;

import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import tv.athena.klog.api.KLog;
import tv.lorvenor.basesdk.api.BasicConfig;

public class TaskExecutor {
    private static String TAG = "YYTaskExecutor";
    private static volatile NamedHandler mainHandler;
    /**
     * With more than four cores the pool keeps 2 core threads and allows 8, otherwise 1 and 4.
     */
    private static final int corePoolSize = CpuUtils.getCoreCount() > 4 ? 2 : 1;
    private static final int maxPoolSize = CpuUtils.getCoreCount() > 4 ? 8 : 4;
    /**
     * Debuggable builds rethrow uncaught task failures, while other builds only log them.
     */
    private static FifoPriorityThreadPoolExecutor executor = new FifoPriorityThreadPoolExecutor(corePoolSize, maxPoolSize, BasicConfig.getInstance().isDebuggable() ? FifoPriorityThreadPoolExecutor.UncaughtThrowableStrategy.THROW :
            FifoPriorityThreadPoolExecutor.UncaughtThrowableStrategy.LOG);
    /**
     * Keyed by the caller's runnable, so scheduling the same runnable twice overwrites the first
     * entry. Guarded by locking the map itself.
     */
    private static final HashMap<Runnable, Runnable> delayedTasks = new HashMap();
    private static final HashMap<Runnable, Runnable> runningTasks = new HashMap();
    static final HashMap<Runnable, TaskExecutor.IdleTask> idleHandlers = new HashMap();
    private static Thread thread = null;


    public TaskExecutor() {
    }

    public static void execute(final Runnable runnable) {
        executeDelayed(runnable, 0L);
    }

    public static void executeDelayed(Runnable runnable, long delay) {
        executeWithCallback(runnable, null, delay, 10);
    }

    public static void executeWithCallback(final Runnable runnable, final Runnable callback, long delay, final int priority) {
        if (runnable != null) {
            if (delay < 0L) {
                delay = 0L;
            }

            // Any positive priority maps to 0 and any negative one to 10, and 0 stays 0. The
            // default 10 from executeDelayed therefore becomes 0, and in the pool queue 10 is
            // taken before 0.
            int threadPriority = priority;
            if (priority < 0) {
                threadPriority = 10;
            } else if (priority > 0) {
                threadPriority = 0;
            }

            PoolTask task = TaskExecutor.PoolTask.obtain();
            // obtain returns null when the free list is empty, so a new wrapper is built. Its run
            // reads the wrapper's fields, so a recycled instance runs whatever is assigned to it
            // later.
            if (task == null) {
                // inside this pooled task, runnable/priority/callback refer to its own fields
                task = new TaskExecutor.PoolTask() {
                    public void run() {
                        try {
                            // Pool threads start at priority 10, so a task marked 0 raises its
                            // thread for the run and the finally block lowers it back.
                            if (priority != 10) {
                                android.os.Process.setThreadPriority(priority);
                            }

                            // Removed before running, so runningTasks holds only wrappers still
                            // waiting in the pool queue.
                            synchronized (TaskExecutor.runningTasks) {
                                TaskExecutor.runningTasks.remove(runnable);
                            }

                            runnable.run();
                            if (this.callback != null) {
                                TaskExecutor.getMainHandler().post(this.callback);
                            }
                        } catch (Throwable e) {
                            // Catching Throwable keeps a failing task from ending the worker
                            // thread. In debuggable builds the error is rethrown on the main
                            // thread instead.
                            synchronized (TaskExecutor.runningTasks) {
                                TaskExecutor.runningTasks.remove(runnable);
                            }
                            KLog.error(TAG, "YYTaskExecutor execute error one:", e, new Object[0]);
                            if (BasicConfig.getInstance().isDebuggable()) {
                                TaskExecutor.getMainHandler().post(new Runnable() {
                                    public void run() {
                                        throw new RuntimeException(TaskExecutor.stackTraceOf(e), e);
                                    }
                                });
                            }
                        } finally {
                            if (priority != 10) {
                                try {
                                    android.os.Process.setThreadPriority(10);
                                } catch (Throwable t) {
                                    Log.e("YYTaskExecutor", " error ignore: " + t.getMessage());
                                }
                            }

                            // Recycled in finally whatever the outcome. The fields are cleared
                            // here, so nothing after this may use them.
                            this.recycle();
                        }

                    }
                };
            }

            task.runnable = runnable;
            task.callback = callback;
            task.priority = threadPriority;
            if (delay > 0L) {
                // A delayed task waits on the main handler, and when it fires it drops its
                // delayedTasks entry and submits the wrapper. For example, executeDelayed(r, 500)
                // reaches the pool about 500 ms later.
                final TaskExecutor.PoolTask poolTask = task;
                Runnable delayedTask = new Runnable() {
                    public void run() {
                        synchronized (TaskExecutor.delayedTasks) {
                            TaskExecutor.delayedTasks.remove(runnable);
                        }

                        TaskExecutor.executeTask(poolTask);
                    }
                };
                synchronized (delayedTasks) {
                    delayedTasks.put(runnable, delayedTask);
                }

                postDelayed(delayedTask, delay);
            } else {
                executeTask(task);
            }

        }
    }

    private static void executeTask(TaskExecutor.PoolTask task) {
        if (task != null && task.runnable != null) {
            try {
                // After shutdown the task is dropped: it never runs and its callback is never
                // posted.
                if (!executor.isShutdown()) {
                    synchronized (runningTasks) {
                        runningTasks.put(task.runnable, task);
                    }

                    executor.execute(task);
                }
            } catch (Throwable e) {
                // Failures from executor.execute, such as a RejectedExecutionException, land here.
                // Debuggable builds rethrow them on the main thread.
                if (BasicConfig.getInstance().isDebuggable()) {
                    getMainHandler().post(new Runnable() {
                        public void run() {
                            throw new RuntimeException(TaskExecutor.stackTraceOf(e), e);
                        }
                    });
                }
                KLog.error(TAG, "YYTaskExecutor execute error two:", e, new Object[0]);
            }

        }
    }

    public static void postDelayed(Runnable runnable, long delay) {
        if (runnable != null) {
            getMainHandler().postDelayed(runnable, delay);
        }
    }

    static NamedHandler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new NamedHandler("MainThreadHandler + 8", Looper.getMainLooper());
        }

        return mainHandler;
    }

    private static String stackTraceOf(Throwable t) {
        return Log.getStackTraceString(t);
    }

    static class IdleTask implements MessageQueue.IdleHandler {
        /**
         * Reads the main Looper's private mQueue field by reflection. It stays null if that fails,
         * which IdleTaskRunnable checks before using it.
         */
        static final MessageQueue queue = (MessageQueue) ReflectionHelper.getFieldValue(Looper.getMainLooper(), "mQueue");
        private static final Handler handler = new NamedHandler("IdleHandler", Looper.getMainLooper());
        Runnable task;
        private Runnable cancelTask;

        IdleTask() {
        }

        /**
         * Runs the task once when the main queue goes idle, first cancelling the pending
         * cancelTask. Returning false makes MessageQueue drop this handler.
         */
        public boolean queueIdle() {
            handler.removeCallbacks(this.cancelTask);
            this.task.run();
            synchronized (TaskExecutor.idleHandlers) {
                TaskExecutor.idleHandlers.remove(this.task);
            }

            return false;
        }
    }

    public abstract static class RunnableTask implements Runnable {
    }

    /**
     * pendingTasks keeps the order, taskMap maps each runnable to its DelayedTask, and running
     * allows one task at a time. All three are guarded by this queue's monitor.
     */
    static class SerialTaskQueue implements SerialTask {
        ArrayList<Runnable> pendingTasks = new ArrayList();
        ArrayMap<Runnable, TaskExecutor.DelayedTask> taskMap = new ArrayMap();
        boolean running = false;

        private SerialTaskQueue() {
        }

        final void runNext() {
            TaskExecutor.DelayedTask task = null;
            synchronized (this) {
                // While one task runs, the next start comes from SerialTaskQueueTask.run when it
                // finishes.
                if (this.running) {
                    return;
                }

                if (!this.running && this.pendingTasks.size() > 0) {
                    // The head stays in pendingTasks here, and SerialTaskQueueTask.run removes it
                    // when it starts. Setting running inside the lock lets only one caller start
                    // it.
                    task = (TaskExecutor.DelayedTask) this.taskMap.get(this.pendingTasks.get(0));
                    this.running = true;
                }
            }

            if (task != null) {
                // The DelayedTask itself is submitted as the runnable, so it gets its own PoolTask
                // wrapper and its priority goes through the mapping in executeWithCallback again.
                TaskExecutor.executeWithCallback(task, null, task.delay, task.priority);
            }

        }
    }

    abstract static class DelayedTask extends TaskExecutor.PoolTask {
        long delay;

        DelayedTask() {
        }
    }

    private abstract static class PoolTask implements Comparable, Runnable, PriorityProvider {
        private static TaskExecutor.PoolTask pool;
        private static int poolSize;
        private static final Object poolLock = new Object();
        Runnable runnable;
        Runnable callback;
        int priority;
        private TaskExecutor.PoolTask next;

        private PoolTask() {
        }


        public int compareTo(Object other) {
            return this.comparePriority((PriorityProvider) other);
        }


        public int getPriority() {
            return this.priority;
        }


        public int hashCode() {
            return this.priority;
        }

        public int comparePriority(PriorityProvider other) {
            // Larger priority comes first: this 10 against other 0 gives 0 - 10 = -10. Because no
            // sequence is compared, equal priorities have no set order in the queue.
            return other.getPriority() - this.priority;
        }

        private void reset() {
            this.runnable = null;
            this.callback = null;
            this.priority = 10;
        }

        public static TaskExecutor.PoolTask obtain() {
            synchronized (poolLock) {
                if (pool != null) {
                    TaskExecutor.PoolTask m = pool;
                    pool = m.next;
                    m.next = null;
                    --poolSize;
                    return m;
                } else {
                    return null;
                }
            }
        }

        void recycle() {
            this.reset();
            synchronized (poolLock) {
                // At most 100 wrappers are kept, and any more are left to the garbage collector.
                if (poolSize < 100) {
                    this.next = pool;
                    pool = this;
                    ++poolSize;
                }

            }
        }
    }
}
