/*
 * Base task that relays upload progress and results from a ProgressResultReceiver to an optional
 * ProgressCallback. Once onCancel has run, progress and results are dropped and not forwarded. The
 * receiver's Handler is bound to the looper of the thread that constructs the task, so its
 * callbacks are delivered on that thread.
 */
package tv.lorvenor.homeui.publish

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.annotation.CallSuper
import com.common.util.handler.ProgressResultReceiver
import tv.athena.klog.api.KLog

open class ExposeTask : Runnable, ProgressCallback {

    private var callback: ProgressCallback? = null

    /**
     * Returns the cancellation state of the task.
     *
     * @return true if it's cancelled, false else.
     */
    var isCancelled: Boolean = false
        private set

    /**
     * Passed to the upload side as its result channel; what it receives comes back through
     * onProgress and onResult below.
     */
    val resultBridge = ProgressResultReceiver(Handler(Looper.myLooper()))

    init {
        // Routes everything the bridge receives through this task's own checks for cancellation.
        resultBridge.callback = this
    }

    /**
     * Sets up the callback.
     *
     * @param callback the callback
     */
    open fun setCallback(callback: ProgressCallback?) {
        this.callback = callback
    }

    override fun onProgress(p: Int) {
        KLog.i("ExposeTask","onProgress $p" +"isCancel() " +isCancelled)
        if (isCancelled) return
        KLog.i("ExposeTask","onProgress mCallback == null " + (callback == null))
        if (callback != null) callback!!.onProgress(p)
    }

    override fun onResult(resultCode: Int, extras: Bundle) {
        if (isCancelled) return
        if (callback != null) callback!!.onResult(resultCode, extras)
    }

    @CallSuper
    open fun onSuccess(result: Bundle) {

    }

    @CallSuper
    open fun onStart() {

    }

    @CallSuper
    open fun onCancel() {
        // Subclasses overriding this must call super, or cancellation will not stop forwarding.
        isCancelled = true
    }

    override fun run() {

    }

    companion object {

    }
}
