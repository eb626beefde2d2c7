/*
 * Shows the end-of-game ranking, plays the game-over sound and offers replay, share, close and
 * profile actions. The fragment reads the finished game's rank players from the activity-scoped
 * MelodyViewModel, hands them to its own MelodyGameOverViewModel, and shows them through a
 * RankAdapter. When the view model publishes the top player, the fragment reports a result event
 * and fills the signature text from a rank-based string pool. Room data comes from RoomHolder
 * throughout, and every use copes with there being no room. The view models must be set up before
 * any click or observer can call reportEvent.
 */
package tv.lorvenor.melody.gameover

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.obj.Property
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Random
import tv.athena.auth.api.AccountManager
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.athena.share.ui.api.IShareView
import tv.athena.share.ui.api.ShareRequest
import tv.athena.util.ActivityHelper
import tv.athena.util.AppContext
import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseFragment
import tv.lorvenor.main.R
import tv.lorvenor.main.databinding.ActivityMelodyGameOverBinding
import tv.lorvenor.main.kpi.IAppflyerEventReporter
import tv.lorvenor.melody.RoomHolder
import tv.lorvenor.melody.gameover.viewmodel.MelodyGameOverViewModel
import tv.lorvenor.melody.matching.MelodyMatchingActivity
import tv.lorvenor.melody.ui.InputFragment
import tv.lorvenor.melody.ui.MelodyPersonalMaterialDialog
import tv.lorvenor.melody.util.MelodySound
import tv.lorvenor.melody.viewmodel.MelodyViewModel

class MelodyGameOverFragment : LorvenorBaseFragment() {

    /**
     * Both binding and the view models are lateinit, so onViewCreated must run initViewModels
     * before anything reads them.
     */
    lateinit var binding: ActivityMelodyGameOverBinding
    lateinit var viewModel: MelodyGameOverViewModel
    lateinit var melodyViewModel: MelodyViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ActivityMelodyGameOverBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViewModels()
        initData()
        bindClickListeners()
    }

    /**
     * modeOverride takes precedence over the room's mode. Null fields reach the report as the
     * string "null". key7 is sent only for result events: elapsed whole seconds since createTime,
     * for example 95400 ms gives "95".
     */
    private fun reportEvent(module: String, event: String, isResult: Boolean = false) {
        // Every report first sends a "melody_interact" event through the reporter service, if that
        // service is registered.
        ServiceLocator.getService(IAppflyerEventReporter::class.java)?.run {
            reportEvent("melody_interact")
        }
        val property = Property()
        val mode =
            melodyViewModel.modeOverride ?: RoomHolder.getRoom()?.mode
        // Only mode 2 maps to key1 "1"; every other mode, including a null mode, maps to "2".
        if (mode == 2) {
            property.putString("key1", "1")
        } else {
            property.putString("key1", "2")
        }
        property.putString("key2", RoomHolder.getRoom()?.roomType.toString())
        property.putString("key3", RoomHolder.getRoom()?.roomId.toString())
        property.putString("key4", viewModel.topPlayerLiveData.value?.rank.toString())
        property.putString("key5", viewModel.topPlayerLiveData.value?.player?.robNum.toString())
        property.putString(
            "key6",
            viewModel.topPlayerLiveData.value?.player?.score.toString()
        )
        if (isResult) {
            val current = System.currentTimeMillis()
            property.putString("key7", ((current - melodyViewModel.createTime) / 1000).toString())
        }
        HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), module, event, property)
    }

    private fun bindClickListeners() {
        // getView() is non-null here because this runs from onViewCreated, after onCreateView has
        // returned the binding root.
        getView()!!.run {
            findViewById<CircleImageView>(R.id.melody_game_over_personal_avatar)
                .setOnClickListener {
                    MelodyPersonalMaterialDialog.show(
                        childFragmentManager,
                        AccountManager.getUserId(), 2, false
                    )
                }

            findViewById<ImageView>(R.id.melody_game_over_close).setOnClickListener {
                RoomHolder.getRoom()?.exitRoom(false)
            }

            findViewById<TextView>(R.id.game_over_restart).setOnClickListener {
                reportEvent("7025", "0159")
                // Mode falls back to 2 and room type to 1 when neither modeOverride nor a room
                // supplies them; the log and the start call use the same fallbacks.
                KLog.info(
                    TAG,
                    "play again : mode:${melodyViewModel.modeOverride ?: (RoomHolder.getRoom()?.mode
                        ?: 2)}, type:${RoomHolder.getRoom()?.roomType ?: 1}"
                )
                MelodyMatchingActivity.start(
                    activity!!,
                    melodyViewModel.modeOverride ?: (RoomHolder.getRoom()?.mode ?: 2),
                    RoomHolder.getRoom()?.roomType ?: 1
                )
                // The room is exited only after mode and type have been read from it for the new
                // matching screen.
                RoomHolder.getRoom()?.exitRoom(false)
            }

            findViewById<TextView>(R.id.game_over_share).setOnClickListener {
                reportEvent("7025", "0160")
                val request = ShareRequest()
                // The rank falls back to 1 when no top player has been published yet.
                request.title = (
                    String.format(
                        getString(R.string.gameover_share_title),
                        this@MelodyGameOverFragment.viewModel.topPlayerLiveData.value?.rank ?: 1
                    )
                )
                // With no room, the template writes "rid=null", because a null roomId is turned
                // into text as "null".
                request.url = ("${viewModel.getActivityUrl()}?uid=${AccountManager.getUserId()}&rid=${RoomHolder.getRoom()?.roomId}")
                request.shareTags = arrayOf("#kuismelodi")

                ServiceLocator.getService(IShareView::class.java)?.run {
                    // Room id falls back to 0 when there is no room.
                    showShareDialog(activity!!, request, RoomHolder.getRoom()?.roomId ?: 0)
                }
            }
        }
    }

    private fun initViewModels() {
        binding.setLifecycleOwner(this)
        // The game-over view model is scoped to this fragment; MelodyViewModel is scoped to the
        // activity, so it is the same instance that other fragments of that activity get.
        viewModel = ViewModelProviders.of(this)
            .get(MelodyGameOverViewModel::class.java)
        melodyViewModel = ViewModelProviders
            .of(activity!!).get(MelodyViewModel::class.java)
        // The lifecycle owner is set on the binding first, so LiveData used in the layout updates
        // while this fragment is alive.
        binding.setViewModel(viewModel)
    }

    private fun initData() {
        InputFragment.getInstance()

        getView()!!.findViewById<TextView>(
            R.id.game_over_share
        ).postDelayed({
            KLog.info(TAG, "activity is null ? ${activity == null}")
            if (activity != null) {
                ActivityHelper.hideKeyboard(
                    activity!!,
                    getView()?.findViewById<TextView>(R.id.game_over_share)
                )
            }
        }, 20)

        MelodySound.playSound("over")
        getView()!!.findViewById<RecyclerView>(R.id.game_over_ranking_rv).run {
            val adapter = RankAdapter()
            // viewModel.players is set from the adapter's items before any rank players are added
            // at the end-game step below.
            viewModel.players = adapter.getItems()
            adapter.setViewClickListener(R.id.ranking_avatar) { _, rankPlayer, _ ->
                MelodyPersonalMaterialDialog.show(
                    childFragmentManager,
                    rankPlayer.player.uid, 2, false
                )
            }
            setAdapter(adapter)
        }

        melodyViewModel = ViewModelProviders
            .of(activity!!).get(MelodyViewModel::class.java)

        // If the shared view model has no end data or no rank players, nothing is added and the
        // list stays empty.
        melodyViewModel.endData.value?.rankPlayers?.run {
            viewModel.addRankPlayers(this)
        }

        // Each non-null top player sends a result event, which includes key7, the elapsed seconds.
        // A score of 0 always uses the rank-4 text pool, whatever the actual rank.
        viewModel.topPlayerLiveData.observe(this, Observer {
            it?.run {
                this?.apply {
                    reportEvent("7025", "0158", true)
                    if (player.score == 0) {
                        getView()!!.findViewById<TextView>(
                            R.id.melody_game_over_personal_signature
                        ).text = pickGameOverText(4)
                    } else {
                        getView()!!.findViewById<TextView>(
                            R.id.melody_game_over_personal_signature
                        ).text = pickGameOverText(it.rank)
                    }
                }
            }
        })
    }

    /**
     * Picks a random resource by name within the rank's band. Rank 1 gets gameover_no1_1 or _2.
     * Ranks 2–3 get gameover_no2to3_1 or _2. Ranks 4–6 get gameover_no4to6_2 through _5, because
     * nextInt(4) gives 0–3 and 2 is added. Any other rank gets the fixed gameover_no1_1.
     */
    private fun pickGameOverText(rank: Int): String {
        val index: String
        when (rank) {
            1 -> index = getString(
                resources.getIdentifier(
                    "gameover_no1_${Random().nextInt(2) + 1}",
                    "string",
                    AppContext.getContext().packageName
                )
            )
            2, 3 -> index = getString(
                resources.getIdentifier(
                    "gameover_no2to3_${Random().nextInt(2) + 1}",
                    "string",
                    AppContext.getContext().packageName
                )
            )
            4, 5, 6 -> index = getString(
                resources.getIdentifier(
                    "gameover_no4to6_${Random().nextInt(4) + 2}",
                    "string",
                    AppContext.getContext().packageName
                )
            )
            else -> index = getString(R.string.gameover_no1_1)
        }


        return index
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val TAG = "MelodyGameOverFragment"
    }
}
