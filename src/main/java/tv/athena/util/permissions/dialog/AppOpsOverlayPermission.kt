/*
 * Tests whether the app may draw overlay windows, and passes only when two checks succeed. First,
 * a system-alert dialog must show. Then, on Android M and later, AppOps must allow the overlay
 * operation. The base class runs hasPermission on its handler and reports the result through its
 * callbacks.
 */
package tv.athena.util.permissions.dialog

import android.annotation.TargetApi
import android.app.AppOpsManager
import android.content.Context
import android.os.Build
import android.os.Process
import android.support.v4.app.FragmentActivity

/**
 * 检测悬浮窗权限：Dialog 能够显示并且 AppOps 允许悬浮窗
 */
class AppOpsOverlayPermission(private val activity: FragmentActivity) : PermissionDialogBase(){

    override fun hasPermission():Boolean{
        // Because && short-circuits, AppOps is queried only after the dialog test has passed.
        return tryShowDialog(activity) && checkOverlayPermission()
    }


    @TargetApi(19)
    private fun getAppOpsManager(): AppOpsManager {
        return activity.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
    }

    private fun checkOverlayPermission():Boolean{
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // 通过 AppOpsManager 检查悬浮窗权限是否被允许
            val appOps = getAppOpsManager()
            val mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), activity.packageName)
            return mode == AppOpsManager.MODE_ALLOWED
        }
        // Below M no AppOps check is made, so the dialog test alone decides the result.
        return true
    }



}
