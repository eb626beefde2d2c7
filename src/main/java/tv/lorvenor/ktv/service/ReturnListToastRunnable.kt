/*
 * Shows the return-to-list toast from a string resource. setLeaveIsOnMic posts it on the main
 * looper with a 500 ms delay.
 */
package tv.lorvenor.ktv.service

import tv.athena.util.AppContext
import tv.athena.util.toast.ToastUtils
import tv.lorvenor.main.R

/**
 * 提示返回列表
 */
object ReturnListToastRunnable : Runnable {

    override fun run() {
        val string = AppContext.getContext().getString(R.string.karaoke_returnlist_toast)
        ToastUtils.showText(string)
    }
}
