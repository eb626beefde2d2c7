/*
 * Provides the shared check flow for dialog-based permission tests. checkPermission schedules the
 * subclass's hasPermission and sends Unit to the success or failure callback. Subclasses call
 * tryShowDialog as their probe: it shows an overlay-type dialog and dismisses it at once.
 */
package tv.athena.util.permissions.dialog

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.view.WindowManager
import tv.athena.util.R
import tv.athena.util.log.Logger
import tv.athena.util.permissions.request.PermissionRequester
import tv.athena.util.permissions.request.PermissionResultCallback
import tv.athena.util.permissions.listener.PermissionDialogListener
import tv.athena.util.permissions.helper.handler.MainHandlerHolder

abstract class PermissionDialogBase : PermissionResultCallback<Unit>(),PermissionRequester,PermissionDialogListener{

    private var tag = this::class.java.simpleName

    abstract fun hasPermission(): Boolean

    override fun checkPermission() {

        // The test runs 100 ms later through mainHandler, so the result always arrives after
        // checkPermission has returned.
        MainHandlerHolder.mainHandler.postDelayed({
            if(hasPermission()){
                // A null callback is skipped, so the outcome is dropped when no callback is set.
                successCallback()?.onResult(Unit)
            }else{
                failureCallback()?.onResult(Unit)
            }
        },100L)

    }

    fun tryShowDialog(context:Context):Boolean{
        // Dialog的TYPE OVERLAY需要权限android.permission.SYSTEM_ALERT_WINDOW
        val dialog = Dialog(context, R.style.Permission_Dialog)
        var windowType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        else
            WindowManager.LayoutParams.TYPE_SYSTEM_ALERT

        dialog.window!!.setType(windowType)

        try{
            // If show throws, the exception is logged and the method returns false, which counts
            // as no permission.
            dialog.show()
        }catch(e:Exception){
            Logger.error(tag,"tryDisplayDialog ", e)
            return false
        }finally {
            // The finally block runs on both paths, so the test dialog never stays on screen.
            if(dialog.isShowing){
                dialog.dismiss()
            }
        }

        return true
    }

}
