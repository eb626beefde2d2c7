/*
 * Runs a dedicated looper thread that executes the file-log operations LogWriter queues. run()
 * prepares a looper, creates a WriterHandler bound to it, releases the ready latch and then loops.
 * WriterHandler maps each message's what code to one FileLog call and reads the arguments from the
 * BundleMessage in obj.
 */
package tv.athena.klog.hide.writer

import android.os.Handler
import android.os.Looper
import android.os.Message
import tv.athena.klog.hide.util.BundleMessage

/**
 * 子线程，进行写文件
 */
internal class WriterThread: Thread() {
    var handler: Handler? = null
    private set

    /**
     * Counted down exactly once, after the handler field is set, so any thread that awaits it then
     * sees a non-null handler.
     */
    val ready = java.util.concurrent.CountDownLatch(1)

    override fun run() {
        super.run()
        Looper.prepare()
        // Handler() binds to the looper of the thread that constructs it, so it must be created
        // here, after Looper.prepare(), on the writer thread itself.
        handler = WriterHandler()
        ready.countDown()
        Looper.loop()
    }

    private class WriterHandler : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            // A null message or an unrecognised code matches no branch and is ignored; code 3
            // closes the file log and needs no obj.
            when (msg?.what) {
                1 -> {
                    val bundleMessage: BundleMessage = msg.obj as BundleMessage
                    FileLog.open(
                        bundleMessage.logDir,
                        bundleMessage.mmapDir,
                        bundleMessage.namePrefix,
                        bundleMessage.level,
                        0)
                }
                2 -> FileLog.flush(true)
                3 -> FileLog.close()
                4 -> {
                    val bundleMessage: BundleMessage = msg.obj as BundleMessage
                    FileLog.level(bundleMessage.level)
                }
                5 -> {
                    val bundleMessage: BundleMessage = msg.obj as BundleMessage
                    FileLog.fileMaxSize(bundleMessage.maxFileSize)
                }
                6 -> {
                    val bundleMessage: BundleMessage = msg.obj as BundleMessage
                    FileLog.useConsoleLog(bundleMessage.consoleLog)
                }
                7 -> {
                    val bundleMessage: BundleMessage = msg.obj as BundleMessage
                    FileLog.logWrite(
                        bundleMessage.level,
                        bundleMessage.tag,
                        bundleMessage.fileName,
                        bundleMessage.funcName,
                        bundleMessage.line,
                        bundleMessage.pid,
                        bundleMessage.tid,
                        bundleMessage.mainThreadId,
                        bundleMessage.msg)
                    // Only log records return their BundleMessage to the pool here, and only after
                    // logWrite has read every field.
                    val bundleMsg = msg.obj as BundleMessage
                    bundleMsg.recycle()
                }
            }
        }
    }
}
