/*
 * Every network call goes through load, which runs the repository Observable on the io scheduler,
 * delivers on the main thread, and keeps the subscription in disposables until onCleared. Each
 * result handler resets its loading flag, turns a non-zero code or an error into a failed page,
 * and otherwise builds a list that can mix header strings with data items. setRoomId must come
 * before any queue call, because a roomId of 0 makes those calls return early. The view model
 * registers itself with EventBus on creation and unregisters when cleared.
 */
package tv.lorvenor.ktv.viewmodel.songselection;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.databinding.ObservableField;
import android.support.annotation.NonNull;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import tv.athena.core.event.bus.EventBus;
import tv.athena.klog.api.KLog;
import tv.athena.util.toast.ToastUtils;
import tv.lorvenor.basesdk.kpi.IMvDownloadService;
import tv.lorvenor.basesdk.kpi.basedatarepository.ApiResponse;
import tv.lorvenor.ktv.api.KtvRepository;
import tv.lorvenor.ktv.api.SongRepository;
import tv.lorvenor.ktv.data.songselection.MvDataPage;
import tv.lorvenor.ktv.data.songselection.MvList;
import tv.lorvenor.ktv.data.songselection.RequestedSongsDataPage;
import tv.lorvenor.ktv.data.songselection.RequestedSongsList;
import tv.lorvenor.ktv.data.songselection.SearchAssociationResult;
import tv.lorvenor.ktv.data.songselection.SearchResult;
import tv.lorvenor.ktv.data.songselection.SearchResultDataPage;
import tv.lorvenor.ktv.data.songselection.SingerDataPage;
import tv.lorvenor.ktv.data.songselection.SingerList;
import tv.lorvenor.ktv.event.RefreshRoomInfo;
import tv.lorvenor.main.R;
import tv.lorvenor.main.bean.MvInfo;
import tv.lorvenor.main.service.RequestedSong;
import tv.lorvenor.main.service.RequestedSongChangedEvent;

/**
 * State of the song selection panel, shared by its fragments through the activity: hot MVs, the
 * room's requested songs, singers and their MVs, search and its suggestions. Loads pages through
 * KtvRepository and publishes them as LiveData; the panel's flags are ObservableFields for data
 * binding; the *LoadingLive values carry "close this child panel" between fragments.
 */
public class SongSelectionViewModel extends AndroidViewModel {
    public static final String TAG = "SongSelectionViewModel";
    /** Marks the hot singers' section in the singer list. */
    private static final String HOT_LETTER = "\ueeee";
    /**
     * Size of one hot MV page. A reply shorter than this is taken as the last page.
     * getSingerPageSize also returns it.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Holds every subscription made through load. onCleared clears it, so late replies no longer
     * touch the LiveData or the flags.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Stays 0 until setRoomId is called. fetchRequestedSongs and onMvDownloadFinishEvent do
     * nothing while it is 0.
     */
    private long roomId;

    /**
     * Each LiveData comes from its own initializer object. The hot, queue, singer and search loads
     * below each write only to their own.
     */
    private final MutableLiveData<MvDataPage> hotDataPage = HotDataPageInitializer.INSTANCE.invoke();
    private final MutableLiveData<RequestedSongsDataPage> requestedSongsDataPage = RequestedSongsDataPageInitializer.INSTANCE.invoke();
    private final MutableLiveData<MvDataPage> historyDataPage = HistoryDataPageInitializer.INSTANCE.invoke();
    private final MutableLiveData<SingerDataPage> singerDataPage = SingerDataPageInitializer.INSTANCE.invoke();
    private final MutableLiveData<Long> singerIdForMvList = SingerIdForMvListInitializer.INSTANCE.invoke();
    private final MutableLiveData<MvDataPage> singerMvDataPage = SingerMvDataPageInitializer.INSTANCE.invoke();
    private final MutableLiveData<SearchResultDataPage> searchDataPage = SearchDataPageInitializer.INSTANCE.invoke();
    private final MutableLiveData<SearchResultDataPage> searchAssociationDataPage = SearchAssociationDataPageInitializer.INSTANCE.invoke();
    private final MutableLiveData<Map<String, String>> searchAssociationSearchAllInfo = SearchAssociationSearchAllInfoInitializer.INSTANCE.invoke();
    private final MutableLiveData<Map<String, String>> searchAssociationSearchMvInfo = SearchAssociationSearchMvInfoInitializer.INSTANCE.invoke();
    private final MutableLiveData<Map<String, String>> searchAssociationSearchSingerInfo = SearchAssociationSearchSingerInfoInitializer.INSTANCE.invoke();
    private final MutableLiveData<Map<String, String>> singerInfoForSearchSingerMvList = SingerInfoForSearchSingerMvListInitializer.INSTANCE.invoke();
    private final MutableLiveData<MvDataPage> searchSingerMvDataPage = SearchSingerMvDataPageInitializer.INSTANCE.invoke();
    private final MutableLiveData<Boolean> searchHistoryClearBoolean = SearchHistoryClearBooleanInitializer.INSTANCE.invoke();

    private final MutableLiveData<Boolean> hotLoadingLive = new MutableLiveData<>();
    private final MutableLiveData<Boolean> singerLoadingLive = new MutableLiveData<>();
    private final MutableLiveData<Boolean> singerMvLoadingLive = new MutableLiveData<>();
    private final MutableLiveData<Boolean> searchLoadingLive = new MutableLiveData<>();
    private final MutableLiveData<Boolean> searchMvLoadingLive = new MutableLiveData<>();
    private final MutableLiveData<Boolean> searchAssociationLoadingLive = new MutableLiveData<>();

    /**
     * Flags for the hot list. loading is true only while a first page loads, and hasMore follows
     * the size of the last successful reply.
     */
    private final ObservableField<Boolean> loading = new ObservableField<>(false);
    private final ObservableField<Boolean> empty = new ObservableField<>(false);
    private final ObservableField<Boolean> hasMore = new ObservableField<>(true);
    private final ObservableField<Boolean> requestSongLoadingState = new ObservableField<>(false);
    private final ObservableField<Boolean> requestedSongsEmptyState = new ObservableField<>(true);
    private final ObservableField<Boolean> singerListEmptyState = new ObservableField<>(false);
    private final ObservableField<Boolean> singerListErrorState = new ObservableField<>(false);
    private final ObservableField<Boolean> singerMvLoadingState = new ObservableField<>(false);
    private final ObservableField<Boolean> singerMvEmptyState = new ObservableField<>(false);
    private final ObservableField<Boolean> singerMvErrorState = new ObservableField<>(false);
    private final ObservableField<Boolean> searchLoadingState = new ObservableField<>(false);
    private final ObservableField<Boolean> searchEmptyState = new ObservableField<>(false);
    private final ObservableField<Boolean> searchErrorState = new ObservableField<>(false);
    private final ObservableField<Boolean> searchMvLoadingState = new ObservableField<>(false);
    private final ObservableField<Boolean> searchMvEmptyState = new ObservableField<>(false);
    private final ObservableField<Boolean> searchMvErrorState = new ObservableField<>(false);

    /**
     * Number of hot MVs received so far, used as the offset of the next page. A first-page load
     * restarts the count from 0.
     */
    private int hotOffset;
    /**
     * While true, the next loadHotMvPage starts again from offset 0. Each reply or error clears
     * it.
     */
    private boolean hotRefreshing;
    private boolean singerListRefreshing;
    private boolean singerMvRefreshing;
    private boolean searchMvRefreshing;
    private int requestedSongsCount;
    private boolean requestedSongsPending;
    private boolean requestedSongsRefreshing;
    private int currentRequestedSongsPage;

    /**
     * Registers with EventBus here and unregisters in onCleared, so the two calls must stay
     * paired.
     */
    public SongSelectionViewModel(@NonNull Application application) {
        super(application);
        EventBus.register(this);
    }

    @Override
    protected void onCleared() {
        // Unregisters before dropping the subscriptions; together these undo what the constructor
        // and load set up.
        EventBus.unregister(this);
        disposables.clear();
    }

    /**
     * Subscribes on the io scheduler and observes on the main thread. Both callbacks can therefore
     * call setValue on LiveData and touch the plain fields without locking.
     */
    private <T> void load(Observable<T> observable, Consumer<T> onResult, Consumer<Throwable> onError) {
        disposables.add(observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onResult, onError));
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    // region hot MVs
    public MutableLiveData<MvDataPage> getHotDataPage() { return hotDataPage; }

    /**
     * Lets a fragment make the next loadHotMvPage restart from offset 0 without loading right
     * away.
     */
    public void setHotRefreshing(boolean refreshing) { hotRefreshing = refreshing; }

    /**
     * Forces a first-page load even when earlier pages are already loaded.
     */
    public void reloadHotMvPage() {
        hotRefreshing = true;
        loadHotMvPage();
    }

    /** Loads the next page, or the first one while refreshing. */
    public void loadHotMvPage() {
        // Example: after two pages of 20, hotOffset is 40. Without a refresh, offset is 40 and
        // loading stays false, so only a first page shows the loading flag.
        final boolean firstPage = hotRefreshing || hotOffset == 0;
        final int offset = firstPage ? 0 : hotOffset;
        loading.set(firstPage);
        load(KtvRepository.INSTANCE.listHotMvs(offset, PAGE_SIZE), mvList -> {
            hotRefreshing = false;
            loading.set(false);
            // A non-zero code publishes a failed page and leaves hotOffset and hasMore as they
            // were, so the next call retries the same offset.
            if (mvList.getCode() != 0) {
                hotDataPage.setValue(new MvDataPage(false, firstPage));
                return;
            }
            // Missing data or a missing list counts as an empty page rather than an error.
            List<MvInfo> mvs = mvList.getData() == null || mvList.getData().getMvs() == null
                    ? new ArrayList<>() : mvList.getData().getMvs();
            // Example: offset 40 and a reply of 7 give a hotOffset of 47 and noMore true, so
            // hasMore becomes false. A reply of 20 gives 60 and hasMore true.
            hotOffset = offset + mvs.size();
            boolean noMore = mvs.size() < PAGE_SIZE;
            hasMore.set(!noMore);
            // empty reflects only the first page, so a short later page never shows the empty
            // state.
            if (firstPage) {
                empty.set(mvs.isEmpty());
            }
            hotDataPage.setValue(new MvDataPage(mvs, true, noMore, firstPage));
        }, e -> {
            KLog.error(TAG, "listHotMvs error", e);
            // Errors clear the refresh flag just as a reply does, so a failed refresh does not
            // stick. hotOffset is left untouched.
            hotRefreshing = false;
            loading.set(false);
            hotDataPage.setValue(new MvDataPage(false, firstPage));
        });
    }

    public MutableLiveData<Boolean> getHotLoadingLive() { return hotLoadingLive; }

    public ObservableField<Boolean> getLoading() { return loading; }

    public ObservableField<Boolean> getEmpty() { return empty; }

    public ObservableField<Boolean> getHasMore() { return hasMore; }
    // endregion

    // region requested songs
    public MutableLiveData<RequestedSongsDataPage> getRequestedSongsDataPage() { return requestedSongsDataPage; }

    public MutableLiveData<RequestedSongsDataPage> requestedSongsPage() { return requestedSongsDataPage; }

    /**
     * Returns the same field as getRequestedSongsEmptyState under a second name;
     * requestedSongsPage and getCloseSingerMv pair up the same way.
     */
    public ObservableField<Boolean> emptyTipVisible() { return requestedSongsEmptyState; }

    public ObservableField<Boolean> getRequestedSongsEmptyState() { return requestedSongsEmptyState; }

    public ObservableField<Boolean> getRequestSongLoadingState() { return requestSongLoadingState; }

    public MutableLiveData<MvDataPage> getHistoryDataPage() { return historyDataPage; }

    public int getRequestedSongsCount() { return requestedSongsCount; }

    public void setRequestedSongsCount(int count) { requestedSongsCount = count; }

    public boolean getRequestedSongsPending() { return requestedSongsPending; }

    public void setRequestedSongsPending(boolean pending) { requestedSongsPending = pending; }

    public boolean getRequestedSongsRefreshing() { return requestedSongsRefreshing; }

    public void setRequestedSongsRefreshing(boolean refreshing) { requestedSongsRefreshing = refreshing; }

    public int getCurrentRequestedSongsPage() { return currentRequestedSongsPage; }

    public int getSingerPageSize() { return PAGE_SIZE; }

    /**
     * Scans only the queue page last published, so a song queued after the last fetch is not seen.
     * A null page, data, song or MV counts as no match.
     */
    public boolean isMvAlreadyInQueue(long mvId) {
        RequestedSongsDataPage page = requestedSongsDataPage.getValue();
        if (page == null || page.getData() == null) {
            return false;
        }
        for (RequestedSong song : page.getData()) {
            if (song != null && song.getMv() != null && song.getMv().getMvId() == mvId) {
                return true;
            }
        }
        return false;
    }

    /** Reloads the room's queue as a new first page. */
    public void fetchRequestedSongs() {
        // Without a room there is no queue to load, and no page is published.
        if (roomId == 0L) {
            return;
        }
        requestedSongsRefreshing = true;
        // Replies go to publishRequestedSongs, which upSong and deleteSong reuse for the queue
        // they get back.
        load(KtvRepository.INSTANCE.listRequestedSongs(roomId), this::publishRequestedSongs, e -> {
            requestedSongsRefreshing = false;
            KLog.error(TAG, "listRequestedSongs error", e);
            // A failed fetch publishes a failed page and leaves requestedSongsEmptyState as it
            // was.
            requestedSongsDataPage.setValue(new RequestedSongsDataPage(false, true));
        });
    }

    private void publishRequestedSongs(RequestedSongsList list) {
        requestedSongsRefreshing = false;
        if (list.getCode() != 0) {
            requestedSongsDataPage.setValue(new RequestedSongsDataPage(false, true));
            return;
        }
        List<RequestedSong> songs = list.getData() == null || list.getData().getRequestedSongs() == null
                ? new ArrayList<>() : list.getData().getRequestedSongs();
        // The whole queue arrives in one reply, so the page number is always 1 and the list is
        // published as one complete first page.
        currentRequestedSongsPage = 1;
        // An empty queue sets the empty state even when the previous queue had songs. A reply with
        // a non-zero code, above, leaves the state unchanged.
        requestedSongsEmptyState.set(songs.isEmpty());
        requestedSongsDataPage.setValue(new RequestedSongsDataPage(songs, true, true, true));
    }

    /** Moves a queued song up; the new queue comes back with the reply. */
    public void upSong(long rid, long songId) {
        load(KtvRepository.INSTANCE.upSong(rid, songId), list -> {
            // The consumer sees every reply, success or not. The queue is republished only on code
            // 0.
            PromoteResultConsumer.INSTANCE.accept(list);
            if (list.getCode() == 0) {
                publishRequestedSongs(list);
            }
        }, UpSongErrorConsumer.INSTANCE);
    }

    public void deleteSong(long rid, long songId) {
        load(KtvRepository.INSTANCE.deleteSong(rid, songId), list -> {
            // Same pattern as upSong: the handler sees every reply, and only code 0 replaces the
            // queue.
            DeleteSongResponseHandler.INSTANCE.accept(list);
            if (list.getCode() == 0) {
                publishRequestedSongs(list);
            }
        }, DeleteSongErrorHandler.INSTANCE);
    }

    /**
     * Both events just refetch the whole queue; while roomId is still 0 they do nothing.
     */
    public void onRequestedSongChanged(RequestedSongChangedEvent event) {
        fetchRequestedSongs();
    }

    public void onRefreshRoomInfo(RefreshRoomInfo event) {
        fetchRequestedSongs();
    }

    /** A downloaded MV is requested in the room; the reply's code picks the toast. */
    public void onMvDownloadFinishEvent(IMvDownloadService.MvDownloadFinishEvent event) {
        final MvInfo mvInfo = event.getMvInfo();
        // The MV is requested in the room set by setRoomId; with a roomId of 0 the finished
        // download is ignored.
        if (roomId == 0L) {
            return;
        }
        KLog.info(TAG, "requestSong, rid = " + roomId + ", mvId = " + mvInfo.getMvId());
        load(SongRepository.INSTANCE.requestSong(roomId, mvInfo.getMvId()), (ApiResponse<Object> response) -> {
            // Code 0 shows the success toast and refetches the queue so the new song appears. 108
            // shows nothing. 109 and 165 each show their own message. Any other code shows the
            // failure toast.
            switch (response.getCode()) {
                case 0:
                    ToastUtils.show(getApplication().getString(R.string.mv_select_successfully));
                    fetchRequestedSongs();
                    break;
                case 108:
                    break;
                case 109:
                    ToastUtils.show(getApplication().getString(R.string.song_choose_remind_dialog1));
                    break;
                case 165:
                    ToastUtils.show(getApplication().getString(R.string.recent_songs_illegal_toast));
                    break;
                default:
                    ToastUtils.show(getApplication().getString(R.string.mv_select_failed));
                    break;
            }
        }, new RequestSongErrorHandler(mvInfo));
    }

    public void onMvDownloadErrorEvent(IMvDownloadService.MvDownloadErrorEvent event) {
        // Only logged; no page or flag changes.
        KLog.error(TAG, "mv download error, mvId = " + event.getMvInfo().getMvId() + ", code = " + event.getErrorCode());
    }
    // endregion

    // region singers
    public MutableLiveData<SingerDataPage> getSingerDataPage() { return singerDataPage; }

    /**
     * Only stored here; loadSingerList clears it on every outcome.
     */
    public void setSingerListRefreshing(boolean refreshing) { singerListRefreshing = refreshing; }

    /** Hot singers first under the hot marker, then every singer under its first letter. */
    public void loadSingerList() {
        // Example: hots [h1, h2] and singers s1 "A", s2 "A", s3 "C" give items [marker, h1, h2,
        // "A", s1, s2, "C", s3]. They also give letters [marker, "A", "C"] and a hotLength of 3.
        load(KtvRepository.INSTANCE.listHotSingers(), (SingerList singerList) -> {
            // The refreshing flag is cleared on every outcome, including the error path below.
            singerListRefreshing = false;
            if (singerList.getCode() != 0) {
                singerListErrorState.set(true);
                singerDataPage.setValue(new SingerDataPage(false, true));
                return;
            }
            List<Object> items = new ArrayList<>();
            List<String> letters = new ArrayList<>();
            SingerList.Data data = singerList.getData();
            int hotLength = 0;
            if (data != null && data.getHots() != null && !data.getHots().isEmpty()) {
                items.add(HOT_LETTER);
                letters.add(HOT_LETTER);
                items.addAll(data.getHots());
                // hotLength counts the marker plus the hot singers, so it is the index where the
                // lettered section starts. It stays 0 when there are no hot singers.
                hotLength = items.size();
            }
            if (data != null && data.getSingers() != null) {
                for (MvInfo.Singer singer : data.getSingers()) {
                    String letter = singer.getLetterOfFirstChar();
                    // A header is added only at a letter's first appearance, so singers must
                    // arrive grouped by letter to sit under their own header.
                    if (!letters.contains(letter)) {
                        letters.add(letter);
                        items.add(letter);
                    }
                    items.add(singer);
                }
            }
            singerListErrorState.set(false);
            // Empty only when there are neither hot singers nor lettered singers.
            singerListEmptyState.set(items.isEmpty());
            singerDataPage.setValue(new SingerDataPage(items, true, true, true, letters, hotLength));
        }, e -> {
            singerListRefreshing = false;
            KLog.error(TAG, "listHotSingers error", e);
            singerListErrorState.set(true);
            singerDataPage.setValue(new SingerDataPage(false, true));
        });
    }

    public MutableLiveData<Boolean> getSingerLoadingLive() { return singerLoadingLive; }

    public MutableLiveData<Long> getSingerIdForMvList() { return singerIdForMvList; }

    public MutableLiveData<MvDataPage> getSingerMvDataPage() { return singerMvDataPage; }

    /**
     * Sets the loading flag before the request; loadMvs clears it on a reply or an error.
     */
    public void loadSingerMvList(long singerId) {
        singerMvLoadingState.set(true);
        loadMvs(KtvRepository.INSTANCE.listMvsBySingerId(singerId), singerMvDataPage,
                singerMvLoadingState, singerMvEmptyState, singerMvErrorState);
        singerMvRefreshing = false;
    }

    /**
     * Shared by the singer MV list and the search singer MV list. Each passes its own page and
     * flags, so the two lists never overwrite each other.
     */
    private void loadMvs(Observable<MvList> observable, MutableLiveData<MvDataPage> page,
                         ObservableField<Boolean> loadingState, ObservableField<Boolean> emptyState,
                         ObservableField<Boolean> errorState) {
        load(observable, mvList -> {
            loadingState.set(false);
            // A non-zero code sets the error flag but leaves the empty flag as it was.
            if (mvList.getCode() != 0) {
                errorState.set(true);
                page.setValue(new MvDataPage(false, true));
                return;
            }
            List<MvInfo> mvs = mvList.getData() == null || mvList.getData().getMvs() == null
                    ? new ArrayList<>() : mvList.getData().getMvs();
            errorState.set(false);
            emptyState.set(mvs.isEmpty());
            // Each list comes in one reply, so it is published as a complete first page, with the
            // flags in the same order as in the hot list.
            page.setValue(new MvDataPage(mvs, true, true, true));
        }, e -> {
            KLog.error(TAG, "load mv list error", e);
            loadingState.set(false);
            errorState.set(true);
            page.setValue(new MvDataPage(false, true));
        });
    }

    public boolean isSingerMvRefreshing() { return singerMvRefreshing; }

    public void setSingerMvRefreshing(boolean refreshing) { singerMvRefreshing = refreshing; }

    public ObservableField<Boolean> getSingerMvLoadingState() { return singerMvLoadingState; }

    /** "Close the singer's MV list": the back icon sets it, the singer list hides the panel. */
    public MutableLiveData<Boolean> getSingerMvLoadingLive() { return singerMvLoadingLive; }

    public MutableLiveData<Boolean> getCloseSingerMv() { return singerMvLoadingLive; }

    public ObservableField<Boolean> getSingerListEmptyState() { return singerListEmptyState; }

    public ObservableField<Boolean> getSingerListErrorState() { return singerListErrorState; }

    public ObservableField<Boolean> getSingerMvEmptyState() { return singerMvEmptyState; }

    public ObservableField<Boolean> getSingerMvErrorState() { return singerMvErrorState; }
    // endregion

    // region search
    public MutableLiveData<SearchResultDataPage> getSearchDataPage() { return searchDataPage; }

    /** type is "Any", "Singer" or "Mv"; singers come before MVs, each under a title row. */
    public void searchByType(String keyword, String type, long singerId) {
        // searchLoadingState stays true until the reply or error handler clears it.
        searchLoadingState.set(true);
        load(KtvRepository.INSTANCE.searchMvs(keyword, type, singerId), (SearchResult result) -> {
            searchLoadingState.set(false);
            // A successful code with no data is treated as a failure.
            if (result.getCode() != 0 || result.getData() == null) {
                searchErrorState.set(true);
                searchDataPage.setValue(new SearchResultDataPage(false, true));
                return;
            }
            SearchResult.Data data = result.getData();
            List<Object> items = new ArrayList<>();
            // Example: two singers and three MVs give seven items: the singers title, two singers,
            // the songs title and three MVs. An empty group adds no title.
            if (data.getSingers() != null && !data.getSingers().isEmpty()) {
                items.add(getApplication().getString(R.string.ktv_search_title_singers));
                items.addAll(data.getSingers());
            }
            if (data.getMvs() != null && !data.getMvs().isEmpty()) {
                items.add(getApplication().getString(R.string.ktv_search_title_songs));
                items.addAll(data.getMvs());
            }
            searchErrorState.set(false);
            // A title is only added with its group, so items is empty only when both groups are.
            searchEmptyState.set(items.isEmpty());
            // matchSinger and matchMv are passed through from the reply unchanged.
            searchDataPage.setValue(new SearchResultDataPage(items, true, true, true,
                    data.getMatchSinger(), data.getMatchMv()));
        }, e -> {
            KLog.error(TAG, "search error", e);
            searchLoadingState.set(false);
            searchErrorState.set(true);
            searchDataPage.setValue(new SearchResultDataPage(false, true));
        });
    }

    public MutableLiveData<SearchResultDataPage> getSearchAssociationDataPage() { return searchAssociationDataPage; }

    /** The keyword itself comes first, then the hinted singers and MVs. */
    public void searchAssociation(String keyword) {
        load(KtvRepository.INSTANCE.listSearchHints(keyword), (SearchAssociationResult result) -> {
            if (result.getCode() != 0) {
                searchAssociationDataPage.setValue(new SearchResultDataPage(false, true));
                return;
            }
            List<Object> items = new ArrayList<>();
            // The typed keyword always heads the list, so a successful reply is never empty, and
            // no empty flag is set here.
            items.add(keyword);
            // A missing data object and a missing hints object both leave just the keyword.
            SearchAssociationResult.Hint hints = result.getData() == null ? null : result.getData().getHints();
            if (hints != null && hints.getSingers() != null) {
                items.addAll(hints.getSingers());
            }
            if (hints != null && hints.getMvs() != null) {
                items.addAll(hints.getMvs());
            }
            // Published with both match flags false.
            searchAssociationDataPage.setValue(new SearchResultDataPage(items, true, true, true, false, false));
        }, e -> {
            KLog.error(TAG, "listSearchHints error", e);
            // Errors publish the same failed page as a non-zero code.
            searchAssociationDataPage.setValue(new SearchResultDataPage(false, true));
        });
    }

    public MutableLiveData<Map<String, String>> getSearchAssociationSearchAllInfo() { return searchAssociationSearchAllInfo; }

    public MutableLiveData<Map<String, String>> getSearchAssociationSearchMvInfo() { return searchAssociationSearchMvInfo; }

    public MutableLiveData<Map<String, String>> getSearchAssociationSearchSingerInfo() { return searchAssociationSearchSingerInfo; }

    public MutableLiveData<Map<String, String>> getSingerInfoForSearchSingerMvList() { return singerInfoForSearchSingerMvList; }

    public MutableLiveData<MvDataPage> getSearchSingerMvDataPage() { return searchSingerMvDataPage; }

    /**
     * Loads by singerId alone. The results go to searchSingerMvDataPage and the search MV flags,
     * leaving the singer tab's list alone.
     */
    public void searchMv(String singerName, long singerId) {
        searchMvLoadingState.set(true);
        loadMvs(KtvRepository.INSTANCE.listMvsBySingerId(singerId), searchSingerMvDataPage,
                searchMvLoadingState, searchMvEmptyState, searchMvErrorState);
        searchMvRefreshing = false;
    }

    public void setSearchMvRefreshing(boolean refreshing) { searchMvRefreshing = refreshing; }

    public ObservableField<Boolean> getSearchMvLoadingState() { return searchMvLoadingState; }

    public MutableLiveData<Boolean> getSearchMvLoadingLive() { return searchMvLoadingLive; }

    public MutableLiveData<Boolean> getSearchLoadingLive() { return searchLoadingLive; }

    public MutableLiveData<Boolean> getSearchAssociationLoadingLive() { return searchAssociationLoadingLive; }

    public MutableLiveData<Boolean> getSearchHistoryClearBoolean() { return searchHistoryClearBoolean; }

    public ObservableField<Boolean> getSearchEmptyState() { return searchEmptyState; }

    public ObservableField<Boolean> getSearchErrorState() { return searchErrorState; }

    public ObservableField<Boolean> getSearchLoadingState() { return searchLoadingState; }

    public ObservableField<Boolean> getSearchMvEmptyState() { return searchMvEmptyState; }

    public ObservableField<Boolean> getSearchMvErrorState() { return searchMvErrorState; }
    // endregion
}
