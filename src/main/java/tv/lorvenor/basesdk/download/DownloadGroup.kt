package tv.lorvenor.basesdk.download

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import tv.athena.klog.api.KLog
import tv.lorvenor.basesdk.kpi.download.DownloadFileInfo

/**
 * 下载组，与baseTask无异；只是多了2个步骤：
 *  1) 分组：下载任务加入列表 [items]
 *  2) 将所有任务（多线程）合并成单任务 [subscribeItems]
 */
class DownloadGroup(private val key: String, private val items: List<DownloadItem>, dispatcher: DownloadController) : BaseDownloadTask(dispatcher = dispatcher) {

    private val disposables = CompositeDisposable()

    override fun createObservable(): Observable<DownloadFileInfo> {

        return clearOnTerminate(Observable.create<DownloadFileInfo> { emitter ->
            if (items.isEmpty()) {
                emitter.onNext(DownloadFileInfo(null, 100, true, ""))
                emitter.onComplete()
            } else {
                subscribeItems(emitter)
            }
        }.doOnDispose {
                    KLog.info(logTag, "Task $key Had Been Disposed")
                    // Disposing or failing the group disposes every item subscription, so the
                    // child downloads are released.
                    disposables.dispose()
                })
                .doOnError() {
                    KLog.info(logTag, "Task $key Had Error!")
                    disposables.dispose()
                }
    }

    private fun subscribeItems(emitter: ObservableEmitter<DownloadFileInfo>) {
        // Locks items so that changePriority cannot run while the item subscriptions are being
        // made.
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
    override fun setMaxPriority(priority: Int) {
        synchronized(items) {
            items.forEach { it.setMaxPriority(priority) }
        }
    }

    /**
     * 计算
     * progress 分式类型
     * 除法规则: 百分比值 = 进度值 / 总值
     * 百分比参考: index * 100
     * 总值：items.size
     * 进度值叠加: progress.progress
     */
    fun computeProgress(index: Int, total: Int, progress: Int): Int {
        // Each term is divided separately with integer division. For example, with 4 items, index
        // 2 and item progress 50: 50/4 + 200/4 = 12 + 50 = 62. The value reflects only the
        // reporting item's index.
        return progress / total + index * 100 / total
    }
    override fun getUrl() = key

    companion object {
        private const val logTag = "Downloader-Item"
    }

    private class ItemProgressConsumer(private val index: Int, private val group: DownloadGroup, private val emitter: ObservableEmitter<DownloadFileInfo>) : Consumer<DownloadFileInfo> {
        override fun accept(it: DownloadFileInfo) {
            val progress = group.computeProgress(index, group.items.size, it.progress)
            emitter.onNext(DownloadFileInfo(it.file, progress, false, it.remoteUrl))
        }
    }

    private class ItemErrorConsumer(private val index: Int, private val item: DownloadItem, private val group: DownloadGroup, private val emitter: ObservableEmitter<DownloadFileInfo>) : Consumer<Throwable> {
        override fun accept(it: Throwable) {
            KLog.error(logTag, "Had Download Error! Task ${group.key} Index:${index + 1}/${group.items.size}" +
                    " Item: $item ${emitter.isDisposed}", it)
            // After the first item error the emitter is terminated, and a second onError would go
            // to the RxJavaPlugins global error handler.
            if (!emitter.isDisposed) {
                emitter.onError(it)
            }
        }
    }

    private class ItemFinishAction(private val index: Int, private val item: DownloadItem, private val group: DownloadGroup, private val emitter: ObservableEmitter<DownloadFileInfo>) : Action {
        override fun run() {
            // Only the completion of the item with the highest index emits the final 100% event
            // and completes the group.
            if (index == group.items.size - 1) {
                emitter.onNext(DownloadFileInfo(null, 100, true, ""))
                emitter.onComplete()
            }
            KLog.info(logTag, "Had Finish Task ${group.key} ${index + 1}/${group.items.size} ${item.info.url}")
        }
    }

}
