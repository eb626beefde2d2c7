/*
 * Runs Runnables on a background Looper thread and buffers any that are enqueued before the looper
 * exists. enqueue adds work to a pending list while the thread isn't alive or has no looper, and
 * otherwise posts it to a lazily created Handler. run prepares the looper, publishes it under lock
 * and wakes getHandler waiters. It then lowers its priority and flushes the pending list before
 * looping. When the loop ends, releaseQueue clears pending work and callbacks.
 */
package com.common.util.handler

import android.os.Handler
import android.os.Looper
import android.os.Process
import android.support.annotation.CallSuper
import tv.athena.klog.api.KLog
import java.util.LinkedList

/**
 * 默认处理队列，并开启子线程
 *
 * @param T 函数参数类型
 *
 */
class RunnableHandlerThread<T : Runnable> : Thread {

    /**
     * 处理线程对应的Looper
     */
    private var looper: Looper? = null

    /**
     * 内部对Runnable的持有handler
     */
    private var handler: Handler? = null

    /**
     * Pending runnables kept in enqueue order; flushPending drains this list once the looper is
     * published.
     */
    private var queue: MutableList<T>? = LinkedList<T>()

    private var tid = -1
    private val lock = java.lang.Object()


    constructor() {
    }

    /**
     * Performs the Runnable call asynchronously.
     *
     * @param runnable The target callback implement.
     */
    @Synchronized
    fun enqueue(runnable: T?) {
        KLog.info("ExposeHandlerThread", "enqueue():$runnable, isAlive():$isAlive")
        if (runnable == null) {
            return
        }

        // If the thread has started but run has not yet set the looper, the runnable waits here
        // until flushPending posts it.
        if (!isAlive || looper == null) {
            queue!!.add(runnable)
        } else {
            val handler = getHandler()
            handler!!.post(runnable)
        }
    }

    override fun run() {
        tid = Process.myTid()
        try {
            Looper.prepare()

            // The looper is set and waiters are notified under the same lock that getHandler waits
            // on, so a blocked caller sees the new value.
            synchronized(lock) {
                looper = Looper.myLooper()

                try {
                    lock.notifyAll()
                } catch (e: IllegalMonitorStateException) {
                    e.printStackTrace()
                }

            }
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)

            flushPending()

            // Blocks until the looper quits; only after that does the finally block run.
            Looper.loop()
        } finally {
            // Runs even if setup throws, so the pending list is emptied either way.
            releaseQueue()
        }

        tid = -1
    }


    /**
     * Get the Handler instance.
     */
    fun getHandler(): Handler? {
        if (!isAlive) {
            throw IllegalArgumentException("thread is not start.")
        }
        synchronized(lock) {
            // Wait for the thread to start
            while (isAlive && looper == null) {
                try {
                    lock.wait()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

            }
        }
        if (handler == null) {
            handler = Handler(looper!!)
        }
        return handler
    }

    /**
     * Enqueue the queue functions.
     */
    @CallSuper
    @Synchronized
    fun flushPending() {
        KLog.info("ExposeHandlerThread", "onStart():${queue!!}")
        if (queue != null) {

            if (queue!!.isEmpty()) {
                return
            } else {
                val iterator = queue!!.iterator()
                while (iterator.hasNext()) {
                    // Calling the synchronized enqueue again works because the monitor is
                    // reentrant; the looper is set by now, so each item is posted, and remove
                    // leaves the list empty.
                    enqueue(iterator.next())
                    iterator.remove()
                }
            }
        }
    }

    /**
     * Clear the pending queue and remove the callbacks.
     */
    @CallSuper
    fun releaseQueue() {
        KLog.info("ExposeHandlerThread", "onStop():${queue!!}")
        queue!!.clear()
        if (isAlive && looper != null) {
            val handler = getHandler()
            // A null token removes every callback and message still queued on this handler.
            handler!!.removeCallbacksAndMessages(null)
        }
    }
}
