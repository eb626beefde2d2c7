/*
 * Routes every show through a check on the fragment manager, so the dialog is only shown while the
 * manager's state is neither saved nor destroyed. A private creating flag is set once super.show
 * succeeds and is cleared by onViewCreated, onDestroyView and onDetach, so a second show during
 * that window is ignored. A fragment that is already added is re-shown if its dialog exists, or
 * removed first and shown afresh if it does not. Failures of super.show are logged rather than
 * thrown.
 */
package tv.lorvenor.basesdk.kpi.basecomponent

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.util.Log
import android.view.View
import android.view.WindowManager
import tv.athena.klog.api.KLog

/**
 * BaseDialogFragment for dialog base functions
 */
open class BaseDialogFragment : DialogFragment() {

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        creating = false
        KLog.info(TAG, "onViewCreated created!!")
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        KLog.debug(TAG, "onAttach! ")
    }

    /**
     * Uses the given fragment's child fragment manager, so the dialog belongs to that fragment;
     * any exception from getting the manager or showing is logged and swallowed.
     */
    fun showInFragment(fragment: Fragment, tag: String) {
        try {
            val manager = fragment.childFragmentManager
            show(manager, tag)
        } catch (e: Exception) {
            KLog.error(TAG, "Dialog show failed:$e")
        }
    }

    override fun show(manager: FragmentManager, tag: String) {
        // A show requested before the previous request's view exists returns early and logs the
        // caller's stack trace.
        if (creating) {
            KLog.warn(TAG, "Maybe Something Error! Fragment is Creating!!!! Trace: %s", Log.getStackTraceString(Exception()))
            return
        }
        // After state is saved a plain commit would throw, so in that case, or when the manager is
        // destroyed, nothing is shown and only a warning is logged.
        if (!manager.isStateSaved && !manager.isDestroyed) {
            if (this.isAdded || manager.fragments.contains(this)) {
                // A live dialog means the fragment only needs a show transaction; without one, the
                // stale fragment is removed so that super.show below can add it again.
                if (this.dialog != null) {
                    manager.beginTransaction().show(this).commit()
                    KLog.info(TAG, "Fragment had Added! show now Hash: %d TAG:%s", hashCode(), tag)
                    return
                } else {
                    manager.run {
                        beginTransaction().remove(this@BaseDialogFragment).commitAllowingStateLoss()
                    }
                    KLog.info(TAG, "Remove pre destoryed dialog! show now Hash: %d TAG:%s", hashCode(), tag)
                }
            }
            try {
                super.show(manager, tag)
                // Set only after super.show has returned, so a show that fails does not block
                // later calls.
                creating = true
                KLog.info(TAG, "Start create View! Hash: %d TAG:%s", hashCode(), tag)
            } catch (thr: Throwable) {
                KLog.error(TAG, "Dialog show failed! Hash: ${hashCode()} TAG:$tag " + Log.getStackTraceString(thr))
            }
            return
        }
        KLog.warn(TAG, "Fragment Manager State Invalid!show now Hash: %d TAG:%s", hashCode(), tag)
    }

    /**
     * Does nothing until both the dialog and its window exist. It sets the fullscreen flag and
     * hides the navigation bar in sticky immersive mode, so the bars reappear only briefly after a
     * swipe.
     */
    protected fun setFullScreen() {
        dialog?.run {
            this.window?.let {
                it.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
                val decorView = it.decorView
                val uiOptions = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
                decorView.systemUiVisibility = uiOptions
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared here and in onDetach as well, so a dialog torn down before onViewCreated does
        // not block later shows.
        creating = false
        KLog.info(TAG, "Dialog had destroyed! Hash: %d TAG:%s", hashCode(), tag)
    }

    override fun onDetach() {
        super.onDetach()
        creating = false
        KLog.debug(TAG, "onDetach! ")
    }

    override fun onDismiss(di: DialogInterface?) {
        // The base dismissal runs only while the fragment is attached to a fragment manager;
        // otherwise the dismiss is ignored.
        if (fragmentManager != null) {
            super.onDismiss(di)
        }
    }

    /**
     * True from a successful super.show until the view is created, destroyed or detached; only
     * show reads it.
     */
    private var creating = false

    companion object {
        const val TAG = "BaseDialogFragment"
    }
}
