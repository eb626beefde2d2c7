/*
 * Base activity that stays subscribed to the event bus for its whole lifetime, answers kick-out
 * events with a re-login dialog, and runs a callback-based runtime permission flow. The flow
 * stores one callback, asks the system, then reports hasPermission or noPermission from
 * onRequestPermissionsResult and clears the callback. If a permission is denied without a
 * rationale, a settings dialog is offered. On return from settings, onActivityResult repeats the
 * request with the saved callback and permissions. The resumed flag set in onResume and onPause
 * limits the kick-out dialog to a visible activity.
 */
package tv.lorvenor.basesdk.kpi.basecomponent

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import tv.athena.annotations.RuntimeMethodAnnotation
import tv.athena.api_sdk.R
import tv.athena.auth.api.event.KickoutEvent
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.core.event.bus.EventBus
import tv.athena.platform.components.AeFragmentActivity
import tv.lorvenor.auth.api.ILoginService

/**
 * LorvenorBaseActivity for base function extract
 */
open class LorvenorBaseActivity : AeFragmentActivity() {

    /**
     * When true, the settings dialog is skipped and a permanently denied request reports
     * noPermission at once.
     */
    var skipSettingsDialog = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pairs with the unsubscribe in onDestroy, so events also arrive while the activity is
        // paused.
        EventBus.subscribe(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.unsubscribe(this)
    }

    override fun onResume() {
        super.onResume()
        this.resumed = true
    }

    override fun onPause() {
        super.onPause()
        this.resumed = false
    }

    /**
     * Called through the sly binder. A kick-out that arrives while the activity is paused,
     * finishing or destroyed is dropped, not queued. The dialog cannot be cancelled, so it closes
     * only through a button, and every dismissal calls onLoginDialogDismissed.
     */
    @RuntimeMethodAnnotation
    fun onKickOff(event: KickoutEvent) {
        if (isActivityResumed() && !this.isFinishing && !this.isDestroyed) {
            android.support.v7.app.AlertDialog.Builder(this, R.style.CommonConfirmDialog)
                .setMessage(R.string.login_remove_dialog2)
                .setNegativeButton(R.string.login_remove_cancel2, DialogInterface.OnClickListener { di, _ -> di.dismiss() })
                .setCancelable(false)
                .setOnDismissListener(object : DialogInterface.OnDismissListener {
                    override fun onDismiss(di: DialogInterface?) {
                        this@LorvenorBaseActivity.onLoginDialogDismissed()
                    }
                })
                .setPositiveButton(R.string.login_remove_afresh, object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface?, which: Int) {
                        val loginService = ServiceLocator.getService(ILoginService::class.java)
                        // If no ILoginService is found, nothing starts and the dialog still
                        // closes.
                        loginService?.startLoginActivity(this@LorvenorBaseActivity, "10")
                        di?.dismiss()
                    }
                })
                .show()
        }
    }

    interface PermissionCallback {
        fun hasPermission()
        fun noPermission()
    }

    private var permissionCallback: PermissionCallback? = null
    fun setPermissionCallback(permissionCallback: PermissionCallback?) {
        this.permissionCallback = permissionCallback
    }

    /**
     * True only if every permission is granted; called with no permissions it returns true.
     */
    fun hasPermissions(vararg permissions: String) = permissions.all {
        ActivityCompat.checkSelfPermission(this@LorvenorBaseActivity, it) == PackageManager.PERMISSION_GRANTED
    }

    private fun allGranted(grantResults: IntArray): Boolean {
        // An empty result array counts as denied, even though all on an empty array would be true.
        if (grantResults.isEmpty()) {
            return false
        }
        return grantResults.all { it == PackageManager.PERMISSION_GRANTED }
    }

    /**
     * Replaces any callback still waiting. Called with no permissions, it returns without any
     * callback. Below API 23, or when all permissions are already held, hasPermission fires at
     * once. Example: asking for A and B when only A is granted passes both to the system request.
     */
    fun requestPermissionsWithCallback(runnable: PermissionCallback, vararg permissions: String) {
        if (permissions.isEmpty()) {
            return
        }
        this.permissionCallback = runnable
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasPermissions(*permissions)) {
            requestSystemPermissions(*permissions)
        } else {
            permissionCallback?.hasPermission()
            permissionCallback = null
        }
    }

    private fun requestSystemPermissions(vararg permissions: String) {
        ActivityCompat.requestPermissions(this, permissions, permissionRequestCode)
    }

    /**
     * Confirm opens this app's details page for a result and leaves permissionCallback set;
     * cancel, or backing out of the dialog, reports noPermission and clears it.
     */
    private fun showPermissionSettingsDialog() {
        if (skipSettingsDialog) {
            permissionCallback?.noPermission()
            return
        }
        val builder = AlertDialog.Builder(this)
        builder.setMessage("Please go to Settings to grant permissions to this app")
            .setPositiveButton("confirm") { _, _ ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri = Uri.fromParts("package", packageName, null)
                intent.data = uri
                startActivityForResult(intent, settingsRequestCode)
            }
            .setNegativeButton("cancel") { _, _ ->
                permissionCallback?.noPermission()
                permissionCallback = null
            }
            .setOnCancelListener {
                permissionCallback?.noPermission()
                permissionCallback = null
            }
        builder.create().show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == permissionRequestCode) {
            if (!allGranted(grantResults)) {
                // The first denied permission that can no longer show a rationale sends the user
                // towards settings. If every one can still show a rationale, noPermission is reported.
                for (permission in permissions) {
                    // Example: A is granted, B is denied but can still show a rationale, and C is
                    // denied for good; A and B are skipped and C opens the settings dialog.
                    if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        continue
                    } else {
                        // denied for good: keep the request and offer the settings page
                        pendingCallback = permissionCallback
                        // The whole array is kept, granted ones included; the retry re-checks them
                        // all.
                        pendingPermissions = permissions
                        showPermissionSettingsDialog()
                        return
                    }
                }
                permissionCallback?.noPermission()
                permissionCallback = null
            } else {
                permissionCallback?.hasPermission()
                permissionCallback = null
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    private var pendingCallback: PermissionCallback? = null
    private var pendingPermissions: Array<out String>? = null

    /**
     * Permission results with any other code go to super.onRequestPermissionsResult.
     */
    private val permissionRequestCode = 202

    private val settingsRequestCode = 203
    private fun isActivityResumed(): Boolean {
        return resumed
    }

    /**
     * Set true in onResume and false in onPause; it is read only by onKickOff.
     */
    private var resumed = false
    fun getSettingsRequestCode(): Int {
        return settingsRequestCode
    }

    fun getPermissionCallback(): PermissionCallback? {
        return permissionCallback
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == settingsRequestCode) {
            // Runs whatever the result code. The retry re-checks the grants: if the user granted
            // everything in settings, hasPermission fires without a system dialog; otherwise the
            // system request appears again.
            if (pendingCallback != null && pendingPermissions != null && pendingPermissions!!.isNotEmpty()) {
                requestPermissionsWithCallback(pendingCallback!!, *pendingPermissions!!)
            }
        }
    }

    /**
     * Empty hook for subclasses. It runs on every dismissal of the kick-out dialog, including
     * after the re-login button.
     */
    open fun onLoginDialogDismissed() {
    }
}
