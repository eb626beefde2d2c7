/*
 * Shows the KTV loading layout inside a BaseKtvRoomFragment and adds no behavior beyond inflating
 * it.
 */
package tv.lorvenor.ktv.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import tv.lorvenor.main.R

class LoadingFragment : BaseKtvRoomFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_ktv_loading, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
