/*
 * Shows one singer's MVs in a two-column grid, loading them through the activity-scoped
 * SongSelectionViewModel and reporting newly visible items to HiidoSDK stats. onViewCreated calls
 * initViews before observeViewModel, because the page observer uses mvAdapter and
 * gridLayoutManager, which initViews creates. A load is requested when the view is created, on
 * pull-to-refresh (also triggered by the clear and search buttons) and each time the fragment is
 * shown again. Results come back through singerMvDataPage and fill the adapter.
 * firstVisiblePosition and lastVisiblePosition hold the last reported range, which
 * reportVisibleRange reads and updates and onHiddenChanged resets.
 */
package tv.lorvenor.ktv.ui.songselection

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.yy.hiidostatis.api.HiidoSDK

import tv.athena.auth.api.AccountManager
import tv.athena.klog.api.KLog
import tv.lorvenor.ktv.KtvRoomHolder
import tv.lorvenor.ktv.data.songselection.MvDataPage
import tv.lorvenor.ktv.ui.BaseKtvRoomFragment
import tv.lorvenor.ktv.ui.songselection.recyclerviewadapter.HotMvAdapter
import tv.lorvenor.ktv.viewmodel.songselection.SongSelectionViewModel
import tv.lorvenor.main.databinding.FragmentSongSelectionSingerMvBinding
import tv.lorvenor.utils.KtvStatsProperty

class SongSelectionSingerMvFragment : BaseKtvRoomFragment() {

    lateinit var fragmentSongSelectionSingerMvBinding: FragmentSongSelectionSingerMvBinding
    lateinit var mvAdapter: HotMvAdapter
    lateinit var gridLayoutManager: GridLayoutManager

    // lazily taken from the hosting activity once it is attached
    var viewModel: SongSelectionViewModel? = null
        get() {
            // The model is cached once an activity is available; before attachment the getter
            // returns null, which is why every caller uses a safe call.
            if (field == null && activity != null) {
                field = ViewModelProviders.of(activity!!).get(SongSelectionViewModel::class.java)
            }
            return field
        }
        private set

    /**
     * Bundle.getLong returns 0 for a missing key, so -1 remains only when the fragment has no
     * arguments at all.
     */
    var singerId: Long = -1
        private set

    private val uiHandler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    private fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?) {
        fragmentSongSelectionSingerMvBinding = FragmentSongSelectionSingerMvBinding.inflate(inflater, container, false)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        inflateBinding(inflater, container)
        return fragmentSongSelectionSingerMvBinding.root
    }

    /**
     * Inclusive bounds of the range last reported; -1 means nothing has been reported yet, so the
     * next report covers the whole visible range.
     */
    private var firstVisiblePosition: Int = -1
    private var lastVisiblePosition: Int = -1

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        observeViewModel()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // On being shown, the list is emptied and the reported range reset so that, after the
        // reload, every visible item counts as new; singerId is read again from the arguments
        // before loading.
        if (!hidden) {
            mvAdapter.clearList()
            firstVisiblePosition = -1
            lastVisiblePosition = -1
            mvAdapter.notifyDataSetChanged()
            singerId = arguments?.getLong(singerIdKey) ?: -1
            viewModel?.singerMvLoadingState?.set(true)
            viewModel?.isSingerMvRefreshing = true
            viewModel?.loadSingerMvList(singerId)
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }

    private fun initViews() {
        if (viewModel != null) {
            fragmentSongSelectionSingerMvBinding.setViewModel(viewModel)
        }

        singerId = arguments?.getLong(singerIdKey) ?: -1
        // Falls back to uid 0 when there is no room or reading it throws; the exception is only
        // logged.
        val uid = try {
            KtvRoomHolder.getRoom()?.roomUid ?: 0L
        } catch (e: Exception) {
            KLog.e(SongSelectionFragment.TAG, "get rid error %s", e, e.message)
            0L
        }
        gridLayoutManager = GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false)
        mvAdapter = HotMvAdapter(uid, viewModel, 2, singerId)
        fragmentSongSelectionSingerMvBinding.recyclerView.adapter = mvAdapter
        fragmentSongSelectionSingerMvBinding.recyclerView.layoutManager = gridLayoutManager
        // A refresh always requests the list for the current singerId, and load-more is disabled,
        // so only first-page results change the list.
        fragmentSongSelectionSingerMvBinding.refreshLayout.setOnRefreshListener {
            viewModel?.loadSingerMvList(singerId)
        }
        fragmentSongSelectionSingerMvBinding.refreshLayout.setOnLoadMoreListener { }
        fragmentSongSelectionSingerMvBinding.refreshLayout.setEnableLoadMore(false)
        //update visible range
        fragmentSongSelectionSingerMvBinding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Reporting only once scrolling settles avoids a report for every intermediate
                // scroll position.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportVisibleRange()
                }
            }
        })
        // autoRefresh fires the refresh listener above, so this button and the search button both
        // reload the list.
        fragmentSongSelectionSingerMvBinding.clearButton.setOnClickListener {
            viewModel?.isSingerMvRefreshing = true
            fragmentSongSelectionSingerMvBinding.refreshLayout.autoRefresh()
        }
        fragmentSongSelectionSingerMvBinding.searchButton.setOnClickListener {
            viewModel?.isSingerMvRefreshing = true
            fragmentSongSelectionSingerMvBinding.refreshLayout.autoRefresh()
        }
        fragmentSongSelectionSingerMvBinding.backIcon.setOnClickListener {
            // Closing is signalled only through the shared model's closeSingerMv value; this
            // fragment does nothing else here.
            viewModel?.closeSingerMv?.value = true
        }
    }

    private fun observeViewModel() {
        viewModel?.singerMvDataPage?.observe(this, object : Observer<MvDataPage> {
            override fun onChanged(mvDataPageResult: MvDataPage?) {
                handlePage(mvDataPageResult)
            }

            // A null page is ignored, and so are successful non-first pages. A successful first
            // page replaces the items only when it is non-empty, so an empty result leaves the old
            // list showing. A failure ends the refresh or load-more with a failed state.
            fun handlePage(mvDataPageResult: MvDataPage?) {
                mvDataPageResult?.run {
                    if (success) {
                        if (firstPage) {
                            KLog.i(TAG,
                                    "get first page of singer mv, item size = %d", data?.size
                                            ?: 0)
                            fragmentSongSelectionSingerMvBinding.refreshLayout.finishRefresh()
                            if (data?.isNotEmpty() == true) {
                                mvAdapter.replaceMvs(data!!)
                                mvAdapter.notifyDataSetChanged()
                                gridLayoutManager.scrollToPositionWithOffset(0, 0)
                            }
                            fragmentSongSelectionSingerMvBinding.refreshLayout.finishRefresh(0, true)
                            // Posting waits until the RecyclerView has laid out the new items, so
                            // the visible positions belong to the new data.
                            fragmentSongSelectionSingerMvBinding.recyclerView.post { reportVisibleRange(false) }
                        }
                    } else {
                        if (firstPage) {
                            fragmentSongSelectionSingerMvBinding.refreshLayout.finishRefresh(0, false)
                        } else {
                            fragmentSongSelectionSingerMvBinding.refreshLayout.finishLoadMore(0, false)
                        }
                    }
                }
            }
        })
        // The first load is requested only after the observer is registered, so its result reaches
        // handlePage.
        viewModel?.isSingerMvRefreshing = true
        viewModel?.loadSingerMvList(singerId)
    }

    // reports the ids of items that became visible since the last report
    fun reportVisibleRange(force: Boolean = true) {
        val startPosition = gridLayoutManager.findFirstVisibleItemPosition()
        val endPosition = gridLayoutManager.findLastVisibleItemPosition()

        // Negative positions mean nothing is laid out yet, so there is nothing to report.
        if (endPosition < startPosition || startPosition < 0) {
            return
        }

        var newStartPosition = startPosition
        var newEndPosition = endPosition
        if ((lastVisiblePosition < firstVisiblePosition) || firstVisiblePosition < 0) {
            // no previous visible range
        } else {
            if (endPosition >= lastVisiblePosition && startPosition >= firstVisiblePosition && lastVisiblePosition >= startPosition && lastVisiblePosition <= endPosition) {
                // need to report only lastVisiblePosition + 1 --- endPosition
                newStartPosition = lastVisiblePosition + 1
            } else if (endPosition <= lastVisiblePosition && startPosition <= firstVisiblePosition && endPosition >= firstVisiblePosition && endPosition <= lastVisiblePosition) {
                // need to report only startPosition --- firstVisiblePosition - 1
                newEndPosition = firstVisiblePosition - 1
            }
        }

        // The stored range is updated before the empty check. An unchanged range gives newStart =
        // end + 1 and returns here without reporting anything twice.
        lastVisiblePosition = endPosition
        firstVisiblePosition = startPosition
        if (newEndPosition < newStartPosition) {
            return
        }

        // The ids come back as a single string and are sent only when it is non-empty.
        var uids = mvAdapter.getMvIdsInRange(newStartPosition, newEndPosition)
        if (uids.isNotEmpty()) {
            val property = KtvStatsProperty.buildProperty()
            property.putString("key3", uids)
            property.putString("key4", "2")
            HiidoSDK.instance()
                    .reportTimesEvent(AccountManager.getUserId(), "7017", "0101", property)
        }
    }

    companion object {

        val TAG = "SongSelectionSingerMvFragment"

        val singerIdKey = "SINGER_ID"
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any callbacks still queued on the main-looper handler before the adapter is
        // invalidated.
        uiHandler.removeCallbacksAndMessages(null)
        mvAdapter.invalidateAll()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
