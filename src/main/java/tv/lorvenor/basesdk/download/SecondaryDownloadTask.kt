/*
 * Runs a main download as the returned stream and, when that stream is subscribed, schedules a
 * secondary download that runs on its own and is not merged into the result. A volatile flag
 * records whether the main stream has been disposed or has failed. The scheduled step reads that
 * flag to decide whether to start the secondary or to skip it. The finish action runs when the
 * secondary ends, or right away when it is skipped. The URL comes from the main task, and priority
 * is passed on to both tasks.
 */
package tv.lorvenor.basesdk.download

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import tv.athena.klog.api.KLog
import tv.athena.util.taskexecutor.TaskExecutor
import tv.lorvenor.basesdk.kpi.download.DownloadFileInfo

class SecondaryDownloadTask(
    private val mainItem: DownloadTask,
    private val secondaryItem: DownloadTask,
    dispatcher: DownloadController
) : BaseDownloadTask(dispatcher) {

    override fun createObservable(): Observable<DownloadFileInfo> {
        return mainItem.download()
            .doOnNext {

            }
            .doOnDispose {
                // Completion of the main stream does not set this flag, so the secondary keeps
                // running after the main succeeds. Only dispose or error stop it.
                mainTerminated = true
                secondaryDisposable?.dispose()
                KLog.info("Downloader-Item", "MainDownloadItem ${getUrl()} Had Disposed, Cancel ")
            }
            .doOnError {
                mainTerminated = true
                secondaryDisposable?.dispose()
            }
            .doOnComplete {

            }
            .doOnSubscribe {
                // Resets the flag on each subscription, so a resubscribe after an earlier error
                // can start the secondary again.
                mainTerminated = false
                postSecondaryDownload()
                KLog.info("Downloader-Item", "MainDownloadItem ${getUrl()} Had Subscribe ")
            }
    }

    private fun postSecondaryDownload() {
        // The empty task only defers the check to TaskExecutor's result callback, giving the main
        // stream a chance to fail or be disposed before the secondary is started.
        TaskExecutor.createTask({}).onResult({
            if (!mainTerminated) {
                performSecondaryDownload()
            } else {
                // The secondary never starts, so the finish action runs here instead of at its end.
                clearOnTerminate(Observable.empty()).subscribe()
            }
        }).execute()
    }

    private var secondaryDisposable: Disposable? = null

    /**
     * Written in the main stream's callbacks and read in the TaskExecutor callback, which may run
     * on other threads.
     */
    @Volatile
    private var mainTerminated = false

    private fun performSecondaryDownload() {
        // The finish action is wrapped around the secondary stream, so it runs when the secondary
        // completes, fails or is disposed.
        secondaryDisposable = secondaryItem.download()
            .let {
                clearOnTerminate(it)
            }.observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                // Nothing
            }, {
                KLog.error("Downloader-Item", "SecondaryDownloadItem ${getUrl()} Error: $it ")
            }, {
                KLog.error("Downloader-Item", "SecondaryDownloadItem ${getUrl()} onCompleted ")
            })
        // This re-check covers the main stream ending between the flag test in
        // postSecondaryDownload and this assignment, when the dispose in the main stream's
        // callbacks found no handle to dispose.
        if (mainTerminated) {
            secondaryDisposable?.dispose()
        }
        KLog.info("Downloader-Item", "Perform Download Secondary Task ")
    }

    /**
     * Returns null once the secondary task has completed, as BaseDownloadTask.getResult does.
     */
    fun getSecondaryObservable(): Observable<DownloadFileInfo>? {
        return secondaryItem.getResult()
    }

    override fun setPriority(priority: Int) {
        synchronized(this) {
            synchronized(this) {
                mainItem.setPriority(priority)
                secondaryItem.setPriority(priority)
            }
        }
    }

    override fun getUrl(): String {
        return mainItem.getUrl()
    }
}
