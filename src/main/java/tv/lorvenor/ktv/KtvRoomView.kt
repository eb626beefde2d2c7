package tv.lorvenor.ktv

import android.support.v4.app.FragmentActivity

/**
 * Operations the room logic calls on its screen.
 */
interface KtvRoomView {
    fun showToast(resId: Int)
    fun showDialog(title: String, message: String)
    fun dismissDialog()
    fun hideLoading()
    /**
     * Returns a non-null FragmentActivity.
     */
    fun getActivity(): FragmentActivity
    fun onExit()
    fun getUserCount(): Int
    fun isShowing(): Boolean
}
