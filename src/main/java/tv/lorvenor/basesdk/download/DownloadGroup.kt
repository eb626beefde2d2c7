/*
 * Runs a fixed list of DownloadItem downloads as one observable. Subscribing to it subscribes to
 * every item, records each item's latest progress, and emits the group average as non-final
 * events. Item subscriptions are collected in disposables, which are disposed when the group is
 * disposed or errors, so the first item error stops the remaining items. The final 100% event is
 * sent once finishedCount reaches the item count; an empty list emits it at once.
 */
package tv.lorvenor.basesdk.download

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.util.concurrent.atomic.AtomicInteger
import tv.athena.klog.api.KLog
import tv.lorvenor.basesdk.kpi.download.DownloadFileInfo

/**
 * 下载组，与baseTask无异；只是多了2个步骤：
 *  1) 分组：下载任务加入列表 [items]
 *  2) 将所有任务（多线程）合并成单任务 [subscribeItems]
 */
class DownloadGroup(private val key: String, private val items: List<DownloadItem>, dispatcher: DownloadController) : BaseDownloadTask(dispatcher = dispatcher) {

    private val disposables = CompositeDisposable()

    /**
     * One slot per item, indexed like items, holding that item's latest reported progress.
     */
    private val itemProgress = IntArray(items.size)

    /**
     * Atomic because items may complete concurrently; it is never reset.
     */
    private val finishedCount = AtomicInteger(0)

    override fun createObservable(): Observable<DownloadFileInfo> {

        return clearOnTerminate(Observable.create<DownloadFileInfo> { emitter ->
            if (items.isEmpty()) {
                // With no items there is nothing to average, so the group finishes at once and
                // computeProgress is never called with a total of 0.
                emitter.onNext(DownloadFileInfo(null, 100, true, ""))
                emitter.onComplete()
            } else {
                subscribeItems(emitter)
            }
        }.doOnDispose {
                    KLog.info(logTag, "Task $key Had Been Disposed")
                    disposables.dispose()
                })
                .doOnError() {
                    KLog.info(logTag, "Task $key Had Error!")
                    disposables.dispose()
                }
    }

    private fun subscribeItems(emitter: ObservableEmitter<DownloadFileInfo>) {
        // Takes the items lock, the same one setPriority uses, so priority changes do not
        // interleave with subscribing.
        synchronized(items) {
            items.forEachIndexed { index, item ->
                disposables.add(item.download()
                        .subscribe(
                                ItemProgressConsumer(index, this, emitter),
                                ItemErrorConsumer(index, item, this, emitter),
                                ItemFinishAction(index, item, this, emitter)
                        ))
            }
        }
    }

    @Synchronized
    override fun setPriority(priority: Int) {
        synchronized(items) {
            // Each item passes the new priority on to the dispatcher itself.
            items.forEach { it.setPriority(priority) }
        }
    }

    /**
     * 计算
     * progress 分式类型
     * 除法规则: 百分比值 = 进度值 / 总值
     * 百分比参考: 各项最新进度之和
     * 总值：items.size
     * 进度值叠加: progress.progress
     */
    @Synchronized
    fun computeProgress(index: Int, total: Int, progress: Int): Int {
        // Records the latest progress of the reporting item and returns the average over all
        // items, so the value reflects every item of the group.
        itemProgress[index] = progress
        // Integer division truncates: 3 items at 100, 50 and 0 give 150 / 3 = 50, and 100, 100, 99
        // give 299 / 3 = 99. Synchronized so concurrent reports from different items do not
        // interleave.
        return itemProgress.sum() / total
    }
    /**
     * The group reports its key, not any item's url.
     */
    override fun getUrl() = key

    companion object {
        private const val logTag = "Downloader-Item"
    }

    private class ItemProgressConsumer(private val index: Int, private val group: DownloadGroup, private val emitter: ObservableEmitter<DownloadFileInfo>) : Consumer<DownloadFileInfo> {
        override fun accept(info: DownloadFileInfo) {
            val progress = group.computeProgress(index, group.items.size, info.progress)
            // Keeps the item's file and remote url but carries the group average and
            // finished=false.
            emitter.onNext(DownloadFileInfo(info.file, progress, false, info.remoteUrl))
        }
    }

    private class ItemErrorConsumer(private val index: Int, private val item: DownloadItem, private val group: DownloadGroup, private val emitter: ObservableEmitter<DownloadFileInfo>) : Consumer<Throwable> {
        override fun accept(error: Throwable) {
            KLog.error(logTag, "Had Download Error! Task ${group.key} Index:${index + 1}/${group.items.size}" +
                    " Item: $item ${emitter.isDisposed}", error)
            // Only the first error reaches the group; once the emitter has errored or been
            // disposed, later item errors are only logged.
            if (!emitter.isDisposed) {
                emitter.onError(error)
            }
        }
    }

    private class ItemFinishAction(private val index: Int, private val item: DownloadItem, private val group: DownloadGroup, private val emitter: ObservableEmitter<DownloadFileInfo>) : Action {
        override fun run() {
            // Only after every item has completed does the group emit the final 100% event
            // and complete.
            if (group.finishedCount.incrementAndGet() == group.items.size) {
                emitter.onNext(DownloadFileInfo(null, 100, true, ""))
                emitter.onComplete()
            }
            KLog.info(logTag, "Had Finish Task ${group.key} ${index + 1}/${group.items.size} ${item.info.url}")
        }
    }

}
