/*
 * Shows a vertical list of MvInfo records kept live from the database download table, and reports
 * the items that scroll into view to HiidoSDK. onViewCreated runs setupViews first, which binds
 * the activity-scoped view model and builds the adapter and layout manager, then observeData,
 * which subscribes to the table and to the requested-songs page. Each database emission updates
 * the view model's loading flag, then the adapter's items and queued marks. reportVisibleRange
 * needs the adapter and layout manager from setupViews, and keeps the last reported range in two
 * fields between calls. The database subscription is disposed in onDestroyView.
 */
package tv.lorvenor.ktv.ui.songselection

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.yy.hiidostatis.api.HiidoSDK
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import tv.athena.auth.api.AccountManager
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.athena.util.AppContext
import tv.lorvenor.basesdk.kpi.IMvDownloadService
import tv.lorvenor.ktv.KtvRoomHolder
import tv.lorvenor.ktv.data.songselection.RequestedSongsDataPage
import tv.lorvenor.ktv.ui.BaseKtvRoomFragment
import tv.lorvenor.ktv.ui.songselection.recyclerviewadapter.ChosenMvAdapter
import tv.lorvenor.ktv.viewmodel.songselection.SongSelectionViewModel
import tv.lorvenor.main.bean.MvInfo
import tv.lorvenor.main.databinding.MvChosenHistoryBinding
import tv.lorvenor.main.db.AppDatabaseBuilder
import tv.lorvenor.utils.KtvStatsProperty

class SongSelectionHistoryFragment : BaseKtvRoomFragment() {

    lateinit var binding: MvChosenHistoryBinding

    private val logTag = "SongSelectionHistoryFragment"

    private var viewModel: SongSelectionViewModel? = null

    private lateinit var historyAdapter: ChosenMvAdapter

    private lateinit var layoutManager: LinearLayoutManager

    private var disposable: Disposable? = null

    /**
     * A value of -1 in this field or the next means nothing has been reported yet, so the first
     * report covers the whole visible range.
     */
    private var previousFirstVisible = -1

    private var previousLastVisible = -1

    private fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?) {
        binding = MvChosenHistoryBinding.inflate(inflater, container, false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        inflateBinding(inflater, container)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        observeData()
    }

    private fun setupViews() {
        // The view model is null while the fragment is detached from its activity, and then no
        // binding is set.
        if (getViewModel() != null) {
            binding.setViewModel(getViewModel())
        }

        // Falls back to 0 when there is no room or getRoom throws, so the adapter always gets a
        // room uid.
        val rid = try {
            KtvRoomHolder.getRoom()?.roomUid ?: 0L
        } catch (e: Exception) {
            KLog.e(SongSelectionFragment.TAG, "get rid error %s", e, e.message)
            0L
        }
        historyAdapter = ChosenMvAdapter(rid, getViewModel(), 4)
        binding.mvChosenHistoryRecyclerView.adapter = historyAdapter

        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        binding.mvChosenHistoryRecyclerView.layoutManager = layoutManager

        binding.mvChosenHistoryRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // State 0 is RecyclerView.SCROLL_STATE_IDLE, so a report is sent once a scroll
                // settles, not on every scrolled frame.
                if (newState == 0) {
                    reportVisibleRange()
                }
            }
        })

        // With refresh and load-more off, the list changes only through the database subscription
        // below.
        binding.smartRefreshLayout.setEnableLoadMore(false)
        binding.smartRefreshLayout.setEnableRefresh(false)
    }

    private fun observeData() {
        // observeAll emits again on each table change; queries run on the io scheduler and results
        // arrive on the main thread, where the adapter may be touched.
        disposable = AppDatabaseBuilder.getInstance(AppContext.appContext).downloadDao.observeAll()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<List<MvInfo>> { mvInfos ->
                KLog.i(logTag, "MvInfo database changed")
                // The loading flag is set false for a non-empty list and true for an empty one,
                // and is written only when it differs; a null current value is left alone.
                if (mvInfos.isNotEmpty()) {

                    // Bring the download states in line with the stored records
                    ServiceLocator.getService(IMvDownloadService::class.java)?.syncMvStatus(mvInfos)

                    val turnStateToFalse: Boolean? = getViewModel()?.requestSongLoadingState?.get()
                    if (turnStateToFalse == true) {
                        getViewModel()?.requestSongLoadingState?.set(false)
                    }
                }else{
                    val turnStateToTrue: Boolean? = getViewModel()?.requestSongLoadingState?.get()
                    if (turnStateToTrue == false) {
                        getViewModel()?.requestSongLoadingState?.set(true)
                    }
                }

                // Queued marks are applied to the new items before the redraw, so the list never
                // shows stale marks.
                historyAdapter.setItems(mvInfos)
                historyAdapter.markQueuedStates()
                historyAdapter.notifyDataSetChanged()
            }, Consumer { error ->
                KLog.e(logTag, "mvInfoDao.queryAllFlowable error, cause:" + error.cause + ", message:" + error.message)
            })
        // Only a successful first page re-marks queued states; later pages and failures leave the
        // adapter as it is.
        getViewModel()?.requestedSongsDataPage?.observe(this, Observer<RequestedSongsDataPage> { page ->
            if (page?.success == true && page.firstPage) {
                KLog.i(logTag, "get list of requestedSongs success, item size = %d", page.data?.size ?: 0)
                KLog.i(logTag, "mHistoryAdapter.syncListQueuedStatus()")
                historyAdapter.markQueuedStates()
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops database emissions from reaching an adapter whose view is gone.
        disposable?.dispose()
    }

    fun getViewModel(): SongSelectionViewModel? {
        // Fetched lazily from the activity scope, so the instance is shared with other fragments
        // of that activity.
        if (viewModel == null && activity != null) {
            viewModel = ViewModelProviders.of(activity!!).get(SongSelectionViewModel::class.java)
        }
        return viewModel
    }

    // Reports only the positions that came into view since the previous report
    fun reportVisibleRange(isScroll: Boolean = true) {
        val firstVisible = layoutManager.findFirstVisibleItemPosition()
        val lastVisible = layoutManager.findLastVisibleItemPosition()
        // An empty list gives -1 positions, so nothing is reported.
        if (lastVisible >= firstVisible && firstVisible >= 0) {
            var lastMin: Int
            var lastMax: Int
            if (previousLastVisible >= previousFirstVisible && previousFirstVisible >= 0) {
                // Scrolled down with overlap: previous 0..5 and now 3..8 report only 6..8.
                if (lastVisible >= previousLastVisible && firstVisible >= previousFirstVisible && previousLastVisible >= firstVisible && previousLastVisible <= lastVisible) {
                    lastMin = previousLastVisible + 1
                    lastMax = lastVisible
                } else if (lastVisible <= previousLastVisible && firstVisible <= previousFirstVisible && lastVisible >= previousFirstVisible && lastVisible <= previousLastVisible) {
                    lastMin = firstVisible
                    lastMax = previousFirstVisible - 1
                } else {
                    lastMin = firstVisible
                    lastMax = lastVisible
                }
            } else {
                lastMin = firstVisible
                lastMax = lastVisible
            }

            // The stored range is updated before the early return, so the next call compares
            // against what is on screen now.
            previousLastVisible = lastVisible
            previousFirstVisible = firstVisible
            // An unchanged range, such as 3..8 twice, gives 9..8 in the first branch and sends
            // nothing.
            if (lastMax < lastMin) {
                return
            }
            // Items with no ids in this range send no event.
            val ids = historyAdapter.getVisibleMvIds(lastMin, lastMax)
            if (ids.isNotEmpty()) {
                val statsProperty = KtvStatsProperty.buildProperty()
                statsProperty.putString("key3", ids)
                statsProperty.putString("key4", "1")
                HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7017", "0101", statsProperty)
            }
        }
    }
}
