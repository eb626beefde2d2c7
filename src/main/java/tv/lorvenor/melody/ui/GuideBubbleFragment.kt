/*
 * Shows a guide bubble over the melody room that follows the countdown stages of the activity-wide
 * MelodyViewModel. onViewCreated binds the view model, reads the one-time first-guide flag and
 * then observes countDownStatus. Each emission either shows a guide text, shows the submit hint or
 * hides the bubble root. A per-install first-guide flag and a stored hint counter in
 * SharedPrefsCache limit how often the bubbles appear. At the song result the fragment may remove
 * itself.
 */
package tv.lorvenor.melody.ui

import tv.athena.util.view.requireView
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.annotation.StringRes
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import tv.athena.util.DimensUtils
import tv.athena.util.prefs.SharedPrefsCache
import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseFragment
import tv.lorvenor.homeui.bean.melody.Status
import tv.lorvenor.main.R
import tv.lorvenor.melody.viewmodel.MelodyViewModel

class GuideBubbleFragment : LorvenorBaseFragment() {
    private var viewModel: MelodyViewModel? = null
    /**
     * True while the submit hint is on screen; showSubmitHint returns early while it is set, so
     * the stored counter is not re-read on every SINGING tick.
     */
    private var guideShown = false
    /**
     * Number of consecutive SINGING emissions; any other stage with time left, or an idle
     * emission, resets it to 0.
     */
    private var singCount = 0
    /**
     * Snapshot of the stored first-guide flag, taken once per view creation by checkFirstGuide.
     */
    private var firstGuide = true

    override fun onCreateView(
        inflater: LayoutInflater,
        group: ViewGroup?,
        bundle: Bundle?
    ): View? {
        return inflater.inflate(R.layout.melody_room_guide_bubble, group, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before observeCountDown: with a null viewModel the safe calls there register no
        // observer.
        bindViewModel()
        checkFirstGuide()
        observeCountDown()
    }

    private fun checkFirstGuide() {
        // Reads the flag (default true) and then stores false, so only the first creation with a
        // persisted store sees true; if getInstance() is null, firstGuide stays true and nothing
        // is stored.
        this.firstGuide = SharedPrefsCache.getInstance()?.getBoolean(MELODY_FIRST_GUIDE, true)
            ?: true
        SharedPrefsCache.getInstance()?.put(MELODY_FIRST_GUIDE, false)
    }

    private fun shouldShowRobGuide():Boolean {
        // Reads and increments the stored count on each call; it returns true for stored values 0,
        // 1 and 2, then false from the fourth call on.
        val cnt = SharedPrefsCache.getInstance()?.getInt(MELODY_ROB_TIME, 0) ?: 0
        SharedPrefsCache.getInstance()?.put(MELODY_ROB_TIME, cnt +1)
        return cnt < 3
    }

    private fun observeCountDown() {
        // Clears earlier observers owned by this fragment so a repeated call does not register a
        // second one.
        viewModel?.countDownStatus?.removeObservers(this)
        viewModel?.countDownStatus?.observe(this, Observer {
            if (null != it) {
                if (it.remainingTime > 0) {
                    // countdown
                    if (it.stageId != Status.SINGING) {
                        // Leaving SINGING restarts the count, so the submit hint needs a new run
                        // of more than 10 SINGING emissions.
                        singCount = 0
                        guideShown = false
                    }
                    when (it.stageId) {
                        Status.PREROB -> if (firstGuide) {
                            showGuideText(R.string.room_novice_countdown, 10f)
                        } else {
                            requireView().findViewById<ConstraintLayout>(R.id.guidRoot).visibility = View.GONE
                        }
                        Status.ROBBING -> if (firstGuide) {
                            showGuideText(R.string.room_novice_rob, 10f)
                        } else {
                            requireView().findViewById<ConstraintLayout>(R.id.guidRoot).visibility = View.GONE
                        }
                        Status.SINGING -> {
                            singCount++
                            if (singCount > 10 && viewModel?.isSinger() == true) {
                                showSubmitHint()
                            } else {
                                requireView().findViewById<ConstraintLayout>(R.id.guidRoot).visibility = View.GONE
                                guideShown = false
                            }
                        }
                        // Only removeSelf runs here; the bubble's visibility is left as it was.
                        Status.SINGRESULT -> removeSelf()
                        else -> {
                            singCount = 0
                            guideShown = false
                            requireView().findViewById<ConstraintLayout>(R.id.guidRoot).visibility = View.GONE
                        }
                    }
                } else {
                    // normal, show no guide
                    singCount = 0
                    guideShown = false
                    requireView().findViewById<ConstraintLayout>(R.id.guidRoot).visibility = View.GONE
                }
            }
        })
    }

    private fun removeSelf() {
        viewModel?.singResult?.let {
            // The fragment is removed only when the local user sang, failed and ended with hp 0;
            // in any other result it stays attached.
            if (viewModel?.isSinger() == true && !it.singSucc && it.singingPlayer.hp == 0) {
                // commitAllowingStateLoss lets the removal go through even after the activity has
                // saved its state.
                activity?.supportFragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
            }
        }
    }

    private fun showSubmitHint() {
        if (guideShown) return
        if (!shouldShowRobGuide()) return
        requireView().findViewById<ConstraintLayout>(R.id.guidRoot).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.guidText).text = getText(R.string.room_novice_submit)
        guideShown = true
    }

    private fun showGuideText(@StringRes textRes: Int, end:Float) {
        requireView().findViewById<ConstraintLayout>(R.id.guidRoot).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.guidText).text = getText(textRes)
        (requireView().findViewById<TextView>(R.id.guidText).layoutParams as? ConstraintLayout.LayoutParams)?.let {
            // end is in dp; for example, 10f becomes 10 dp converted to pixels for the text's
            // right margin.
            it.rightMargin = DimensUtils.dpToPx(end)
        }
    }

    private fun bindViewModel() {
        // Scoped to the activity, so this fragment shares one MelodyViewModel instance with the
        // activity; activity!! throws if the fragment is detached.
        viewModel = ViewModelProviders.of(activity!!).get(MelodyViewModel::class.java)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val MELODY_FIRST_GUIDE = "MELODY_FIRST_GUIDE"
        private const val MELODY_ROB_TIME = "MELODY_ROB_TIME"
    }
}
