/*
 * Treats the permission as granted whenever an overlay-type dialog can be shown with this
 * activity.
 */
package tv.athena.util.permissions.dialog

import android.support.v4.app.FragmentActivity

class FragmentDialogPermission(private val activity: FragmentActivity) : PermissionDialogBase(){


    override fun hasPermission():Boolean{
        return tryShowDialog(activity)
    }

}
