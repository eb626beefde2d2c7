/*
 * Fills the MV area with one child fragment, chosen by the stage value in the activity-scoped
 * MVControllerViewModel. The child is swapped under one fixed tag whenever the stage maps to a
 * different fragment class. The same view model drives a retry button for prepare errors and a
 * cut-song-or-wait dialog for not-ready tips. It also drives a tips dialog that first sets
 * closeSongSelectionFlag on RoomCommonViewModel. The view model must already hold a stage value
 * when the view is created, and the fragment must be attached to an activity.
 */
package tv.lorvenor.ktv.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import tv.athena.klog.api.KLog
import tv.lorvenor.ktv.viewmodel.MVControllerViewModel
import tv.lorvenor.ktv.viewmodel.RoomCommonViewModel
import tv.lorvenor.main.R

class MVAreaFragment : BaseKtvRoomFragment() {

    /**
     * Cached by getMvViewModel. It is scoped to the activity, so other fragments of that activity
     * get the same instance.
     */
    private var controllerViewModel: MVControllerViewModel? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_mv_container,
            container,
            false
        )
    }

    // -1 until the first stage has been shown
    private var currentMvType = -1

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Needs an attached activity and a value already in stageLiveData. The first stage is
        // drawn before observing.
        val controllerViewModel = getMvViewModel()!!
        val firstType = controllerViewModel.stageLiveData.value!!
        // Observing then redelivers the same value, and onMvTypeChanged skips it because
        // currentMvType already matches. For example, first stage 2 adds SingingMvFragment, and
        // the echoed 2 returns early.
        onMvTypeChanged(firstType)
        controllerViewModel.stageLiveData.observe(this, Observer<Int> {
            onMvTypeChanged(it ?: return@Observer)
        })
        controllerViewModel.prepareErrorLiveData.observe(this, Observer<Int> {
            if (it == null) {
                return@Observer
            }
            KLog.info("BaseKtvRoomFragment", "Request Failed Error $it")
            // A positive code shows the retry button, and zero or a negative code hides it. For
            // example, 3 shows it and 0 hides it.
            if (it > 0) {
                view.findViewById<ImageButton>(R.id.btnSingerRetry).visibility =
                    View.VISIBLE
            } else {
                view.findViewById<ImageButton>(R.id.btnSingerRetry).visibility =
                    View.GONE
            }
        })
        view.findViewById<ImageButton>(R.id.btnSingerRetry).setOnClickListener {
            // Requires the fragment to still be attached or the view model to be cached already.
            getMvViewModel()!!.retryRequest()
        }

        controllerViewModel.dialogResLiveData.observe(this, Observer<Int> {
            KLog.info("BaseKtvRoomFragment", "Singer Tips Dialog $it")
            if (it != null && activity != null) {
                // Any non-null value dismisses the material dialog and sets closeSongSelectionFlag. Only
                // a positive value is used as a tip string resource.
                onSingerTipsDismissed()
                if (it > 0) {
                    onSingerTipsMessage(it)
                }
            }
        })
        controllerViewModel.notReadyTipLiveData.observe(this, Observer<String> {
            if (it.isNullOrEmpty()) {
                return@Observer
            }
            onSingerErrorMessage(it!!)
            // Cleared after showing so the same tip is not shown again when the value is
            // redelivered, since empty values are skipped above.
            controllerViewModel.notReadyTipLiveData.value = ""
        })
    }


    /**
     * Called only after the caller has checked that activity is non-null.
     */
    private fun onSingerTipsDismissed() {
        val roomCommonViewModel = ViewModelProviders.of(activity!!)
                .get(RoomCommonViewModel::class.java)
        roomCommonViewModel.closeSongSelectionFlag.setValue(true)

        PersonalMaterialDialog.dismissIfShown()
    }

    private fun onMvTypeChanged(@MVControllerViewModel.StageType type: Int) {
        if (type == currentMvType) {
            return
        }
        // Without a fragment manager nothing changes, and currentMvType is not updated.
        val manager = fragmentManager ?: return
        val newFragment = createMvFragment(type)
        val currentFragment = manager.findFragmentByTag(currentFragmentTag)
        // The same class means no swap, and currentMvType stays as it was. For example, going from
        // 3 to 0 keeps the existing EmptySongsFragment, and currentMvType remains 3.
        if (currentFragment != null && currentFragment::class.java == newFragment::class.java) {
            KLog.info(
                    "BaseKtvRoomFragment", "Changed Fragment "
                    + currentFragment::class.java.simpleName + " -> " + newFragment::class.java.simpleName
            )
            return
        }
        KLog.info(
            "BaseKtvRoomFragment", "MvArea Changed! $currentMvType -> $type " +
                    " Fragment:$currentFragment -> $newFragment")
        currentMvType = type
        val transaction = manager.beginTransaction()
        if (currentFragment != null) {
            // The fragment found by tag is removed explicitly in the same transaction as the
            // replace.
            transaction.remove(currentFragment)
        }
        // Commits even after state has been saved, so the swap can be lost if the activity is
        // restored.
        transaction.replace(R.id.mv_container, newFragment, currentFragmentTag)
            .commitAllowingStateLoss()

    }

    private fun createMvFragment(@MVControllerViewModel.StageType type: Int): Fragment {
        // Only 1, 2 and 4 have their own fragments. Any other value, such as 0 or 3, gets
        // EmptySongsFragment.
        return when (type) {
            1 -> PrepareMvFragment()
            2 -> SingingMvFragment()
            4 -> EndSongsFragment()
            else -> EmptySongsFragment()
        }
    }

    private fun onSingerErrorMessage(message: String) {
        val ctx = context ?: return
        // The cut-song button asks the view model to cut songs. The wait button and dismissal only
        // close the dialog.
        AlertDialog.Builder(ctx, R.style.CommonConfirmDialog)
            .setMessage(message)
            .setPositiveButton(R.string.singer_cannot_ready_cutsong) { _, _ ->
                getMvViewModel()?.cutSongs()
            }
            .setNegativeButton(R.string.singer_cannot_ready_wait, WaitClickListener)
            .setOnDismissListener(WaitDismissListener)
            .show()
    }

    private fun onSingerTipsMessage(messageRes: Int) {
        val ctx = context ?: return
        // Has just one button, which closes the dialog, and nothing else happens on dismissal.
        AlertDialog.Builder(ctx, R.style.CommonConfirmDialog)
            .setMessage(messageRes)
            .setNegativeButton(R.string.ktv_create_dialog_button, CreateDialogClickListener)
            .setOnDismissListener(CreateDialogDismissListener)
            .show()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * Returns null while detached unless the view model is already cached. Once cached, the same
     * instance is kept, because the field is not reset.
     */
    private fun getMvViewModel(): MVControllerViewModel? {
        if (controllerViewModel == null && activity != null) {
            val activity = activity!!
            controllerViewModel = ViewModelProviders.of(
                activity
            ).get(MVControllerViewModel::class.java)
        }
        return controllerViewModel
    }

    companion object {

        /**
         * Shared by every MVAreaFragment instance, so all of them look up and replace the child
         * under the same tag.
         */
        private var currentFragmentTag = "tag_cur_fragment"

    }

    /**
     * The four listener objects do nothing. AlertDialog dismisses itself after a button click, so
     * choosing these buttons just closes it.
     */
    private object WaitClickListener :
        DialogInterface.OnClickListener {
        override fun onClick(
            dialog: DialogInterface?,
            which: Int
        ) {
        }
    }

    private object WaitDismissListener :
        DialogInterface.OnDismissListener {
        override fun onDismiss(dialog: DialogInterface?) {
        }
    }

    private object CreateDialogClickListener :
        DialogInterface.OnClickListener {
        override fun onClick(
            dialog: DialogInterface?,
            which: Int
        ) {
        }
    }

    private object CreateDialogDismissListener :
        DialogInterface.OnDismissListener {
        override fun onDismiss(dialog: DialogInterface?) {
        }
    }

}
