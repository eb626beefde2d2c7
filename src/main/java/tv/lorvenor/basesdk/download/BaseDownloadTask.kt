/*
 * Builds a download stream from the subclass's createObservable(), records its subscription handle
 * and completion, and caches it so later subscribers share one run. cancel() disposes that handle,
 * and getResult() returns the cached stream while it has not yet completed. Subclasses wrap their
 * own streams with clearOnTerminate so the action passed to setDisposable runs when those streams
 * end.
 */
package tv.lorvenor.basesdk.download

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import tv.athena.klog.api.KLog
import tv.lorvenor.basesdk.kpi.download.DownloadFileInfo

abstract class BaseDownloadTask(
    private val dispatcher: DownloadController
) : DownloadTask {
    private var observable: Observable<DownloadFileInfo>? = null

    private var disposable: Disposable? = null

    private var finishAction: Action? = null

    private var finished = false


    fun getDispatcher() = dispatcher

    final override fun download(): Observable<DownloadFileInfo> {
        // cache() makes every subscriber share one upstream subscription, so the doOnSubscribe and
        // doOnComplete hooks above it fire once per download() call, not once per subscriber.
        return createObservable().doOnSubscribe {
            // Disposing this upstream handle in cancel() stops the work for all subscribers of the
            // cached stream.
            disposable = it
        }.doOnComplete {
            KLog.info("Downloader-Item", "Main Item doOnComplete")
            finished = true
        }
            .cache()
            .apply {
                // Each call to download() builds a new stream and replaces the stored one, which
                // getResult() hands out.
                observable = this
            }
    }

    final override fun cancel() {
        // Does nothing if download() was never subscribed, because the handle is still null.
        disposable?.apply {
            if (!isDisposed) {
                disposable?.dispose()
                KLog.info("Downloader-Item", "Disposed Task ${getUrl()}")
            }
        }
    }

    final override fun getResult(): Observable<DownloadFileInfo>? {
        // Null is also returned before download() is first called, since observable starts null.
        return if (finished) {
            KLog.info("Downloader-Item", "getDownloadObservable: Had Finished, return null")
            null
        } else {
            observable
        }
    }

    override fun setDisposable(action: Action) {
        finishAction = action
    }

    // Runs the finish action once, whether the observable completes, fails or is disposed.
    fun clearOnTerminate(observable: Observable<DownloadFileInfo>): Observable<DownloadFileInfo> {
        return observable.doOnComplete {
            finishAction?.run()
            finishAction = null
        }.doOnDispose {
            finishAction?.run()
            finishAction = null
        }.doOnError {
            finishAction?.run()
            finishAction = null
        }
    }

    abstract fun createObservable(): Observable<DownloadFileInfo>

}
