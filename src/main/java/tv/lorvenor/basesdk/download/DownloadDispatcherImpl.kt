/*
 * Schedules file downloads so that at most maxCount run at once. Each request becomes a
 * FileDownloader tied to its emitter, and startOrQueue either runs it on the pool and adds it to
 * runningQueue or parks it in waitingQueue. When a worker's download() returns, handleFinished
 * removes the task, puts it back in waitingQueue if its canceled flag is set, starts one waiting
 * task and runs the preemption check. New queued tasks and priority changes also trigger that
 * check. Every method that touches the two queues is synchronized on this instance or only called
 * from one that is.
 */
package tv.lorvenor.basesdk.download

import android.text.TextUtils
import io.reactivex.Observable
import okhttp3.internal.Util
import tv.athena.klog.api.KLog
import tv.lorvenor.basesdk.http.HttpClientManager
import tv.lorvenor.basesdk.kpi.download.DownloadFileInfo
import java.util.Comparator
import java.util.PriorityQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * 目标：下载任务调度中心
 * 1、控制最大并发数
 * 2、下载线程池：
 * 核心线程数为0、最大线程数Integer型的最大值、超时时长60s、同步队列
 * 分析：没有空闲线程时，会 new 线程；有空闲线程时任务直接交由线程执行，不放入workQueue中。
 *
 *  变量：
 *  executor 子线程
 *  runningQueue 正在下载的任务
 *  waitingQueue 排队的任务
 *  httpClient http框架
 */
class DownloadDispatcherImpl(
        private var maxCount: Int) : DownloadController {

    /**
     * Created lazily by getExecutor when the first task starts; it is not shut down here.
     */
    private var executor: ExecutorService? = null

    /**
     * 等待队列排序
     * [FileDownloader.compareByPriority]
     */
    private object WaitingOrder : Comparator<FileDownloader> {
        /**
         * Reversed against RunningOrder, so the heads of waitingQueue and runningQueue sit at
         * opposite ends of the compareByPriority order; cancelLowerPriority compares exactly these
         * two heads.
         */
        override fun compare(o1: FileDownloader, o2: FileDownloader): Int {
            return (o2).compareByPriority(o1)
        }
    }

    private object RunningOrder : Comparator<FileDownloader> {
        override fun compare(o1: FileDownloader, o2: FileDownloader): Int {
            return (o1).compareByPriority(o2)
        }
    }

    private val waitingQueue = PriorityQueue<FileDownloader>(/*initialCapacity = */8, /*comparator = */WaitingOrder)

    /**
     * Sized by the initial maxCount only; a PriorityQueue grows past its initial capacity, so a
     * later setMaxCount needs no resize.
     */
    private val runningQueue = PriorityQueue<FileDownloader>(/*initialCapacity = */maxCount, /*comparator = */RunningOrder)

    // 5: TYPE_DOWNLOAD_FILE
    private val httpClient = HttpClientManager.getInstance().getClient(5)

    init {
        // Matches OkHttp's concurrent request limit for this client to maxCount; setMaxCount keeps
        // the two in step.
        httpClient.dispatcher().setMaxRequests(maxCount)
        KLog.info(logTag, "init Max Downloading Count: %s", maxCount)
    }

    override fun setMaxCount(count: Int) {
        // Raising the limit starts at most one waiting task here, because promoteWaiting stops
        // after one start. Lowering it cancels nothing; it only blocks new starts until enough
        // running tasks finish.
        maxCount = count
        KLog.info(logTag, "set Max Downloading Count: %s", maxCount)
        promoteWaiting()
        httpClient.dispatcher().setMaxRequests(maxCount)
    }

    override fun download(url: String, savePath: String, priority: Int): Observable<DownloadFileInfo> {
        // Nothing is queued until subscription: each subscriber gets its own FileDownloader around
        // its emitter, and an exception thrown in this block, including those from startOrQueue,
        // reaches that subscriber as onError.
        return Observable.create { emitter ->
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(savePath)) {
                throw IllegalArgumentException("Url or savePath is Illegal!")
            }
            startOrQueue(FileDownloader(url, savePath, emitter, priority))
        }
    }

    /**
     * 优先级动态修改：
     * 1) 修改 running 和 waiting 中的 task
     * 调度策略 cancel 掉 running 中 优先级最低的 task
     */
    @Synchronized
    override fun changePriority(url: String, priority: Int): Boolean {
        // The waiting queue is tried first, and with || the running queue is searched only if
        // nothing changed there. Any change may let a waiting task outrank the running head, so
        // the preemption check follows.
        if (updatePriority(url, priority, waitingQueue) || updatePriority(url, priority, runningQueue)) {
            cancelLowerPriority()
            return true
        }
        KLog.info(logTag, "Changed Priority Failed! Not Found Url: $url")
        return false
    }

    private fun updatePriority(url: String, priority: Int, queue: PriorityQueue<FileDownloader>): Boolean {
        var withUrl: FileDownloader? = null
        // If several live entries share the url, the last one iterated is updated; disposed
        // entries are skipped.
        for (downloader in queue) {
            if (url == downloader.url && !(downloader).isDisposed) {
                withUrl = downloader
            }
        }
        // Returns false both when no live task matches and when the priority is already equal, so
        // changePriority logs not found in either case.
        if (withUrl == null || withUrl.priority == priority) {
            return false
        }
        // Removed and re-added around the change because a PriorityQueue does not reorder an
        // element whose priority is mutated in place.
        queue.remove(withUrl)
        KLog.info(logTag, "Update ${withUrl.saveFile} priority ${withUrl.priority} -> $priority")
        withUrl.priority = priority
        queue.add(withUrl)
        return true
    }

    private fun cancelLowerPriority() {
        val newTask = waitingQueue.peek()
        val oldTask = runningQueue.peek()
        KLog.info(logTag, "CancelLowerPriorityRunningTask: ${newTask?.priority} -> ${oldTask?.priority}")
        // Preempts only when the waiting head's priority is strictly greater: waiting 5 against
        // running 3 cancels the running task, 3 against 3 leaves it alone. Only the running head
        // is checked, so at most one task is cancelled per call, and it stays in runningQueue
        // until its worker returns to handleFinished.
        if (newTask != null && oldTask != null && oldTask.priority < newTask.priority && !oldTask.isDisposed) {
            oldTask.cancel()
            KLog.info(logTag, "Cancel Inside: $oldTask")
        }
    }

    @Synchronized
    private fun startOrQueue(task: FileDownloader) {
        // A live task with the same url refuses this request: like the save-path check below, the
        // throw reaches the new emitter as onError.
        if (hasActiveUrl(task.url)) {
            KLog.warn(logTag, "Warning! Task ${task.url} is Downloading, This request will be ignore! ")
            throw IllegalStateException("Task ${task.url} is Downloading!")
        }
        if (isSavePathTaken(task)) {
            throw IllegalArgumentException(" Difference Url but SaveFile is same, Path: ${task.saveFile.absolutePath}")
        }
        // Submitting before the add is harmless: handleFinished locks this same instance, so a
        // fast worker cannot remove the task before it is in runningQueue.
        if (runningQueue.size < maxCount) {
            performDownload(task)
            runningQueue.add(task)
        } else {
            KLog.info(logTag, "Add waiting list! Task: ${task.saveFile.name}")
            waitingQueue.add(task)
            // A queued task that outranks the running head preempts it at once instead of waiting
            // for a free slot.
            cancelLowerPriority()
        }
    }

    /**
     * Disposed entries do not count, so a url whose earlier task was disposed can be requested
     * again.
     */
    @Synchronized
    private fun hasActiveUrl(url: String): Boolean {
        for (downloader in waitingQueue) {
            if (url == downloader.url && !(downloader).isDisposed) {
                return true
            }
        }
        for (item in runningQueue) {
            if (url == item.url && !(item).isDisposed) {
                return true
            }
        }
        return false
    }

    /**
     * Rejects a request whose save file is already the target of a live task, even under a
     * different url; disposed tasks are ignored.
     */
    private fun isSavePathTaken(task: FileDownloader): Boolean {
        for (downloader in waitingQueue) {
            if (task.saveFile == downloader.saveFile && !(downloader).isDisposed) {
                return true
            }
        }
        for (item in runningQueue) {
            if (task.saveFile == item.saveFile && !(item).isDisposed) {
                return true
            }
        }
        return false
    }

    /**
     * 从等待队列取出任务开始下载
     */
    @Synchronized
    private fun promoteWaiting() {
        // Disposed tasks are dropped while polling; the break ends the loop after the first live
        // task starts, so each call starts at most one task even when several slots are free.
        while (runningQueue.size < maxCount && !waitingQueue.isEmpty()) {
            val poll = waitingQueue.poll()
            if (!poll.isDisposed) {
                performDownload(poll)
                runningQueue.add(poll)
                break
            } else {
                KLog.info(logTag, "Had been Canceled! url:${poll.saveFile.absolutePath}")
            }
        }
    }

    /**
     * 懒加载下载线程池
     */
    @Synchronized
    private fun getExecutor(): ExecutorService {
        // With zero core threads and a SynchronousQueue, each submission reuses an idle thread or
        // creates a new non-daemon one, and idle threads exit after 60 seconds. The pool is
        // unbounded, so concurrency is limited only by runningQueue and maxCount.
        executor = executor ?: ThreadPoolExecutor(
                /*corePoolSize = */0,
                /*maximumPoolSize = */Integer.MAX_VALUE,
                /*keepAliveTime = */60L,
                /*unit = */TimeUnit.SECONDS,
                /*workQueue = */SynchronousQueue(),
                /*threadFactory = */Util.threadFactory("Download Dispatcher", false)
        )
        return executor!!
    }

    /**
     * 创建子线程下载
     * @param task 下载任务
     */
    private fun performDownload(task: FileDownloader) {
        KLog.info(logTag, "Perform Download! Task: $task")
        // Clears any flag left from an earlier cancellation, so handleFinished sees canceled only
        // if this run was cancelled.
        task.canceled = false
        getExecutor().submit(Runnable {
            // download() blocks this pool thread; handleFinished then runs on the same thread once
            // it returns.
            task.download()
            handleFinished(task)
        })
    }

    /**
     * 取消任务如果没有调用，则说明下载完成；
     *      否则，把该任务添加到 waitingQueue中
     * @param task 下载任务
     */
    @Synchronized
    private fun handleFinished(task: FileDownloader) {
        // A cancelled task goes back to waitingQueue with its flag cleared, so promoteWaiting can
        // start it again later; any other task is simply dropped from running.
        val remove = runningQueue.remove(task)
        if (task.canceled) {
            task.canceled = false
            waitingQueue.add(task)
            KLog.info(logTag, "Canceled Downloader: $task, reAdd ready Queue")
        } else {
            KLog.info(logTag, "Finish Download: ${task.saveFile.name} Remove $remove")
        }
        // The freed slot lets one waiting task start, then the preemption check compares the new
        // heads.
        promoteWaiting()
        cancelLowerPriority()
    }

    companion object {
        private var logTag = "Downloader-Dispatcher"
    }

}
