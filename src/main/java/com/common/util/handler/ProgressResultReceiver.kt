/*
 * Receives progress and status results and forwards them to a registered ProgressCallback, on the
 * thread of the Handler passed to the constructor. RESULT_PROGRESS reads an int under
 * VALUE_PROGRESS. RESULT_STATUS reads an int status and an extras bundle. Any other code is only
 * logged.
 */
package com.common.util.handler

import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import tv.athena.klog.api.KLog
import tv.lorvenor.homeui.publish.ProgressCallback

/**
 * @suppress
 * 将回调在多进程之间进行通信
 */
class ProgressResultReceiver(handler: Handler) : ResultReceiver(handler) {

    /**
     * Stays null until setCallback is called; while it is null, the safe calls drop every received
     * result.
     */
    internal var callback: ProgressCallback? = null

    /**
     * 监听的进度回调
     */
    fun setCallback(callback: ProgressCallback) {
        this.callback = callback
    }

    override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
        if (resultCode == RESULT_PROGRESS) {
            val progress = resultData.getInt(VALUE_PROGRESS)
            callback?.onProgress(progress)
        } else if (resultCode == RESULT_STATUS) {
            val status = resultData.getInt(VALUE_STATUS)
            // Bundle.getBundle returns null when the key is absent, so onResult may receive null
            // extras.
            val extras = resultData.getBundle(VALUE_EXTRAS)
            callback?.onResult(status, extras)
        } else {
            KLog.info("", "result code $resultCode not found.")
        }
    }

    companion object {
        const val TAG = "ResultReceiver"
        val RESULT_PROGRESS  = 1
        val VALUE_PROGRESS = "value_progress"

        val RESULT_STATUS  = 2
        val VALUE_STATUS = "value_status"

        val VALUE_EXTRAS = "value_extras"
    }
}
