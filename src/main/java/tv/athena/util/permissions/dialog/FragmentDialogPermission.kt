package tv.athena.util.permissions.dialog

import android.support.v4.app.FragmentActivity

class FragmentDialogPermission : PermissionDialogBase(){

    private lateinit var activity: FragmentActivity


    /**
     * The permission counts as granted when the overlay dialog can be shown on activity.
     */
    override fun hasPermission():Boolean{
        return tryShowDialog(activity)
    }

}
