/*
 * Builds the room's bottom bar: an input hint that opens the input screen through the navigator
 * service, plus a gift view and a shortcut view bound to this fragment. onViewCreated wires the
 * views, fetches the activity-scoped BottomAreaViewModel, then passes the input view to
 * ActivityHelper's keyboard helper. onDestroyView undoes the view bindings and disposes the
 * fragment's disposables before the view goes away.
 */
package tv.lorvenor.melody.ui

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.fragment_melodyroom_bottomarea.*
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.util.ActivityHelper
import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseFragment
import tv.lorvenor.main.R
import tv.lorvenor.main.kpi.INavigator
import tv.lorvenor.melody.viewmodel.BottomAreaViewModel

class BottomAreaFragment : LorvenorBaseFragment() {

    private var bottomAreaViewModel: BottomAreaViewModel? = null

    private lateinit var inputFragment: InputFragment

    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_melodyroom_bottomarea, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        initViewModel()
        ActivityHelper.hideShowKeyBoard(activity as Activity, bottom_input_tv)
    }

    override fun onDestroyView() {
        // This resets and releases the gift and shortcut views bound in setupViews while their
        // views still exist, before super tears the view down.
        bottom_gift.reset()
        shortcut.release()
        disposables.dispose()
        super.onDestroyView()
    }

    private fun setupViews() {
        inputFragment = InputFragment()

        // Alpha 127 of 255 gives a roughly half-transparent white hint.
        bottom_input_tv.setHintTextColor(Color.argb(127, 255, 255, 255))

        bottom_input_tv.setOnClickListener {
            // If no INavigator service is registered, the safe call makes the click do nothing.
            ServiceLocator.getService(INavigator::class.java)?.navigateMelodyInputFragmen(fragmentManager!!, null)
        }

        bottom_gift.bindFragment(this)

        shortcut.bind(this)
    }

    private fun initViewModel() {
        bottomAreaViewModel = ViewModelProviders.of(activity!!).get(BottomAreaViewModel::class.java)
    }

    companion object {
    }
}
