/*
 * Shows the top bar of a melody room, with the stage text, the remaining hp in live, and a help
 * button that opens the rank rule dialog. It observes the activity-scoped MelodyViewModel and
 * TopViewModel, so initViewModels has to run before observeViewModels. The help dialog is kept in
 * helpDialog so that it can be dismissed when the stage reaches END or when the view is destroyed.
 */
package tv.lorvenor.melody.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.fragment_melodyroom_top.*
import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseFragment
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.homeui.bean.melody.EndData
import tv.lorvenor.homeui.bean.melody.Status
import tv.lorvenor.main.R
import tv.lorvenor.melody.RoomHolder
import tv.lorvenor.melody.data.CountDownStatus
import tv.lorvenor.melody.viewmodel.MelodyViewModel
import tv.lorvenor.melody.viewmodel.TopViewModel

class TopFragment : LorvenorBaseFragment() {

    private var melodyViewModel: MelodyViewModel? = null
    private var topViewModel: TopViewModel? = null

    private var helpDialog: RankRuleDialog? = null

    companion object {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_melodyroom_top, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModels()
        observeViewModels()
        bindHelpButton()
    }

    private fun bindHelpButton() {
        help.setOnClickListener {
            // The dialog opens and the event is reported only while endData holds no value.
            val endFlag: EndData? = melodyViewModel?.endData?.value

            if (endFlag == null) {
                activity?.let {
                    // Each tap builds a new dialog and replaces the stored reference.
                    helpDialog = RankRuleDialog(1, it)
                    helpDialog?.show()
                }
                reportStatistics()
            }
        }
    }

    private fun reportStatistics() {
        // Each value comes from the current room; with no room, calling toString on the null
        // result gives the string "null".
        HiidoReporter.reportEvent("7023", "0154", mapOf(
                "key1" to RoomHolder.getRoom()?.status.toString(),
                "key2" to RoomHolder.getRoom()?.roomType.toString(),
                "key3" to RoomHolder.getRoom()?.roomId.toString()))
    }

    override fun onDestroyView() {
        // Dismissed here so that a showing dialog does not outlive the fragment's view.
        helpDialog?.let { if (it.isShowing) it.dismiss() }
        helpDialog = null
        super.onDestroyView()
    }

    private fun observeViewModels() {
        melodyViewModel?.stageText?.observe(this, Observer<String> {
            // A null stage text is ignored and the previous text stays.
            it?.let {
                room_type.text = it
            }
        })

        melodyViewModel?.countDownStatus?.observe(this, Observer<CountDownStatus> {
            when (it?.stageId) {
                Status.SINGRESULT -> {
                    val resultData = melodyViewModel?.singResult
                    resultData?.let {
                        // The hp from singResult is shown only to the local singer after a failed
                        // sing; in all other cases live is left to hpLive.
                        if (melodyViewModel?.isSinger() == true && !it.singSucc) {
                            live.text = "${it.singingPlayer.hp}"
                        }
                    }
                }
                Status.END -> {
                    helpDialog?.let { dialog ->
                        if (dialog.isShowing) {
                            dialog.dismiss()
                            helpDialog = null
                        }
                    }
                }
                else -> {
                }
            }
        })

        topViewModel?.hpLive?.observe(this, Observer<Int> {
            live.text = "$it"
        })
        // Tapping the stage text asks whether to quit the room.
        room_type.setOnClickListener(RoomTypeClickListener)
    }

    private fun initViewModels() {
        melodyViewModel = ViewModelProviders.of(activity!!).get(MelodyViewModel::class.java)
        topViewModel = ViewModelProviders.of(activity!!).get(TopViewModel::class.java)
    }
}
