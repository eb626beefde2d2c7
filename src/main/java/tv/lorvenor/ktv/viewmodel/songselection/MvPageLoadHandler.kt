/*
 * Handles one loaded page of the paged song list. It sets requestedSongsPending, publishes the
 * page to the history LiveData, advances the page counter, clears requestedSongsRefreshing, and
 * disposes the shared subscription.
 */
package tv.lorvenor.ktv.viewmodel.songselection

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref
import tv.athena.auth.api.AccountManager
import tv.athena.klog.api.KLog
import tv.lorvenor.ktv.data.songselection.MvDataPage
import tv.lorvenor.main.bean.MvInfo

internal class MvPageLoadHandler(private val viewModel: SongSelectionViewModel, private val disposableRef: Ref.ObjectRef<Disposable?>) : Consumer<List<MvInfo>> {

    override fun accept(list: List<MvInfo>) {
        onMvPageLoaded(list)
    }

    fun onMvPageLoaded(list: List<MvInfo>) {
        // A page shorter than getSingerPageSize marks the end. With a page size of 20, a page of
        // 12 items sets pending, and so noMoreData, to true, while a page of 20 leaves it false.
        viewModel.requestedSongsPending = list.size < viewModel.getSingerPageSize()
        viewModel.getHistoryDataPage().value = MvDataPage(list.toMutableList(), success = true,
                noMoreData = viewModel.requestedSongsPending, firstPage = viewModel.requestedSongsCount == 0)
        // Only an empty first page, where the counter is 0 and there are no items, sets the
        // loading-state flag.
        if (viewModel.requestedSongsCount == 0 && list.isEmpty()) {
            viewModel.getRequestSongLoadingState().set(true)
        }
        KLog.info(SongSelectionViewModel.TAG, "ktv history song list request page %d success, uid = %d, song item size = %d",
                viewModel.requestedSongsCount, AccountManager.getUserId(), list.size)
        if (list.isNotEmpty()) {
            KLog.info(SongSelectionViewModel.TAG, "first mv item id = %d", list[0].mvId)
            // The counter advances only for non-empty pages, so after an empty first page the next
            // load still reports firstPage as true.
            viewModel.requestedSongsCount++
        }
        viewModel.requestedSongsRefreshing = false
        if (disposableRef.element != null && !disposableRef.element!!.isDisposed) {
            disposableRef.element?.dispose()
        }
    }
}
