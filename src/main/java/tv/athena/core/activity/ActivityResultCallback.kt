package tv.athena.core.activity

import android.content.Intent

/**
 * Takes the results of an AeFragmentActivity it is registered on; onFinish and onRelease run when
 * that activity is destroyed.
 */
abstract class ActivityResultCallback {
    /** True when the result was taken. */
    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent): Boolean = false

    open fun onFinish() {}

    open fun onRelease() {}
}
