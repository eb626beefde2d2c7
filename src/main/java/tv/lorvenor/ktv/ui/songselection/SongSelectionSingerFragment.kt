/*
 * Shows the singer list of the song-selection screen, driven by a SongSelectionViewModel shared
 * through the host activity, with pull-to-refresh, an alphabet side bar and a child fragment for
 * one singer's MVs. onCreateView inflates the binding, then onViewCreated wires listeners before
 * observers, since the observers use the adapter and refresh layout that initViews creates. Singer
 * pages flow from loadSingerList through the view model's page LiveData into the adapter and side
 * bar. A singer id LiveData adds or shows the MV child fragment, while a boolean LiveData or the
 * back key hides it.
 */
package tv.lorvenor.ktv.ui.songselection

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.FragmentTransaction
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.yy.hiidostatis.api.HiidoSDK

import tv.athena.auth.api.AccountManager
import tv.athena.klog.api.KLog
import tv.lorvenor.ktv.KtvRoomHolder
import tv.lorvenor.ktv.data.songselection.SingerDataPage
import tv.lorvenor.ktv.ui.BaseKtvRoomFragment
import tv.lorvenor.ktv.ui.songselection.recyclerviewadapter.HotSingerAdapter
import tv.lorvenor.ktv.viewmodel.songselection.SongSelectionViewModel
import tv.lorvenor.main.R
import tv.lorvenor.main.databinding.FragmentSongSelectionSingerBinding
import tv.lorvenor.utils.KtvStatsProperty
import tv.lorvenor.widget.quicksidebar.listener.SideBarListener

class SongSelectionSingerFragment : BaseKtvRoomFragment() {

    /**
     * Set in onCreateView; touching it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var fragmentSongSelectionSingerBinding: FragmentSongSelectionSingerBinding

    /**
     * Resolved from the activity's ViewModelProviders scope, so fragments of the same activity
     * share one instance; while no activity is attached it stays null and is looked up again on
     * the next read, which is why every use goes through ?.
     */
    var viewModel: SongSelectionViewModel? = null
        get() {
            // Caches only a successful lookup in the backing field.
            if (field == null) {
                activity?.let {
                    field = ViewModelProviders.of(it)[SongSelectionViewModel::class.java]
                }
            }
            return field
        }
        private set

    /**
     * Created in initViews and read by the scroll and side bar listeners, so those listeners must
     * not fire before initViews.
     */
    lateinit var linearLayoutManager: LinearLayoutManager

    lateinit var singerAdapter: HotSingerAdapter

    /**
     * Last MV child fragment resolved by tag; show and hide refresh it from the fragment manager
     * instead of trusting the stored value.
     */
    private var singerMvFragment: SongSelectionSingerMvFragment? = null

    companion object {
        val TAG: String = "SongSelectionSingerFragment"
        /**
         * Lets later calls find the MV child fragment that an earlier call added.
         */
        private val SINGER_MV_FRAGMENT_TAG = "SINGER_MV_FRAGMENT"
    }

    /**
     * Main-looper handler for the delayed first load; onDestroy clears its queue.
     */
    private val uiHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    private fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?) {
        // attachToRoot is false because the fragment manager attaches the returned root view
        // itself.
        fragmentSongSelectionSingerBinding = FragmentSongSelectionSingerBinding.inflate(inflater, container, false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        inflateBinding(inflater, container)
        return fragmentSongSelectionSingerBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews()
        observeViewModel()
    }

    override fun onResume() {
        super.onResume()
        // Reports the same event as onHiddenChanged, so both resuming and unhiding count as the
        // page being shown.
        val map = KtvStatsProperty.buildProperty()
        HiidoSDK.instance()
            .reportTimesEvent(AccountManager.getUserId(), "7017", "0106", map)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            val map = KtvStatsProperty.buildProperty()
            HiidoSDK.instance()
                .reportTimesEvent(AccountManager.getUserId(), "7017", "0106", map)
        }
    }

    private fun initViews() {
        // If the view model did not resolve, the binding keeps no view model and its layout
        // expressions see none.
        viewModel?.let { fragmentSongSelectionSingerBinding.setViewModel(it) }

        // Stays 0 when no room is held or getRoomUid throws; the adapter is still built with that
        // value.
        var roomUid = 0L
        try {
            KtvRoomHolder.getRoom()?.apply {
                roomUid = this.getRoomUid()
            }
        } catch (e: Exception) {
            KLog.error(SongSelectionFragment.TAG, "get rid error %s", e, e.message)
        }
        linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        singerAdapter = HotSingerAdapter(roomUid, viewModel)
        fragmentSongSelectionSingerBinding.recyclerView.adapter = singerAdapter
        fragmentSongSelectionSingerBinding.recyclerView.layoutManager = linearLayoutManager

        // Pull-to-refresh reloads the whole list; the refresh only ends when the singer page
        // observer calls finishRefresh.
        fragmentSongSelectionSingerBinding.refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                viewModel?.loadSingerList()
            }
        })
        // Load-more callback does nothing; loading more is disabled below
        fragmentSongSelectionSingerBinding.refreshLayout.setOnLoadMoreListener(OnLoadMoreListener { })
        // The list arrives as one page, so the footer stays off.
        fragmentSongSelectionSingerBinding.refreshLayout.setEnableLoadMore(false)

        fragmentSongSelectionSingerBinding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only a fully visible item drives the side bar; the result is -1 when there is
                // none, for example with an empty list.
                val firstPos = linearLayoutManager.findFirstCompletelyVisibleItemPosition()
                if (firstPos < 0) {
                    return
                }
                // A null letter for that position leaves the side bar's current letter unchanged.
                val letter = singerAdapter.getLetterAt(firstPos) ?: return
                fragmentSongSelectionSingerBinding.sideBarView.setCurLetter(letter)
                setPendingVisible()
            }
        })

        fragmentSongSelectionSingerBinding.sideBarView.setOnQuickSideBarTouchListener(object : SideBarListener {

            // Draws the tip bubble for the touched letter and jumps to the first singer under it;
            // a negative index means no singer has that letter and the list stays put.
            override fun onTipChanged(letter: String?, charIndex: Int, triggerViewY: Float) {
                letter ?: return
                fragmentSongSelectionSingerBinding.sideBarTipsView.draw(letter, charIndex, triggerViewY)
                val position = singerAdapter.indexOfLetter(letter)
                if (position >= 0) {
                    // Offset 0 pins the item to the top edge, unlike scrollToPosition, which only
                    // brings it into view.
                    linearLayoutManager.scrollToPositionWithOffset(position, 0)
                }
            }

            override fun onTouchChanged(isTouched: Boolean) {
                // The tip is hidden when the finger lifts and is drawn again on the next letter
                // change.
                if (!isTouched) {
                    fragmentSongSelectionSingerBinding.sideBarTipsView.setVisibility(View.GONE)
                }
            }
        })

        fragmentSongSelectionSingerBinding.clearButton.setOnClickListener {
            // Marks the list as refreshing before autoRefresh, whose refresh callback then calls
            // loadSingerList.
            viewModel?.setSingerListRefreshing(true)
            fragmentSongSelectionSingerBinding.refreshLayout.autoRefresh()
        }
        fragmentSongSelectionSingerBinding.searchButton.setOnClickListener {
            viewModel?.setSingerListRefreshing(true)
            fragmentSongSelectionSingerBinding.refreshLayout.autoRefresh()
        }

        fragmentSongSelectionSingerBinding.titleAreaSearchIcon.setOnClickListener {
            // Writes true into the view model's LiveData, which this fragment does not observe
            // itself.
            viewModel?.getSearchAssociationLoadingLive()?.value = true
            val map = KtvStatsProperty.buildProperty()
            // Adds key3 on top of the base properties for this click event only.
            map.putString("key3", "2")
            HiidoSDK.instance()
                .reportTimesEvent(AccountManager.getUserId(), "7017", "0108", map)
        }

        fragmentSongSelectionSingerBinding.titleAreaBackIcon.setOnClickListener {
            viewModel?.getSingerLoadingLive()?.value = true
        }

    }

    private fun observeViewModel() {
        // Observed with the fragment as LifecycleOwner, so updates are delivered only while it is
        // at least started.
        viewModel?.getSingerDataPage()?.observe(this, object : Observer<SingerDataPage?> {
            override fun onChanged(singerDataPage: SingerDataPage?) {
                singerDataPage?.let { page ->
                    if (page.success) {
                        // A successful page that is not the first one is dropped here; only
                        // failures tell first and later pages apart.
                        if (page.firstPage) {
                            KLog.info(
                                TAG,
                                "get first page of mv hot singer, item size = %d",
                                page.data?.size ?: 0
                            )
                            fragmentSongSelectionSingerBinding.refreshLayout.finishRefresh()
                            // A null or empty data list keeps the previous items and letters but
                            // still ends the refresh.
                            if (page.data?.isNotEmpty() == true) {
                                singerAdapter.setItems(
                                    page.data!!,
                                    page.hotListLength
                                )
                                singerAdapter.notifyDataSetChanged()
                                // A null letter list becomes empty, which setLetters ignores, so
                                // the side bar keeps its old letters.
                                setLetters(page.letterList ?: emptyList())
                            }
                            fragmentSongSelectionSingerBinding.refreshLayout.finishRefresh(0, true)
                            setPendingVisible(false)
                        }
                    } else {
                        if (page.firstPage) {
                            // Ends the header or footer with zero delay and success false.
                            fragmentSongSelectionSingerBinding.refreshLayout.finishRefresh(0, false)
                        } else {
                            fragmentSongSelectionSingerBinding.refreshLayout.finishLoadMore(0, false)
                        }
                    }
                }
            }
        })

        viewModel?.getSingerIdForMvList()?.observe(this, object : Observer<Long?> {
            override fun onChanged(singerId: Long?) {
                singerId ?: return
                // Negative ids are dropped, so a value such as -1 never opens the MV fragment.
                if (singerId < 0) return
                showSingerMvFragment(singerId)
            }
        })

        viewModel?.getSingerMvLoadingLive()?.observe(this, object : Observer<Boolean?> {
            override fun onChanged(isHideSingerMv: Boolean?) {
                // Only true hides; false or null does nothing, and showing is driven by the singer
                // id LiveData instead.
                if (isHideSingerMv == true) {
                    hideSingerMvFragment()
                }
            }
        })

        // The first load runs 300 ms after observers are set, on the main thread; if the fragment
        // is destroyed first, onDestroy removes it.
        uiHandler.postDelayed({
            viewModel?.setSingerListRefreshing(true)
            viewModel?.loadSingerList()
        }, 300)
    }

    private fun setLetters(letterList: List<String>) {
        // An empty list is ignored so the side bar keeps its letters.
        if (letterList.isNotEmpty()) {
            fragmentSongSelectionSingerBinding.sideBarView.setLetters(letterList)
        }
    }

    fun setPendingVisible(pendingVisible: Boolean = true) {
    }

    /**
     * Reuses the fragment found by tag or makes a new one and gives it the singer id as arguments,
     * then adds it to singer_container_for_child_fragment if not yet added, or shows it if hidden;
     * an added, visible fragment only gets the new arguments.
     */
    private fun showSingerMvFragment(singerId: Long) {
        if (fragmentManager == null) return
        singerMvFragment = fragmentManager?.findFragmentByTag(SINGER_MV_FRAGMENT_TAG) as? SongSelectionSingerMvFragment ?: SongSelectionSingerMvFragment()
        val bundle = Bundle()
        bundle.putLong(SongSelectionSingerMvFragment.singerIdKey, singerId)
        singerMvFragment?.arguments = bundle
        if (singerMvFragment != null && !singerMvFragment!!.isAdded) {
            KLog.info(TAG, "initFragment add SingerMvFragment")
            var transaction: FragmentTransaction? = fragmentManager?.beginTransaction()
            transaction?.setCustomAnimations(
                R.anim.activity_slide_in_from_bottom,
                R.anim.activity_slide_out_to_bottom
            )
            // commitAllowingStateLoss lets the commit run after state is saved without throwing,
            // at the cost that the change can be lost on restore.
            transaction
                ?.add(
                    R.id.singer_container_for_child_fragment,
                    singerMvFragment!!,
                    SINGER_MV_FRAGMENT_TAG
                )
                ?.commitAllowingStateLoss()
        } else if (singerMvFragment != null && singerMvFragment!!.isAdded) {
            if (singerMvFragment?.isHidden == true) {
                KLog.info(TAG, "show SingerMvFragment")
                var transaction: FragmentTransaction? = fragmentManager?.beginTransaction()
                transaction?.setCustomAnimations(
                    R.anim.activity_slide_in_from_bottom,
                    R.anim.activity_slide_out_to_bottom
                )
                transaction?.show(singerMvFragment!!)
                    ?.commitAllowingStateLoss()
            }
        }
    }

    /**
     * Returns true only when an added, visible MV fragment was hidden with the slide animation;
     * false when there is no fragment manager, no such fragment, or it is already hidden.
     */
    private fun hideSingerMvFragment(): Boolean {
        if (fragmentManager == null) return false
        (fragmentManager?.findFragmentByTag(SINGER_MV_FRAGMENT_TAG) as? SongSelectionSingerMvFragment)?.let {
            // Looks the fragment up by tag again; this yields the same fragment the let block
            // received.
            singerMvFragment = fragmentManager?.findFragmentByTag(SINGER_MV_FRAGMENT_TAG) as? SongSelectionSingerMvFragment
            if (singerMvFragment != null && singerMvFragment!!.isAdded) {
                if (singerMvFragment?.isHidden == false) {
                    KLog.info(TAG, "hide SingerMvFragment")
                    var transaction: FragmentTransaction? = fragmentManager?.beginTransaction()
                    transaction?.setCustomAnimations(
                        R.anim.activity_slide_in_from_bottom,
                        R.anim.activity_slide_out_to_bottom
                    )
                    transaction?.hide(singerMvFragment!!)
                        ?.commitAllowingStateLoss()
                    return true
                }
            }
        }
        return false
    }

    /**
     * Returns true when the back key closed the MV panel, so the caller consumes the key;
     * otherwise false and the caller handles it.
     */
    fun handleBackPressed(): Boolean {
        if (hideSingerMvFragment()) {
            return true
        }
        return false
    }

    /**
     * Same checks and result as hideSingerMvFragment, but hides without custom animations.
     */
    fun dismissSingerMvFragment(): Boolean {
        if (fragmentManager == null) return false
        (fragmentManager?.findFragmentByTag(SINGER_MV_FRAGMENT_TAG) as? SongSelectionSingerMvFragment)?.let {
            singerMvFragment = fragmentManager?.findFragmentByTag(SINGER_MV_FRAGMENT_TAG) as? SongSelectionSingerMvFragment
            if (singerMvFragment != null && singerMvFragment!!.isAdded) {
                if (singerMvFragment?.isHidden == false) {
                    KLog.info(TAG, "hide SingerMvFragment")
                    var transaction: FragmentTransaction? = fragmentManager?.beginTransaction()
                    transaction?.hide(singerMvFragment!!)
                        ?.commitAllowingStateLoss()
                    return true
                }
            }
        }
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        // A null token removes every pending callback and message, including the delayed first
        // load, so it cannot run against a destroyed fragment.
        uiHandler.removeCallbacksAndMessages(null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
