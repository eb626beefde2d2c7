/*
 * Runnable that shows a toast saying external storage cannot be accessed.
 */
package tv.lorvenor.basesdk.serviceimpl

import tv.athena.util.toast.ToastUtils

internal object ExternalStorageWarning : Runnable {

    override fun run() {
        ToastUtils.show("cannot access external storage")
    }

}
