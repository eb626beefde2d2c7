/*
 * Bound service whose binder returns the service itself; FileTransferProcess passes this class to
 * ForegroundHelper.enterForeground.
 */
package tv.athena.filetransfer.impl.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

/**
 * 辅助前台进程的服务，bind时返回持有本服务的Binder。
 */
class ForegroundAssistService : Service() {

    override fun onBind(intent: Intent): IBinder? {
        return LocalBinder()
    }

    inner class LocalBinder : Binder() {
        val service: ForegroundAssistService
            get() = this@ForegroundAssistService
    }
}
