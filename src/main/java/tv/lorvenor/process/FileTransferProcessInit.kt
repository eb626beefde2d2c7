package tv.lorvenor.process

import android.app.Application
import tv.athena.klog.api.KLog

/**
 * The ":FileTransferProcess" process runs only the file transfer service; nothing of the app starts there.
 */
class FileTransferProcessInit : BaseProcessInit() {
    override fun init(app: Application, processName: String) {
        KLog.info("FileTransferProcessInit", "init $processName")
    }
}
