/*
 * Shows a user's follower or following list in a pull-to-refresh RecyclerView backed by
 * FollowerViewModule. onCreateView inflates the layout. onActivityCreated then runs initViews
 * before bindViewModel, because binding calls setMode on the adapter that initViews creates.
 * Pulling down calls refresh and pulling up calls loadFollowers(false). The list LiveData feeds
 * the adapter, and the loading LiveData stops the spinners.
 */
package tv.lorvenor.homeui.follow

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_follower.*
import tv.athena.klog.api.KLog
import tv.athena.util.NetworkUtil
import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseFragment
import tv.lorvenor.homeui.R
import tv.lorvenor.homeui.bean.FollowListData
import tv.lorvenor.homeui.follow.follower.FollowerAdapter
import tv.lorvenor.homeui.follow.viewmodules.FollowerViewModule

/**
 * 用户粉丝列表页
 */
class FollowerFragment : LorvenorBaseFragment() {
    /**
     * Found by id in onCreateView. It is the same view that the synthetic follow_refreshLayout
     * property reaches in onLoadingChanged.
     */
    private lateinit var followRefreshLayout: SmartRefreshLayout
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        KLog.info("FollowerFragment", "onCreateView")
        val root = inflater.inflate(R.layout.fragment_follower, container, false)
        followRefreshLayout = root.findViewById(R.id.follow_refreshLayout)
        return root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        KLog.info("FollowerFragment", "onViewCreated")
    }

    private fun initViews() {
        // Without a network the no-network views are shown, but the adapter and listeners are
        // still set up, so a later refresh can fill the list.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            follow_no_network_text.visibility = View.VISIBLE
            followNoNetwork.visibility = View.VISIBLE
        }
        followerAdapter = FollowerAdapter(activity as Activity)
        val followRecyclerView = follow_recyclerView
        followRecyclerView.layoutManager = LinearLayoutManager(followRecyclerView.context)
        // These listeners read viewModel only when they fire, which is after bindViewModel has
        // assigned it.
        followRefreshLayout.setOnLoadMoreListener(OnLoadMoreListener { refreshLayout ->
            KLog.info("FollowerFragment", "onLoadMore")
            viewModel.loadFollowers(false)
        })
        followRefreshLayout.setOnRefreshListener(OnRefreshListener { refreshLayout ->
            KLog.info("FollowerFragment", "onRefresh")
            viewModel.refresh()
        })
        followRecyclerView.adapter = followerAdapter
        back_btn.setOnClickListener {
            activity?.finish()
        }
    }

    private lateinit var followerAdapter: FollowerAdapter
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        KLog.info("FollowerFragment", "onActivityCreated")
        initViews()
        bindViewModel()
    }

    private fun bindViewModel() {
        viewModel = ViewModelProviders.of(this).get(FollowerViewModule::class.java).apply {
            // A missing key falls back to 1. For example, launch(context, 2L, …) gives uid 2,
            // adapter mode 2 and the following title, while 1 gives mode 1 and the follower title.
            uid = arguments!!.getLong("follower_typ_extra", 1)
            if (uid == 1L) {
                followerAdapter.setMode(1)
            } else {
                followerAdapter.setMode(2)
            }
            getFollowers()?.observe(this@FollowerFragment, Observer {
                onFollowersChanged(it)
            })
            loadingState.observe(this@FollowerFragment, Observer {
                onLoadingChanged(it)
            })
        }
        // With no network the spinner stays hidden. Otherwise it shows only while the view model's
        // list is empty, so a recreated view whose data is already loaded skips it.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            list_loading.visibility = View.GONE
        } else {
            val size = viewModel.getFollowers()?.value?.size ?: 0
            if (size == 0) {
                list_loading.visibility = View.VISIBLE
            } else {
                list_loading.visibility = View.GONE
            }
        }
        if (viewModel.uid == 1L) {
            title.text = getString(R.string.personal_follower_title)
        } else {
            title.text = getString(R.string.personal_following_title)
        }
    }

    private fun onFollowersChanged(followers: ArrayList<FollowListData.User>?) {
        // A null or empty list is ignored. The old rows and the spinner stay as they are until
        // loadingState reports false.
        if (followers == null || followers.isEmpty()) {
            return
        }
        followerAdapter.setUsers(followers)
        followerAdapter.notifyDataSetChanged()
        // INVISIBLE keeps the spinner's layout space, unlike the GONE used elsewhere.
        list_loading.visibility = View.INVISIBLE

    }

    private fun onLoadingChanged(isLoading: Boolean?) {
        // Only an explicit false ends the loading view and the refresh and load-more indicators;
        // null and true leave them running.
        if (isLoading == false) {
            list_loading.visibility = View.GONE
            follow_refreshLayout.finishLoadMore()
            follow_refreshLayout.finishRefresh()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * The bundle becomes the arguments that bindViewModel reads with !!, so it must be
         * supplied. FollowerActivity passes its intent extras here.
         */
        fun create(bundle: Bundle): FollowerFragment {
            val followerFragment = FollowerFragment()
            followerFragment.arguments = bundle
            return followerFragment
        }
    }

    /**
     * Assigned in bindViewModel. Because it is lateinit, reading it before then throws.
     */
    private lateinit var viewModel: FollowerViewModule
}
