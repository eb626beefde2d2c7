/*
 * A ThreadPoolExecutor that keeps waiting tasks in a PriorityBlockingQueue, so larger priority
 * values are taken first. Tasks created by newTaskFor, which submit uses, are PriorityFutureTasks.
 * Each takes its priority from the runnable and a sequence number from a shared counter, so equal
 * priorities run in submission order. After each task, afterExecute takes any exception held
 * inside a finished Future and passes it to the UncaughtThrowableStrategy given at construction.
 * PriorityThreadFactory is the default thread factory.
 */
package tv.lorvenor.basesdk.yyframework.taskexecutor;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import tv.athena.klog.api.KLog;

public class FifoPriorityThreadPoolExecutor extends ThreadPoolExecutor {
    private final UncaughtThrowableStrategy strategy;
    private final AtomicInteger taskSequence = new AtomicInteger();

    public FifoPriorityThreadPoolExecutor(
            int corePoolSize,
            int maxPoolSize,
            UncaughtThrowableStrategy strategy) {
        // Defaults to a 30-second keep-alive for idle threads above the core count, and to a
        // PriorityThreadFactory.
        this(corePoolSize, maxPoolSize, 30L, TimeUnit.SECONDS,
                new FifoPriorityThreadPoolExecutor.PriorityThreadFactory(), strategy);
    }

    public FifoPriorityThreadPoolExecutor(
            int corePoolSize,
            int maxPoolSize,
            long keepAliveTime,
            TimeUnit timeUnit,
            ThreadFactory threadFactory,
            UncaughtThrowableStrategy strategy) {
        // The raw PriorityBlockingQueue orders by compareTo, so every queued task must be
        // Comparable. Because of the casts in compareTo, it must also be a PriorityProvider.
        super(corePoolSize, maxPoolSize, keepAliveTime, timeUnit,
                new PriorityBlockingQueue(), threadFactory);
        this.strategy = strategy;
    }

    protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T result) {
        // getAndIncrement gives each wrapped task a distinct, rising sequence number.
        return new PriorityFutureTask(runnable, result, taskSequence.getAndIncrement());
    }

    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        // FutureTask catches the task's own exception, so t is null here, and get() rethrows it as
        // ExecutionException. Cancelled futures are skipped because get() would throw
        // CancellationException.
        if (t == null && r instanceof Future) {
            Future<?> future = (Future)r;
            if (future.isDone() && !future.isCancelled()) {
                try {
                    future.get();
                } catch (InterruptedException e) {
                    this.strategy.handle(e);
                } catch (ExecutionException e) {
                    this.strategy.handle(e);
                }
            }
        }

    }

    static class PriorityFutureTask<T> extends FutureTask<T> implements Comparable, PriorityProvider {
        private final int priority;
        private final int sequence;

        public int compareTo(Object other) {
            return this.comparePriority((PriorityProvider)other);
        }

        public PriorityFutureTask(Runnable runnable, T result, int sequence) {
            super(runnable, result);
            if (runnable instanceof PriorityProvider) {
                this.priority = ((PriorityProvider)runnable).getPriority();
            } else {
                // Runnables that supply no priority get 10.
                this.priority = 10;
            }

            this.sequence = sequence;
        }

        public boolean equals(Object o) {
            if (o instanceof FifoPriorityThreadPoolExecutor.PriorityFutureTask) {
                FifoPriorityThreadPoolExecutor.PriorityFutureTask that = (FifoPriorityThreadPoolExecutor.PriorityFutureTask)o;
                return this.sequence == that.sequence && this.priority == that.priority;
            } else {
                return false;
            }
        }

        public int hashCode() {
            return this.priority * 31 + this.sequence;
        }

        public int comparePriority(PriorityProvider other) {
            // Larger priority sorts first, then smaller sequence. For example, this 10 against
            // other 5 gives 5 - 10 = -5, so this runs first. Two priority-10 tasks with sequences
            // 3 and 5 give 3 - 5 = -2, so sequence 3 runs first.
            int result = other.getPriority() - this.priority;
            if (result == 0 && other instanceof FifoPriorityThreadPoolExecutor.PriorityFutureTask) {
                result = this.sequence - ((FifoPriorityThreadPoolExecutor.PriorityFutureTask)other).sequence;
            }

            return result;
        }

        public int getPriority() {
            return this.priority;
        }
    }

    public static enum UncaughtThrowableStrategy {
        IGNORE,
        LOG {
            protected void handle(Throwable t) {
                KLog.error("YYThreadPoolExecutor",
                        "Request threw uncaught throwable", t, new Object[0]);
            }
        },
        THROW {
            protected void handle(Throwable t) {
                super.handle(t);
                // The wrapping RuntimeException escapes afterExecute on the worker thread.
                throw new RuntimeException(t);
            }
        };

        private UncaughtThrowableStrategy() {
        }

        protected void handle(Throwable t) {
        }
    }

    public static class PriorityThreadFactory implements ThreadFactory {
        int threadCount = 0;

        public Thread newThread(Runnable runnable) {
            // The count is read before it is incremented, giving sodaTask-thread-0, -1 and so on.
            Thread t = new Thread(runnable, "sodaTask-thread-" + threadCount) {
                public void run() {
                    // setThreadPriority applies to the calling thread, so it must run inside the
                    // new thread. 10 is Android's background priority.
                    android.os.Process.setThreadPriority(10);
                    super.run();
                }
            };
            ++threadCount;

            return t;
        }
    }
}
