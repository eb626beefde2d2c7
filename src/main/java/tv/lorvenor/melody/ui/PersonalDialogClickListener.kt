/*
 * Opens the personal dialog for a given user on tap, via the INavigator service if one is
 * registered; the fragment must be attached, since fragmentManager is asserted non-null.
 */
package tv.lorvenor.melody.ui

import android.view.View
import tv.athena.core.service.locator.ServiceLocator
import tv.lorvenor.main.kpi.INavigator
import tv.lorvenor.main.service.UserInfo

class PersonalDialogClickListener(private val userInfo: UserInfo, private val fragment: SingFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        ServiceLocator.getService(INavigator::class.java)?.navigateMelodyPersonalDialogFragment(fragment.fragmentManager!!, userInfo, 1, false)
    }

}
