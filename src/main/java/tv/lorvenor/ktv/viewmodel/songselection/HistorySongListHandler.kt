/*
 * Handles a loaded history song list. The whole list is published as one first page with success
 * and noMoreData set to true. An empty list sets the view model's loading-state flag. The result
 * is logged, and then the shared subscription is disposed.
 */
package tv.lorvenor.ktv.viewmodel.songselection

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref
import tv.athena.auth.api.AccountManager
import tv.athena.klog.api.KLog
import tv.lorvenor.ktv.data.songselection.MvDataPage
import tv.lorvenor.main.bean.MvInfo

internal class HistorySongListHandler(private val viewModel: SongSelectionViewModel, private val disposableRef: Ref.ObjectRef<Disposable?>) : Consumer<List<MvInfo>> {

    override fun accept(list: List<MvInfo>) {
        onHistorySongsLoaded(list)
    }

    fun onHistorySongsLoaded(list: List<MvInfo>) {
        viewModel.getHistoryDataPage().value = MvDataPage(list.toMutableList(), success = true, noMoreData = true, firstPage = true)
        // Zero songs sets the flag to true; a non-empty list leaves the flag as it was.
        if (list.isEmpty()) {
            viewModel.getRequestSongLoadingState().set(true)
        }
        KLog.info(SongSelectionViewModel.TAG, "ktv history song list request success, uid = %d, song item size = %d", AccountManager.getUserId(), list.size)
        if (list.isNotEmpty()) {
            KLog.info(SongSelectionViewModel.TAG, "first mv item id = %d", list[0].mvId)
        }
        // The Disposable comes from the shared Ref at call time and is disposed only when it is
        // set and still active.
        if (disposableRef.element != null && !disposableRef.element!!.isDisposed) {
            disposableRef.element?.dispose()
        }
    }
}
