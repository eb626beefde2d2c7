/*
 * Loads a paged music ranking from MelodyRankingRepository and exposes it as an observable list
 * plus LiveData flags for the podium, empty, error, paging and refresh states. refresh sets the
 * refreshing flag, resets pageOffset and calls loadMoreMelodyRanking. That method requests a page
 * starting at pageOffset, and the repository calls one of the two handlers below. The success
 * handler advances pageOffset and either replaces the podium and list (while refreshing) or
 * appends to the list. The failure handler chooses between the network-error and empty states.
 */
package tv.lorvenor.melody.ranking.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.databinding.ObservableArrayList
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import tv.athena.http.api.IRequest
import tv.athena.klog.api.KLog
import tv.athena.util.AppContext
import tv.athena.util.NetworkUtil
import tv.lorvenor.basesdk.kpi.basedatarepository.EnvChangeDispatcher
import tv.lorvenor.melody.ranking.bean.MelodyRankingResult
import tv.lorvenor.melody.ranking.bean.Ranking
import tv.lorvenor.melody.ranking.bean.UserRankInfo
import tv.lorvenor.melody.ranking.repository.MelodyRankingRepository

class RankingListViewModel : ViewModel() {

    /**
     * Selects the ranking kind rather than a page: 1 requests the daily ranking and any other
     * value the weekly one; changing it leaves pageOffset as is, and refresh resets it to 0.
     */
    var pageNumber = 1
    private var pageSize = 10
    /**
     * Count of entries received so far, used as the start of the next request; it grows only on
     * non-empty pages.
     */
    private var pageOffset = 0

    private val rankingRepository: MelodyRankingRepository = MelodyRankingRepository()

    val rankingItems = ObservableArrayList<Ranking>()

    val userRankInfo: MutableLiveData<UserRankInfo> = MutableLiveData()
    val topRankingFirst: MutableLiveData<Ranking?> = MutableLiveData()
    val topRankingSecond: MutableLiveData<Ranking?> = MutableLiveData()
    val topRankingThird: MutableLiveData<Ranking?> = MutableLiveData()
    val emptyState: MutableLiveData<Boolean> = MutableLiveData()
    val networkError: MutableLiveData<Boolean> = MutableLiveData()
    val hasNext: MutableLiveData<Boolean> = MutableLiveData()
    val loadFinished: MutableLiveData<Boolean> = MutableLiveData()
    val refreshing: MutableLiveData<Boolean> = MutableLiveData()

    fun refresh() {
        // The success handler reads this flag to decide whether to replace or append.
        refreshing.postValue(true)
        pageOffset = 0
        loadMoreMelodyRanking()
    }

    fun loadMoreMelodyRanking() {

        // Both flags are cleared before each request so an earlier error or empty screen is
        // dropped.
        emptyState.postValue(false)
        networkError.postValue(false)

        if (pageNumber == 1) {
            // For example, the first refresh asks for the daily ranking from offset 0 with 10
            // entries.
            rankingRepository.loadDailyRanking(pageOffset, pageSize,
                    this::loadMelodyRankingSuccess,
                    this::loadMelodyRankingFailed
            )

        } else {
            rankingRepository.loadWeeklyRanking(pageOffset, pageSize,
                    this::loadMelodyRankingSuccess,
                    this::loadMelodyRankingFailed)
        }
    }

    private fun loadMelodyRankingSuccess(result: MelodyRankingResult) {
        // Handlers switch to the UI dispatcher before changing the observable list.
        launch(UI) {
            if (result.code == 0) {
                userRankInfo.postValue(result.data.userRankInfo)
                // On a non-zero result code neither hasNext nor userRankInfo is updated.
                hasNext.postValue(result.data.hasNext)

                result.data.rankingList.size.let { listSize ->
                    if (listSize == 0) {
                        // Outside a refresh, an empty page after earlier items just means the end
                        // of the list. The empty state shows only when nothing was loaded.
                        if (refreshing.value == true) {
                            rankingItems.clear()
                            topRankingFirst.postValue(null)
                            topRankingSecond.postValue(null)
                            topRankingThird.postValue(null)
                            refreshing.postValue(false)
                        }
                        if (rankingItems.size <= 0) {
                            emptyState.postValue(true)
                        }
                        loadFinished.postValue(true)
                        return@launch
                    }

                    // For example, offset 10 plus a page of 10 gives 20 for the next request.
                    pageOffset += listSize

                    // On refresh the first three entries go to the podium, the rest to the list
                    if (refreshing.value == true) {
                        // With fewer than three entries, subList(3, listSize) throws; the catch
                        // logs it, leaving the list empty while the podium values already posted
                        // stay; with exactly three, the list is simply empty.
                        try {
                            rankingItems.clear()
                            topRankingFirst.postValue(result.data.rankingList.getOrNull(0))
                            topRankingSecond.postValue(result.data.rankingList.getOrNull(1))
                            topRankingThird.postValue(result.data.rankingList.getOrNull(2))
                            rankingItems.addAll(result.data.rankingList.subList(3, listSize))
                        } catch (e: Exception) {
                            KLog.e(TAG, "loadMelodyRankingSuccess()->  error : $e")
                        }
                        // Cleared whether or not the split above succeeded.
                        refreshing.postValue(false)
                    } else {
                        // Later pages go entirely to the list; only a refresh fills the podium.
                        rankingItems.addAll(result.data.rankingList)
                    }
                }

            } else {
                if (rankingItems.size <= 0) {
                    emptyState.postValue(true)
                }
            }
            // Posted on every path; the empty-page branch posts its own before returning.
            loadFinished.postValue(true)
        }
    }

    private fun loadMelodyRankingFailed(request: IRequest<MelodyRankingResult>, e: Throwable) {
        launch(UI) {
            loadFinished.postValue(true)
            // The network check runs only after a failure: with no connection, networkError is
            // shown; otherwise the empty state shows only when nothing is listed.
            if (!NetworkUtil.isNetworkAvailable(AppContext.get())) {
                networkError.postValue(true)
            } else {
                if (rankingItems.size <= 0) {
                    emptyState.postValue(true)
                }
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Detaches the repository from EnvChangeDispatcher when this ViewModel is destroyed.
        EnvChangeDispatcher.removeListener(rankingRepository)
    }

    companion object {
        private const val TAG = "RankingListViewModel"
    }
}
