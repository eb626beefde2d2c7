/*
 * Forwards log records and settings to a native file logger through a single background thread.
 * start() loads the native library through FileLog and starts a WriterThread. Every other public
 * method returns at once unless that load succeeded. Each call packs its arguments into a pooled
 * BundleMessage and wraps it in an android Message whose what code names the operation.
 * sendMessage then queues it on the writer thread's handler, which makes the FileLog call. The
 * queue is handled in order, so an open() sent before later records and settings takes effect
 * first.
 */
package tv.athena.klog.hide.writer

import android.os.Looper
import android.os.Message
import android.util.Log
import tv.athena.klog.api.LogLevel
import tv.athena.klog.hide.util.BundleMessage

/**
 * Wrapper of mmap log file writer
 */
internal object LogWriter {
    /**
     * Only start() sets this. While it is false, every public method except start returns at once,
     * so a failed native load drops all logging and settings without any error.
     */
    private var nativeLoaded: Boolean = false
    /**
     * Captured in open() and copied into every log record; records sent before open() carry 0 here
     * and in mainThreadId.
     */
    private var processId: Int = 0
    private var mainThreadId:Long = 0
    /**
     * Created by start(), or by sendMessage if start() never ran; its handler exists only after
     * the thread's run() has begun.
     */
    private var writerThread: WriterThread? = null

    /**
     * Does nothing once the library has loaded. After a failed load, each call assigns a new
     * WriterThread and retries FileLog.load().
     */
    fun start() {
        if (!nativeLoaded) {
            writerThread = WriterThread().apply {
                start()
                // Priority and name are set after start(), so the thread may already be preparing
                // its looper under the default name.
                priority = Thread.MAX_PRIORITY
                name = "writer_klog"
            }
            // Any Throwable from FileLog.load() is caught and logged, leaving nativeLoaded false
            // instead of letting the failure reach the caller.
            nativeLoaded = try {
                FileLog.load()
                true
            } catch (e: Throwable) {
                e.printStackTrace()
                Log.w("FileWriter", "load yylog.so failed!!!")
                false
            }
        }
    }

    fun open(
        logDir: String,
        mmapDir: String,
        namePrefix: String,
        level: Int
    ) {
        if (!nativeLoaded) {
            return
        }
        // The pid and main-thread id are read once here rather than per record, because they do
        // not change within a running process.
        processId = android.os.Process.myPid()
        mainThreadId = Looper.getMainLooper().thread.id
        // The what codes match the branches in WriterHandler: 1 open, 2 flush, 4 level, 5 max file
        // size, 6 console log, 7 record. Changing a code on one side requires changing it on the
        // other.
        val message = Message.obtain()
        // open
        message.what = 1
        val bundleMessage = BundleMessage.obtain()
        bundleMessage.logDir = logDir
        bundleMessage.mmapDir = mmapDir
        bundleMessage.namePrefix = namePrefix
        bundleMessage.level = level
        message.obj = bundleMessage
        sendMessage(message)
    }

    /**
     * The lock is on the LogWriter object and covers only this method. The flush itself runs later
     * on the writer thread, so returning does not mean FileLog.flush has already run.
     */
    @Synchronized
    fun flush() {
        if (!nativeLoaded) {
            return
        }
        val message = Message.obtain()
        // flush
        message.what = 2
        sendMessage(message)
    }

    /**
     * Records already queued are written before the new level reaches FileLog.level, because the
     * handler processes messages in the order they were sent.
     */
    fun setLevel(
        level: Int
    ) {
        if (!nativeLoaded) {
            return
        }
        val bundleMessage = BundleMessage.obtain()
        bundleMessage.level = level
        val message = Message.obtain()
        // level
        message.what = 4
        message.obj = bundleMessage
        sendMessage(message)
    }

    fun setMaxFileSize(size: Int) {
        if (!nativeLoaded) {
            return
        }
        val message = Message.obtain()
        // max file size
        message.what = 5
        val bundleMessage = BundleMessage.obtain()
        bundleMessage.maxFileSize = size
        message.obj = bundleMessage
        sendMessage(message)
    }

    fun setConsoleLog(on: Boolean) {
        if (!nativeLoaded) {
            return
        }
        val bundleMessage = BundleMessage.obtain()
        bundleMessage.consoleLog = on
        val message = Message.obtain()
        // console log
        message.what = 6
        message.obj = bundleMessage
        sendMessage(message)
    }

    /**
     * The five log methods differ only in the LogLevel value they pass. tid comes from the caller,
     * not from the current thread, and pid and mainThreadId come from open().
     */
    fun logInfo(
        tag: String,
        fileName: String,
        funcName: String,
        line: Int,
        tid: Long,
        msg: String
    ) {
        if (!nativeLoaded) {
            return
        }
        sendLogRecord(
            LogLevel.levelInfo(),
            tag,
            fileName,
            funcName,
            line,
            processId,
            tid,
            mainThreadId,
            msg
        )
    }

    fun logDebug(
        tag: String,
        fileName: String,
        funcName: String,
        line: Int,
        tid: Long,
        msg: String
    ) {
        if (!nativeLoaded) {
            return
        }
        sendLogRecord(
            LogLevel.levelDebug(),
            tag,
            fileName,
            funcName,
            line,
            processId,
            tid,
            mainThreadId,
            msg
        )
    }

    fun logVerbose(
        tag: String,
        fileName: String,
        funcName: String,
        line: Int,
        tid: Long,
        msg: String
    ) {
        if (!nativeLoaded) {
            return
        }
        sendLogRecord(
            LogLevel.levelVerbose(),
            tag,
            fileName,
            funcName,
            line,
            processId,
            tid,
            mainThreadId,
            msg
        )
    }

    fun logWarn(
        tag: String,
        fileName: String,
        funcName: String,
        line: Int,
        tid: Long,
        msg: String
    ) {
        if (!nativeLoaded) {
            return
        }
        sendLogRecord(
            LogLevel.levelWarn(),
            tag,
            fileName,
            funcName,
            line,
            processId,
            tid,
            mainThreadId,
            msg
        )
    }

    fun logError(
        tag: String,
        fileName: String,
        funcName: String,
        line: Int,
        tid: Long,
        msg: String
    ) {
        if (!nativeLoaded) {
            return
        }
        sendLogRecord(
            LogLevel.levelError(),
            tag,
            fileName,
            funcName,
            line,
            processId,
            tid,
            mainThreadId,
            msg
        )
    }

    /**
     * Copies every field into a fresh pooled BundleMessage. The writer thread recycles it after
     * FileLog.logWrite, so nothing here keeps a reference to it.
     */
    private fun sendLogRecord(
        level: Int,
        tag: String,
        fileName: String,
        funcName: String,
        line: Int,
        pid: Int,
        tid: Long,
        mainThreadId: Long,
        msg: String
    ) {
        val message = Message.obtain()
        // log record
        message.what = 7
        val bundleMessage = BundleMessage.obtain()
        bundleMessage.level = level
        bundleMessage.tag = tag
        bundleMessage.fileName = fileName
        bundleMessage.funcName = funcName
        bundleMessage.msg = msg
        bundleMessage.line = line
        bundleMessage.pid = pid
        bundleMessage.tid = tid
        bundleMessage.mainThreadId = mainThreadId
        message.obj = bundleMessage
        sendMessage(message)
    }

    /**
     * Blocks the calling thread on the ready latch until run() has assigned the handler. Without
     * this wait, an early call would find handler null, and the ?. chain would drop the message.
     */
    private fun sendMessage(message: Message) {
        if (writerThread == null) {
            writerThread = WriterThread().apply {
                start()
                priority = Thread.MAX_PRIORITY
                name = "writer_klog"
            }
        }
        // The handler is assigned inside the writer thread's run(); wait until it is there.
        writerThread?.ready?.await()
        writerThread?.handler?.sendMessage(message)
    }

}
