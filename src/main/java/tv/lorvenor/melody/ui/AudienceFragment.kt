/*
 * Shows the room's audience as a six-column grid and keeps it in step with two view models shared
 * at activity scope. onViewCreated first fetches AudienceViewModel and MelodyViewModel, then sets
 * the grid layout, then builds the adapter. That order matters because setupAdapter reads
 * audienceViewModel with !!. The adapter is filled once, then LiveData observers tied to the view
 * lifecycle push player-list changes, the robbing uid and countdown stage changes into it. Tapping
 * a player opens a personal dialog through the navigator service.
 */
package tv.lorvenor.melody.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.fragment_melody_audience.*
import tv.athena.core.service.locator.ServiceLocator
import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseFragment
import tv.lorvenor.homeui.bean.melody.Status
import tv.lorvenor.main.R
import tv.lorvenor.main.kpi.INavigator
import tv.lorvenor.melody.viewmodel.AudienceViewModel
import tv.lorvenor.melody.viewmodel.MelodyViewModel

class AudienceFragment : LorvenorBaseFragment() {

    private var audienceViewModel: AudienceViewModel? = null

    private var melodyViewModel: MelodyViewModel? = null

    private lateinit var audienceAreaAdapter: AudienceAreaAdapter

    private lateinit var linearLayoutManager: GridLayoutManager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_melody_audience, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModels()
        setupLayoutManager()
        setupAdapter()
    }

    override fun onDestroyView() {
        // This runs before the list drops its adapter. Setting the list's adapter to null then
        // stops the RecyclerView from keeping the adapter past the destroyed view.
        audienceAreaAdapter.setRecycleOnDetach(true)
        audience_list.adapter = null
        super.onDestroyView()
    }

    private fun setupAdapter() {
        audienceAreaAdapter = AudienceAreaAdapter()
        audience_list.adapter = audienceAreaAdapter
        // The initial fill passes false and later refreshes pass true, so the first load is
        // handled apart from observer-driven updates.
        audienceAreaAdapter.setPlayers(audienceViewModel!!.getRankPlayers(), false)
        audienceAreaAdapter.setClickListener(object : AudienceAreaAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int, uid: Long) {
                // The navigator is looked up on each tap. If no INavigator service is registered,
                // the safe call makes the tap do nothing.
                ServiceLocator.getService(INavigator::class.java)?.navigateMelodyPersonalDialogFragment(fragmentManager!!, uid, 1, true)
            }
        })
        // The emitted value is only a trigger. The adapter always re-reads getRankPlayers(), so it
        // shows the view model's current list, not the emitted object. Observing with
        // viewLifecycleOwner ends these subscriptions at onDestroyView.
        audienceViewModel!!.getRankPlayersLiveData().observe(viewLifecycleOwner, Observer {
            it?.let {
                audienceAreaAdapter.setPlayers(audienceViewModel!!.getRankPlayers(), true)
            }
        })
        melodyViewModel?.robbingUidLive?.observe(viewLifecycleOwner, Observer {
            it?.let {
                audienceAreaAdapter.setSelectedUid(it)
            }
        })
        melodyViewModel?.countDownStatus?.observe(viewLifecycleOwner, Observer {
            it?.run {
                // In the SINGING stage the current singer is highlighted, using 0 if currentUid or
                // the view model is null. Any other stage sets 0 to clear the highlight. Both
                // branches redraw the whole list.
                when (stageId) {
                    Status.SINGING -> {
                        audienceAreaAdapter.setSpeakingUid(melodyViewModel?.currentUid
                                ?: 0)
                        audienceAreaAdapter.notifyDataSetChanged()
                    }
                    else -> {
                        audienceAreaAdapter.setSpeakingUid(0)
                        audienceAreaAdapter.notifyDataSetChanged()
                    }
                }
            }
        })
    }

    private fun setupLayoutManager() {
        // Despite the field's name, this is a grid with six spans, so players wrap every six
        // items.
        linearLayoutManager = GridLayoutManager(activity, 6)
        audience_list.layoutManager = linearLayoutManager
    }

    private fun initViewModels() {
        audienceViewModel = ViewModelProviders.of(activity!!).get(AudienceViewModel::class.java)
        melodyViewModel = ViewModelProviders.of(activity!!).get(MelodyViewModel::class.java)
    }

    companion object {
    }
}
