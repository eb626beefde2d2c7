/*
 * Holds the state for search: suggestion words for a typed keyword, popular words, and a result
 * list of singers and songs, each published through LiveData. Each request runs in a background
 * coroutine, and its result is applied on the UI thread. Late answers are dropped by comparing
 * them with the latest suggestion keyword, or with the stored keyword, type and id of the search.
 * Creation registers the object with the EventBus and the player's progress listener, and
 * onCleared undoes both. In between, bus events and progress callbacks update the song items
 * already in the list in place.
 */
package tv.lorvenor.homeui.search.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.view.View

import com.alibaba.android.arouter.launcher.ARouter

import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.android.UI

import tv.athena.annotations.MessageBinding
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.core.event.bus.EventBus
import tv.athena.klog.api.KLog
import tv.lorvenor.basesdk.api.receiver.NetworkChangeReceiver
import tv.lorvenor.basesdk.kpi.ISongDownloadService
import tv.lorvenor.homeui.api.DataSource
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.homeui.api.IMusicPlayerService
import tv.lorvenor.homeui.api.OnProgressListener
import tv.lorvenor.homeui.api.PlayProgress
import tv.lorvenor.homeui.musicplayer.MusicPlayerConfig.PlayerState
import tv.lorvenor.homeui.musicplayer.event.SourceState
import tv.lorvenor.homeui.search.api.ApiError
import tv.lorvenor.homeui.search.api.SearchRepository
import tv.lorvenor.homeui.search.ui.items.EmptyItem
import tv.lorvenor.homeui.search.ui.items.LoadingItem
import tv.lorvenor.homeui.search.ui.items.NetworkErrorItem
import tv.lorvenor.homeui.search.ui.items.SearchItemAdapter
import tv.lorvenor.homeui.singer.item.SingerClickListener
import tv.lorvenor.homeui.singer.item.simple.SingerItem
import tv.lorvenor.homeui.singer.viewmodel.Singer
import tv.lorvenor.homeui.song.item.SongItem
import tv.lorvenor.widget.text.emptyText

class SearchViewModel : ViewModel() {
    val searchItems = MutableLiveData<List<SearchItemAdapter.AdapterItem>>()
    val lenovoWords = MutableLiveData<LenovoIndexWords>()
    val popularWords = MutableLiveData<List<String>>()
    val failure = MutableLiveData<ApiError>()
    /**
     * Keyword of the latest suggestion request. It is reset to null when that request fails, so
     * asking again for the same keyword sends a new request instead of re-posting the old value.
     */
    private var lastLenovoKeyword: String? = null
    /**
     * Together with searchId and searchType, this identifies the latest search. Answers for any
     * other combination are ignored, and onNetworkConnected reruns the search from these three
     * values.
     */
    private var searchKeyword: String? = null
    private var searchId: Long? = null
    private var searchType: String? = null

    // Declared before init so that it is set when it gets registered there
    private val progressListener = object : OnProgressListener {
        override fun onProgress(progress: PlayProgress) {
            updateProgress(progress)
        }
    }

    init {
        // Start from empty values so that observers and the re-post in getLenovoWords never see
        // null here.
        lenovoWords.value = LenovoIndexWords(mutableListOf(), String.emptyText())
        popularWords.value = mutableListOf()
        EventBus.register(this)

        // The `!!` throws if no player service is registered, so building this ViewModel then
        // fails.
        val playerService = ServiceLocator.getService(IMusicPlayerService::class.java)!!
        playerService.registerProgress(progressListener)
    }

    override fun onCleared() {
        super.onCleared()
        EventBus.unregister(this)
        val playerService = ServiceLocator.getService(IMusicPlayerService::class.java)!!
        playerService.unregisterProgress(progressListener)
    }


    @MessageBinding
    fun onDownloadStart(event: ISongDownloadService.AccompanimentDownloadStartEvent) {
        updateDownloadState(event.resZipUrl)
    }

    @MessageBinding
    fun onDownloadComplete(event: ISongDownloadService.AccompanimentDownloadFinishEvent) {
        updateDownloadState(event.resZipUrl, 100, 1)
    }

    @MessageBinding
    fun onDownloadError(event: ISongDownloadService.AccompanimentDownloadErrorEvent) {
        updateDownloadState(event.resZipUrl, 0, -1)
    }

    @MessageBinding
    fun onDownloadProgressChange(event: ISongDownloadService.AccompanimentDownloadProgressEvent) {
        updateDownloadState(event.resZipUrl, event.progress)
    }

    @MessageBinding
    fun onPlayStateChange(event: SourceState) {
        updatePlayState(event.getDataSource().getUniqueId(), event.playState)
    }

    /**
     * Each SongItem gets the url and progress and decides for itself whether it matches. Progress
     * is -1 for a start event, 100 on finish and 0 on error.
     */
    private fun updateDownloadState(resZipUrl: String, progress: Int = -1, state: Int = 0) {
        searchItems.value?.forEach {
            if (it is SongItem) {
                it.updateDownloadStatus(resZipUrl, progress)
            }
        }
    }

    /**
     * Stops at the first SongItem that reports a match, so at most one item is changed per event.
     * The id must be numeric, because toLong throws otherwise.
     */
    private fun updatePlayState(songId: String, state: Int) {
        searchItems.value?.run {
            forEach {
                if (it is SongItem && it.updatePlayStatus(songId.toLong(), state)) return@run
            }
        }
    }

    private fun updateProgress(progress: PlayProgress) {
        // Progress for a non-numeric id is ignored.
        val songId = progress.id.toLongOrNull() ?: return
        searchItems.value?.forEach {
            if (it is SongItem) {
                it.updatePlayProgress(songId, progress)
            }
        }
    }

    fun getLenovoWords(keyword: String) {
        // A repeated keyword re-posts the current value so that observers fire again without a
        // network call; for example, asking for "ab" twice sends only one request.
        if (lastLenovoKeyword == keyword) {
            lenovoWords.postValue(lenovoWords.value)
            return
        }

        launch {
            with(SearchRepository.SearchRequests().reqLenovoWords(keyword)) {
                launch(UI) {
                    fold({
                        // Clear the marker only if no newer keyword has been asked for since, so
                        // that this keyword can be retried.
                        if (lastLenovoKeyword == keyword) lastLenovoKeyword = null
                        handleLenovoFailure(it)
                    }, ::handleLenovoResult)
                }
            }
        }
        // Set before this request's UI handler can run when called on the UI thread. A newer
        // keyword overwrites it, so handleLenovoResult then drops the older answer.
        lastLenovoKeyword = keyword
    }

    fun getSearchResult(keyword: String, type: String, id: Long) {
        KLog.debug("SearchViewModel", "keyword:" + keyword + ",type=" + type + ",id=" + id)
        // The previous list is replaced by a single loading row at once. The search triple is
        // stored before the request so that its answer can be checked against the latest call.
        searchItems.value = listOf(LoadingItem())
        searchKeyword = keyword
        searchId = id
        searchType = type
        launch {
            with(SearchRepository.SearchRequests().reqSearch(keyword, type, id)) {
                launch(UI) {
                    // Example: search "a", then "b"; the late answer for "a" fails isCurrentSearch
                    // and is discarded.
                    fold({ if (isCurrentSearch(keyword, type, id)) handleFailure(it) },
                            { if (isCurrentSearch(keyword, type, id)) handleSearchResult(it) })
                }
            }
        }
    }

    /**
     * Loads the cached list first, then the network list, through the same handlers. Both UI posts
     * are made in order from one coroutine, so a successful network answer normally overwrites the
     * cached one.
     */
    fun getPopularWords() {
        launch {
            with(SearchRepository.PopularWordsCache().getPopularWords()) {
                launch(UI) {
                    fold(::handlePopularFailure, ::handlePopularResult)
                }
            }
            with(SearchRepository.SearchRequests().reqPopularWords()) {
                launch(UI) {
                    fold(::handlePopularFailure, ::handlePopularResult)
                }
            }
        }
    }

    private fun handleLenovoResult(result: LenovoIndexWords) {
        // The result's index must equal the latest requested keyword, otherwise it is only logged.
        if (lastLenovoKeyword == result.index) {
            lenovoWords.value = result
        } else {
            KLog.info("SearchViewModel", "last lenovo key:%s got:%s", lastLenovoKeyword, result.index)
        }
    }

    private fun handleLenovoFailure(error: ApiError) {
        KLog.warn("SearchViewModel", "handleLenovoFailure %d", error.code)
    }

    private fun handlePopularResult(words: List<String>) {
        popularWords.value = words
    }

    private fun handlePopularFailure(error: ApiError) {
        KLog.warn("SearchViewModel", "handlePopularFailure %d", error.code)
    }

    private fun isCurrentSearch(keyword: String, type: String, id: Long): Boolean {
        return keyword == searchKeyword && type == searchType && id == searchId
    }

    private fun handleSearchResult(result: SearchResult) {
        KLog.info("SearchViewModel", "handleSearchResult")
        searchItems.value = buildSearchItems(result)
    }

    /**
     * The single NetworkErrorItem is what onNetworkConnected looks for before retrying.
     */
    private fun handleFailure(error: ApiError) {
        failure.value = error
        searchItems.value = listOf(NetworkErrorItem())
    }

    /**
     * Created on first use and shared by all SingerItems. It reads searchKeyword at click time, so
     * the keyword of the current search is sent.
     */
    private val mSingerClick: SingerClickListener by lazy {
        object : SingerClickListener {
            override fun onSingerClick(singer: Singer, v: View) {
                ARouter.getInstance().build("/Singer/SingerSongsActivity")
                        .withString("name", singer.name)
                        .withLong("id", singer.singerId)
                        .withInt("from", 2)
                        .withString("search", searchKeyword ?: String.emptyText())
                        .navigation(v.context)
                HiidoReporter.reportEvent("7005", "0020", mapOf(
                        "key1" to (searchKeyword ?: String.emptyText()),
                        "key2" to singer.singerId.toString(),
                        "key3" to "2",
                        "key4" to ""))
            }
        }
    }

    /**
     * Shared by the EmptyItem. Like the singer listener, it reads searchKeyword when clicked.
     */
    private val mEmptyClick: View.OnClickListener by lazy {
        View.OnClickListener { v ->
            ARouter.getInstance().build("/Feedback/FeedbackSongActivity")
                    .withString("songName", searchKeyword)
                    .navigation(v.context)
            HiidoReporter.reportEvent("7005", "0022", mapOf(
                    "key1" to (searchKeyword ?: String.emptyText()),
                    "key2" to "0"))
        }
    }

    /**
     * Singers come first, then songs; for example, 2 singers and 3 songs give 5 items. A result
     * with neither gives one EmptyItem, so the returned list is never empty.
     */
    private fun buildSearchItems(result: SearchResult): List<SearchItemAdapter.AdapterItem> {
        KLog.debug("SearchViewModel", "getSearchItems result" + result)
        val items = mutableListOf<SearchItemAdapter.AdapterItem>()
        if (!result.isEmpty()) {
            result.singers?.let {
                if (it.isNotEmpty()) {
                    it.forEach {
                        items.add(SingerItem(it, mSingerClick))
                    }
                }
            }
            if (!result.getSongList().isEmpty()) {
                // The player is queried once per build rather than once per song.
                val dataSource: DataSource = ServiceLocator.getService(IMusicPlayerService::class.java)!!.dataSource
                val playState = ServiceLocator.getService(IMusicPlayerService::class.java)!!.playState
                result.getSongList().forEach { song ->
                    if (playState != PlayerState.IDLE) {
                        dataSource.getUniqueId().toLongOrNull()?.let { songId ->
                            song.setPlayStatus(songId, playState)
                        }
                    }
                    items.add(SongItem(song))
                }
            }
        }
        if (items.isEmpty()) {
            KLog.debug("SearchViewModel", "getSearchItems add EmptyItem")
            items.add(EmptyItem(mEmptyClick))
        }

        return items
    }

    @MessageBinding
    fun onNetworkConnected(event: NetworkChangeReceiver.NetworkConnectedListener) {
        // Retry only after a search has been started and while the list still starts with the
        // error row. Every list set in this class has at least one item, so it[0] exists. A blank
        // keyword is not retried.
        if (null != searchKeyword && null != searchId && null != searchType) {
            searchItems.value?.let {
                if (it[0] is NetworkErrorItem && !searchKeyword!!.isBlank()) {
                    searchKeyword?.let {
                        getSearchResult(searchKeyword.toString(), searchType!!, searchId!!)
                    }
                }
            }}
    }

    companion object {

    }
}
