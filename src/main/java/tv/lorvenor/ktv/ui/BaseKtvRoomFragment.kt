/*
 * Base class for the KTV room fragments. It lazily gets one RoomCommonViewModel scoped to the host
 * activity, so fragments in the same activity share it. It also hides itself in a fragment
 * transaction and keeps findViewById results in a map that onDestroyView empties.
 */
package tv.lorvenor.ktv.ui

import android.arch.lifecycle.ViewModelProviders
import android.view.View
import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseFragment
import tv.lorvenor.ktv.viewmodel.RoomCommonViewModel

open class BaseKtvRoomFragment : LorvenorBaseFragment(){

  companion object {
  }

  private var roomViewModel: RoomCommonViewModel? = null

  private var viewCache: HashMap<Int, View?>? = null

  fun getRoomViewModel(): RoomCommonViewModel? {
    val activity = activity
    if (roomViewModel == null && activity != null) {
      roomViewModel = ViewModelProviders.of(activity).get(RoomCommonViewModel::class.java)
    }
    return roomViewModel
  }

  fun hideFragment() {
      val transaction =
              activity?.supportFragmentManager?.beginTransaction()?.hide(this@BaseKtvRoomFragment)
      transaction?.commitAllowingStateLoss()
  }

  open fun findCachedView(id: Int): View? {
    if (null == viewCache) viewCache = HashMap()
    // Only found views are stored, so an id missing from the layout is looked up again on every
    // call.
    return viewCache?.get(id) ?: view?.findViewById<View?>(id)?.apply {
      viewCache?.put(id, this)
    }
  }

  open fun clearViewCache() {
    viewCache?.clear()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    clearViewCache()
  }
}
