/*
 * Handles a failed history song list request for a SongSelectionViewModel. It publishes a failed
 * MvDataPage to the history LiveData, logs the cause and message, and then disposes the shared
 * subscription.
 */
package tv.lorvenor.ktv.viewmodel.songselection

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref
import tv.athena.klog.api.KLog
import tv.lorvenor.ktv.data.songselection.MvDataPage

internal class HistorySongListErrorHandler(private val viewModel: SongSelectionViewModel, private val disposableRef: Ref.ObjectRef<Disposable?>) : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        onHistorySongsError(throwable)
    }

    fun onHistorySongsError(throwable: Throwable) {
        viewModel.getHistoryDataPage().value = MvDataPage(false, true)
        KLog.error(SongSelectionViewModel.TAG, "ktv history song list request error, cause:" + throwable.cause + ", message:"
                + throwable.message)
        // The Disposable is read from the shared Ref when this runs, not when the handler is
        // built. It is disposed only if it is set and not already disposed.
        if (disposableRef.element != null && !disposableRef.element!!.isDisposed) {
            disposableRef.element?.dispose()
        }
    }
}
