/*
 * Shows a melody loading screen that the host hides through a fragment transaction.
 */
package tv.lorvenor.melody.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseFragment
import tv.lorvenor.main.R

class LoadingFragment : LorvenorBaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        group: ViewGroup?,
        bundle: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_melody_loading, group, false)
    }

    fun hideLoading() {
        // hide keeps the fragment and its view alive, so a later transaction can show it again.
        activity?.supportFragmentManager?.beginTransaction()?.hide(this)?.commitAllowingStateLoss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
