/*
 * Handles a failed page request for the paged song list. It publishes a failed MvDataPage to the
 * history LiveData, logs the page counter with the throwable, and disposes the shared
 * subscription.
 */
package tv.lorvenor.ktv.viewmodel.songselection

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref
import tv.athena.klog.api.KLog
import tv.lorvenor.ktv.data.songselection.MvDataPage

internal class MvPageErrorHandler(private val viewModel: SongSelectionViewModel, private val disposableRef: Ref.ObjectRef<Disposable?>) : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        onMvPageError(throwable)
    }

    fun onMvPageError(throwable: Throwable) {
        // The second argument is true only while requestedSongsCount is 0, that is, when no page
        // has loaded yet.
        viewModel.getHistoryDataPage().value = MvDataPage(false, viewModel.requestedSongsCount == 0)
        KLog.error(SongSelectionViewModel.TAG, "ktv history song list request page %d error", throwable, viewModel.requestedSongsCount)
        // When the first page fails, the counter is taken from getCurrentRequestedSongsPage;
        // otherwise it stays unchanged.
        if (viewModel.requestedSongsCount == 0) {
            viewModel.requestedSongsCount = viewModel.getCurrentRequestedSongsPage()
        }
        if (disposableRef.element != null && !disposableRef.element!!.isDisposed) {
            disposableRef.element?.dispose()
        }
    }
}
