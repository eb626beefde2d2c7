/*
 * Shows a two-column grid of MVs for one singer and reports which items the user has seen. The
 * singer name and id come from the fragment arguments. Searches go through a view model shared
 * with the hosting activity, and result pages come back through its searchSingerMvDataPage
 * LiveData into handlePage. Pull-to-refresh, both buttons and onHiddenChanged all re-run the same
 * search. Whenever scrolling stops, or after a first page lands, reportVisibleItems sends the
 * newly visible MV ids to the stats SDK. It compares against the last range it stored in
 * lastFirstPosition and lastLastPosition.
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

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.yy.hiidostatis.api.HiidoSDK

import tv.athena.auth.api.AccountManager
import tv.athena.klog.api.KLog
import tv.lorvenor.ktv.KtvRoomHolder
import tv.lorvenor.ktv.data.songselection.MvDataPage
import tv.lorvenor.ktv.ui.BaseKtvRoomFragment
import tv.lorvenor.ktv.ui.songselection.recyclerviewadapter.HotMvAdapter
import tv.lorvenor.ktv.viewmodel.songselection.SongSelectionViewModel
import tv.lorvenor.main.databinding.SongSelectionSearchSingerMvBinding
import tv.lorvenor.utils.KtvStatsProperty

/**
 * 搜索歌手的MV列表
 */
class SongSelectionSearchSingerMvFragment : BaseKtvRoomFragment() {

    /**
     * Tag used for the log lines in handlePage.
     */
    companion object {
        val TAG = "SongSelectionSearchSingerMvFragment"
    }

    // mv数据适配器
    lateinit var mvAdapter: HotMvAdapter
    // 从activity获取的 ViewModel
    var viewModel : SongSelectionViewModel? = null
        get() {
            // Fetched lazily from the activity, so every fragment of the same activity gets the
            // same instance. It stays null while the fragment is detached, which is why callers
            // use safe calls.
            if (field == null && activity != null) {
                field = ViewModelProviders.of(activity!!).get(SongSelectionViewModel::class.java)
            }
            return field
        }
        private set

    /**
     * Main-thread handler; its only use here is clearing pending callbacks in onDestroy.
     */
    private val uiHandler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    /**
     * 在onCreateView中创建
     */
    lateinit var fragmentSongSelectionSearchSingerMvBinding: SongSelectionSearchSingerMvBinding

    /**
     * A search runs only when this is non-empty and singerId is at least 0.
     */
    var singerName : String = ""
        private set

    /**
     * Falls back to -1 only when arguments is null; a Bundle without the key yields 0 from
     * getLong.
     */
    var singerId : Long = -1
        private set

    /**
     * Last visible range seen by reportVisibleItems. A value of -1 means no range is stored yet,
     * so the next call reports the whole visible range.
     */
    private var lastFirstPosition = -1
    private var lastLastPosition = -1

    private fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?) {
        fragmentSongSelectionSearchSingerMvBinding = SongSelectionSearchSingerMvBinding.inflate(inflater, container, false)
    }

    /**
     * The binding is lateinit, so nothing may touch it before this runs.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        inflateBinding(inflater, container)
        return fragmentSongSelectionSearchSingerMvBinding.root
    }

    lateinit var gridLayoutManager : GridLayoutManager

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setupViews must come first, because handlePage and reportVisibleItems use mvAdapter and
        // gridLayoutManager, which it creates.
        setupViews()
        observeViewModel()

    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // On being shown, the old list is cleared before the arguments are read again, so a
        // previous singer's MVs never stay visible. Unlike the refresh path, this also sets the
        // loading state.
        if(!hidden){
            mvAdapter.clearList()
            mvAdapter.notifyDataSetChanged()

            singerName = arguments?.getString(SongSelectionSearchFragment.getSingerNameKey()) ?: ""
            singerId = arguments?.getLong(SongSelectionSearchFragment.getSingerIdKey()) ?: -1
            if(singerName.isNotEmpty() && singerId >= 0){
                fragmentSongSelectionSearchSingerMvBinding.tertiaryText.text = singerName
                viewModel?.searchMvLoadingState?.set(true)
                viewModel?.setSearchMvRefreshing(true)
                viewModel?.searchMv(singerName, singerId)
            }
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }

    private fun setupViews() {
        if (viewModel != null) {
            fragmentSongSelectionSearchSingerMvBinding.setViewModel(viewModel)
        }

        // Only the id is read here; observeViewModel reads both values again.
        singerId = arguments?.getLong(SongSelectionSearchFragment.getSingerIdKey()) ?: -1

        // rid stays 0 when there is no room or when getRoom throws; the error is logged, not
        // rethrown.
        var rid = 0L
        try {
            rid = KtvRoomHolder.getRoom()?.roomUid ?: 0L
        } catch (e: Exception) {
            KLog.error(SongSelectionFragment.TAG, "get rid error %s", e, e.message)
        }

        gridLayoutManager = GridLayoutManager(context, 2, GridLayoutManager.VERTICAL,false)
        mvAdapter = HotMvAdapter(rid,viewModel, 3)

        fragmentSongSelectionSearchSingerMvBinding.recyclerView.adapter = mvAdapter
        fragmentSongSelectionSearchSingerMvBinding.recyclerView.layoutManager = gridLayoutManager

        // Refresh repeats the current search. With no valid singer, nothing here finishes the
        // refresh.
        fragmentSongSelectionSearchSingerMvBinding.smartRefreshLayout.setOnRefreshListener(OnRefreshListener {
            if(singerName.isNotEmpty() && singerId >= 0){
                fragmentSongSelectionSearchSingerMvBinding.tertiaryText.text = singerName
                viewModel?.setSearchMvRefreshing(true)
                viewModel?.searchMv(singerName, singerId)
            }
        })
        // Load-more is disabled because the whole list arrives as the first page.
        fragmentSongSelectionSearchSingerMvBinding.smartRefreshLayout.setOnLoadMoreListener(OnLoadMoreListener { })
        fragmentSongSelectionSearchSingerMvBinding.smartRefreshLayout.setEnableLoadMore(false)

        fragmentSongSelectionSearchSingerMvBinding.recyclerView.addOnScrollListener(object: RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // State 0 is RecyclerView.SCROLL_STATE_IDLE, so reporting happens once per
                // finished scroll.
                if(newState == 0){
                    reportVisibleItems()
                }
            }
        })

        // autoRefresh shows the refresh header and calls the refresh listener above.
        fragmentSongSelectionSearchSingerMvBinding.secondaryButton.setOnClickListener {
            fragmentSongSelectionSearchSingerMvBinding.smartRefreshLayout.autoRefresh()
        }

        fragmentSongSelectionSearchSingerMvBinding.primaryButton.setOnClickListener {
            fragmentSongSelectionSearchSingerMvBinding.smartRefreshLayout.autoRefresh()
        }
        
        fragmentSongSelectionSearchSingerMvBinding.tertiaryImage.setOnClickListener {
            // Only sets searchMvLoadingLive; whatever observes it decides the effect.
            viewModel?.searchMvLoadingLive?.value = true
        }
    }
    
    private fun observeViewModel() {
        // Observing with the fragment as owner stops delivery after onDestroy.
        viewModel?.searchSingerMvDataPage?.observe(this,
                Observer<MvDataPage> { page -> handlePage(page) }
        )

        singerName = arguments?.getString(SongSelectionSearchFragment.getSingerNameKey()) ?: ""
        singerId = arguments?.getLong(SongSelectionSearchFragment.getSingerIdKey()) ?: -1
        if(singerName.isNotEmpty() && singerId >= 0){
            fragmentSongSelectionSearchSingerMvBinding.tertiaryText.text = singerName
            viewModel?.setSearchMvRefreshing(true)
            viewModel?.searchMv(singerName, singerId)
        }
    }

    /**
     * Null pages are ignored. A successful page that is not the first changes nothing, since
     * load-more is off.
     */
    private fun handlePage(page: MvDataPage?) {
        if(page == null){
            return
        }

        if(page.success){
            if(page.firstPage){
                KLog.info(TAG, "get first page of singer mv, item size = %d", page.data?.size ?: 0)
                fragmentSongSelectionSearchSingerMvBinding.smartRefreshLayout.finishRefresh()
                // A null or empty first page leaves the adapter's current items in place.
                if(!page.data.isNullOrEmpty()){
                    mvAdapter.replaceMvs(page.data!!)
                    mvAdapter.notifyDataSetChanged()
                    gridLayoutManager.scrollToPositionWithOffset(0, 0)
                }
                fragmentSongSelectionSearchSingerMvBinding.smartRefreshLayout.finishRefresh(0, true)

                // Posted so the new items are laid out before visible positions are read. Passing
                // false reports the whole visible range with no diff.
                fragmentSongSelectionSearchSingerMvBinding.recyclerView.post {
                    reportVisibleItems(false)
                }
            }
        }
        else{
            if(page.firstPage){ // 第一页加载失败
                fragmentSongSelectionSearchSingerMvBinding.smartRefreshLayout.finishRefresh(0, false)
            }else{
                fragmentSongSelectionSearchSingerMvBinding.smartRefreshLayout.finishLoadMore(0, false)
            }
        }
    }

    /**
     * Reports only the positions that were not visible last time. For example, if 0..5 was visible
     * before and 4..9 is visible now, 5 lies in 4..9, so 6..9 is reported. Scrolling back from
     * 4..9 to 0..5 reports 0..3. Ranges that do not overlap are reported in full.
     */
    fun reportVisibleItems(check : Boolean = true){
        val first = gridLayoutManager.findFirstVisibleItemPosition()
        val last = gridLayoutManager.findLastVisibleItemPosition()

        // An empty grid gives -1 positions; it returns before the stored range is updated.
        if(last < first || first < 0){
            return
        }

        var rangeFirst = first
        var rangeLast = last

        if(check && lastLastPosition >= lastFirstPosition && lastFirstPosition >= 0){
            if(last >= lastLastPosition && first >= lastFirstPosition){ // 向下滑动最后一个
                if(lastLastPosition in first..last){
                    rangeFirst = lastLastPosition + 1
                    rangeLast = last
                }
            }else if(last <= lastLastPosition && first <= lastFirstPosition){ // 向上滑动第一个
                if(last in lastFirstPosition .. lastLastPosition){
                    rangeFirst = first
                    rangeLast = lastFirstPosition - 1
                }

            }
        }

        // The range is stored even when nothing ends up being reported.
        lastLastPosition = last
        lastFirstPosition = first

        if(rangeLast < rangeFirst){
            return
        }

        // Ids come back as one string, sent under key3 together with the fixed key4 value.
        val ids = mvAdapter.getMvIdsInRange(rangeFirst,rangeLast)

        if(ids.isNotEmpty()){
            val property = KtvStatsProperty.buildProperty()
            property.putString("key3", ids)
            property.putString("key4", "3")
            HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7017", "0101", property)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending callbacks, then lets the adapter invalidate its items.
        uiHandler.removeCallbacksAndMessages(null)
        mvAdapter.invalidateAll()
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
