/*
 * Shows the room's audience list as a pop-up panel over the KTV room activity, backed by an
 * activity-scoped view model and a vertical, pull-to-refreshable list. On view creation it marks
 * the view model loaded, wires the views, attaches the adapter and requests members, then observes
 * the member list so that each emission refills the adapter and ends any refresh. Hiding and
 * re-showing the fragment toggles the loaded flag, reports the entrance event again and
 * re-requests members. The close icon, the empty area and the invite entrance all dismiss the
 * panel through the host activity.
 */
package tv.lorvenor.ktv.ui.audiencepop

import tv.athena.util.view.requireView
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout

import tv.athena.auth.api.AccountManager
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.share.ui.api.IShareView
import tv.athena.share.ui.api.ShareRequest
import tv.athena.util.NetworkUtil
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.ktv.KtvRoomActivity
import tv.lorvenor.ktv.KtvRoomHolder
import tv.lorvenor.ktv.report.KtvEventReporter
import tv.lorvenor.ktv.data.AudienceList
import tv.lorvenor.ktv.ui.BaseKtvRoomFragment
import tv.lorvenor.ktv.ui.audiencepop.audience.AudiencePopAdapter
import tv.lorvenor.ktv.viewmodel.AudienceMembersViewModel
import tv.lorvenor.main.R
import tv.lorvenor.main.kpi.INavigator

/**
 * 观众列表Fragment
 *
 */
class AudiencePopFragment : BaseKtvRoomFragment() {

    // 观众列表View Model
    private var viewModel: AudienceMembersViewModel? = null

    // 观众列表适配器
    private lateinit var adapter: AudiencePopAdapter

    /**
     * Installed on the list in initViews; scrollToBottom casts the list's manager back to
     * LinearLayoutManager, which holds only because this one is set there.
     */
    private lateinit var layoutManager: LinearLayoutManager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_audience_pop, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Mirrors onHiddenChanged, which sets the flag to false whenever the panel is hidden.
        getViewModel()?.setLoaded(true)
        initViews()
        initAdapter()
        // initAdapter runs first so that the lateinit adapter exists before the observer can call
        // updateData on it.
        observeData()
        reportEntranceKpi()
        arguments?.let {
            // The list may still be empty at this point, so the observer repeats this scroll once
            // data arrives.
            if (it.getBoolean("SCROLL_AUDIENCE")) {
                scrollToBottom()
            }
        }

    }

    private fun initViews() {
        // The offline hint is checked only at creation and is never hidden again here.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            arrayOf(
                requireView().findViewById<TextView>(R.id.audienceNoNetworkText),
                requireView().findViewById<ImageView>(R.id.audienceNoNetwork)
            ).forEach { it.visibility = View.VISIBLE }
        }
        layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.member_list)
        recyclerView.setLayoutManager(layoutManager)
        requireView().findViewById<ImageView>(R.id.icon_close).setOnClickListener{
            (activity as? KtvRoomActivity)?.hideAudiencePop()
        }

        // Only pull-to-refresh is enabled; it re-requests the whole list, and the observer ends
        // the refresh animation.
        requireView().findViewById<SmartRefreshLayout>(R.id.audienceRefreshLayout).setEnableLoadMore(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.audienceRefreshLayout).setOnRefreshListener(object : com.scwang.smartrefresh.layout.listener.OnRefreshListener {
            override fun onRefresh(layout: RefreshLayout) {
                getViewModel()?.requestAudienceMembers()
            }
        })
        requireView().findViewById<View>(R.id.empty_area).setOnClickListener{
            (activity as? KtvRoomActivity)?.hideAudiencePop()
        }
        val room = KtvRoomHolder.getRoom()
        // A null room makes the comparison false, so non-owners and a missing room both get the
        // invite entrance.
        if (room?.isOwner(AccountManager.getUserId()) == true) {
            requireView().findViewById<TextView>(R.id.audienceInviteEntrance).visibility = View.INVISIBLE
            requireView().findViewById<View>(R.id.inviteBg).visibility = View.INVISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.audienceInviteEntrance).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.inviteBg).visibility = View.VISIBLE
        }
        requireView().findViewById<TextView>(R.id.audienceInviteEntrance).setOnClickListener {


            val shareRequest = ShareRequest()
            shareRequest.title = String.format(getString(R.string.Karaoke_share_text),AccountManager.getAccount().name)
            // Builds "<shareUrl>?uid=<userId>&key=<roomNo>", e.g. user 42 in room 7 gives
            // "<shareUrl>?uid=42&key=7".
            shareRequest.url = StringBuilder().append(
                    KtvRoomHolder.getRoom()?.shareUrl
            ).append("?uid=").append(AccountManager.getUserId()).append("&key=").append(
                    KtvRoomHolder.getRoom()?.roomNo
            ).toString()
            val shareView = ServiceLocator.getService(IShareView::class.java)
            // roomUid falls back to 0L when no room is held.
            shareView?.showShareDialog(activity!!, shareRequest, KtvRoomHolder.getRoom()?.roomUid ?: 0L)

            (activity as? KtvRoomActivity)?.hideAudiencePop()

            // Reported after the share dialog is requested and the panel is dismissed.
            KtvEventReporter.reportSourceEvent("1")
        }


    }

    private fun initAdapter() {
        adapter = AudiencePopAdapter()
        requireView().findViewById<RecyclerView>(R.id.member_list).adapter = adapter
        // Starts the first fetch; results come back only through the observer set up in
        // observeData.
        getViewModel()?.requestAudienceMembers()
        adapter.setListener(object: AudiencePopAdapter.OnAudienceClickListener{
            override fun onAudienceAvatarClick(v: View, position: Int, audienceUid: Long) {
                // Only positive uids open the profile dialog; zero or negative uids are ignored.
                if(audienceUid > 0){
                    ServiceLocator.getService(INavigator::class.java)?.navigatePersonalMaterialDialogFragment(fragmentManager!!, audienceUid)
                }
            }
        })
    }

    private fun observeData() {
        getViewModel()?.getAudienceMembers()?.observe(this, Observer<AudienceList> { list ->
            adapter.updateData(list)
            // Called on every emission, including those not started by a pull, so a running
            // refresh always ends once data lands.
            requireView().findViewById<SmartRefreshLayout>(R.id.audienceRefreshLayout).finishRefresh(true)
            arguments?.let {
                if (it.getBoolean("SCROLL_AUDIENCE")) {
                    scrollToBottom()
                }
            }
        })
    }

    fun scrollToBottom() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.member_list)
        val manager = recyclerView.layoutManager as LinearLayoutManager
        // Places the row right after the first micRequestCount + micAudienceCount rows at the top
        // with no offset; e.g. 2 and 3 put position 5 at the top.
        manager.scrollToPositionWithOffset(adapter.micRequestCount + adapter.micAudienceCount, 0)
    }


    private fun getViewModel(): AudienceMembersViewModel? {
        // Scoped to the activity, so the same instance is shared with anything else using this
        // activity and outlives this fragment; stays null while the fragment is detached.
        if (viewModel == null && activity != null) {
            viewModel = ViewModelProviders.of(activity!!).get(AudienceMembersViewModel::class.java)
        }
        return viewModel
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The loaded flag follows visibility: true while shown, false while hidden.
        getViewModel()?.setLoaded(!hidden)
        if (!hidden) {
            reportEntranceKpi()
            getViewModel()?.requestAudienceMembers()
        }
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation {
        return AnimationUtils.loadAnimation(activity, nextAnim).apply {
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {
                }

                // empty_area stays hidden for the whole transition. An invisible view gets no
                // clicks, so hideAudiencePop cannot fire mid-animation.
                override fun onAnimationEnd(animation: Animation?) {
                    view?.findViewById<View>(R.id.empty_area)?.visibility = View.VISIBLE
                }

                override fun onAnimationStart(animation: Animation?) {
                    view?.findViewById<View>(R.id.empty_area)?.visibility = View.INVISIBLE
                }

            })
        }
    }

    private fun reportEntranceKpi() {
        // "1" marks the room owner and "2" everyone else, including when no room is held.
        val owner = if (KtvRoomHolder.getRoom()?.isOwner(AccountManager.getUserId()) == true) "1" else "2"
        // toString on a null roomUid or roomTypeCode2 yields the text "null", so the event is
        // still sent without a room.
        HiidoReporter.reportEvent("7016", "0114", mapOf("key1" to KtvRoomHolder.getRoom()?.roomUid.toString(), "key2" to KtvRoomHolder.getRoom()?.roomTypeCode2.toString(), "key3" to owner))
    }
}
