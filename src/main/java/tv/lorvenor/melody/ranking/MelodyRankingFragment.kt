/*
 * Shows one paged ranking list in a pull-to-refresh layout and keeps it in step with a
 * per-fragment RankingListViewModel. LiveData from that view model ends refresh and load-more,
 * switches adapter notifications on and off, and passes the user's own rank to a
 * MelodyRankingViewModel scoped to the activity. onViewCreated keeps a fixed order: view models
 * first, then observers, list and listeners, and autoRefresh last so the first load starts with
 * everything wired.
 */
package tv.lorvenor.melody.ranking

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener

import kotlinx.android.synthetic.main.fragment_melody_ranking.*

import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseFragment
import tv.lorvenor.main.R
import tv.lorvenor.main.databinding.FragmentMelodyRankingBinding
import tv.lorvenor.main.service.UserInfo
import tv.lorvenor.melody.ranking.bean.UserRankInfo
import tv.lorvenor.melody.ranking.viewmodel.MelodyRankingViewModel
import tv.lorvenor.melody.ranking.viewmodel.RankingListViewModel
import tv.lorvenor.melody.ui.MelodyPersonalMaterialDialog

class MelodyRankingFragment : LorvenorBaseFragment() {

    lateinit var binding: FragmentMelodyRankingBinding
    lateinit var viewModel: RankingListViewModel
    /**
     * Obtained with the activity as owner, so every fragment of that activity that asks for it
     * gets the same instance.
     */
    lateinit var melodyRankingViewModel: MelodyRankingViewModel
    lateinit var adapter: RankingAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentMelodyRankingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModels()
        observeViewModels()
        initRefreshAndList()
        initRankingType()
        setupClickListeners()
        // autoRefresh starts the refresh animation and fires the refresh listener set in
        // initRefreshAndList, which calls viewModel.refresh().
        rankingRefreshLayout.autoRefresh()
    }

    private fun observeViewModels() {
        // Only an explicit false marks the footer as having no more data; true or null clears that
        // mark so load-more works again.
        viewModel.hasNext.observe(this, Observer<Boolean> {
            if (it == false) {
                rankingRefreshLayout.finishLoadMoreWithNoMoreData()
            } else {
                rankingRefreshLayout.resetNoMoreData()
            }
        })
        // A refresh ends with one notifyDataSetChanged because notifications are off while
        // refreshing (see the refreshing observer); a load-more only closes the footer here.
        viewModel.loadFinished.observe(this, Observer<Boolean> {
            if (it == true) {
                if (rankingRefreshLayout.isRefreshing) {
                    rankingRefreshLayout.finishRefresh()
                    adapter.notifyDataSetChanged()
                }
                if (rankingRefreshLayout.isLoading) {
                    rankingRefreshLayout.finishLoadMore()
                }
            }
        })
        viewModel.refreshing.observe(this, Observer<Boolean> {
            // Notifications are off only while refreshing is true; false or null turns them back
            // on.
            adapter.setNotifyEnabled(it != true)
        })
    }

    fun initViewModels() {
        viewModel = ViewModelProviders.of(this).get(RankingListViewModel::class.java)
        // This throws if the fragment has no activity. It is called from onViewCreated, while the
        // fragment is attached.
        val fragmentActivity = activity!!
        melodyRankingViewModel = ViewModelProviders.of(fragmentActivity).get(MelodyRankingViewModel::class.java)
        binding.setViewModel(viewModel)
        binding.setLifecycleOwner(this)
        // pageNumber holds the ranking type read from the arguments. Type 1 fills the default rank
        // slot and any other type fills the alternate slot; either way the shared view model is
        // then refreshed.
        viewModel.userRankInfo.observe(this, Observer<UserRankInfo> {
            if (viewModel.pageNumber == 1) {
                melodyRankingViewModel.setDefaultRankInfo(it)
                melodyRankingViewModel.refreshRankInfo()
            } else {
                melodyRankingViewModel.setAlternateRankInfo(it)
                melodyRankingViewModel.refreshRankInfo()
            }
        })
    }

    private fun initRankingType() {
        // Bundle.getInt returns 0 for a missing key, so the fallback 1 applies only when there are
        // no arguments at all. A bundle without the key gives 0, which takes the alternate branch.
        viewModel.pageNumber = arguments?.getInt("RANKING_TYPE_KEY") ?: 1
    }

    private fun setupClickListeners() {
        // The top three avatars read their LiveData's current value at tap time. A null value or
        // null userInfo opens nothing.
        ranking_first_avatar.setOnClickListener {
            val value = viewModel.topRankingFirst.value
            showUserDialog(value?.userInfo)
        }
        ranking_second_avatar.setOnClickListener {
            val value = viewModel.topRankingSecond.value
            showUserDialog(value?.userInfo)
        }
        ranking_third_avatar.setOnClickListener {
            val value = viewModel.topRankingThird.value
            showUserDialog(value?.userInfo)
        }
        // Both empty-state buttons retry through the same autoRefresh path as the first load.
        no_network_button.setOnClickListener {
            rankingRefreshLayout.autoRefresh()
        }
        no_data_button.setOnClickListener {
            rankingRefreshLayout.autoRefresh()
        }
    }

    private fun initRefreshAndList() {
        rankingRefreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshlayout: RefreshLayout) {
                viewModel.loadMoreMelodyRanking()
            }
        })
        rankingRefreshLayout.setOnRefreshListener(object : com.scwang.smartrefresh.layout.listener.OnRefreshListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                viewModel.refresh()
            }
        })
        ranking_rv.layoutManager = LinearLayoutManager(activity)
        adapter = RankingAdapter()
        adapter.setItems(viewModel.rankingItems)
        // Taps on a row's avatar view open the dialog for that row's user.
        adapter.setViewClickListener(R.id.ranking_avatar, { _, item, _ -> showUserDialog(item.userInfo) })
        ranking_rv.adapter = adapter
    }

    private fun showUserDialog(userInfo: UserInfo?) {
        // Returns without showing anything when there is no user.
        userInfo ?: return
        MelodyPersonalMaterialDialog.Companion.show(childFragmentManager, userInfo, 3, false)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
