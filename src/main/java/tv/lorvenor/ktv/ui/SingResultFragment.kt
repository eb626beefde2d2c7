/*
 * Shows the sing result view and plays its drop animation when the view is created. It plays the
 * animation again each time the fragment is shown after being hidden. Before each replay, reset()
 * is called on the same view.
 */
package tv.lorvenor.ktv.ui

import tv.athena.util.view.requireView
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import tv.athena.klog.api.KLog
import tv.lorvenor.ktv.ui.view.SingResultView
import tv.lorvenor.main.R

class SingResultFragment : BaseKtvRoomFragment() {

    companion object {
        const val TAG = "SingResultFragment"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sing_result, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        KLog.i(TAG, "onViewCreated")
        requireView().findViewById<SingResultView>(R.id.sing_result).startDropAnimation()

    }

    /**
     * Hiding the fragment only logs. Only a change to visible touches the view.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        KLog.i(TAG, "onHiddenChanged $hidden")
        if(!hidden) {
            requireView().findViewById<SingResultView>(R.id.sing_result)?.reset()
            requireView().findViewById<SingResultView>(R.id.sing_result).startDropAnimation()
        }
    }
}
