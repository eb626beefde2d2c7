/*
 * Runs file transfers in an Android bound service: clients send Messages through the Messenger
 * returned by onBind, and the handler hands each one to FileTransferManager.execute. The manager
 * gets this service as its IWakeLockCallback, which FileTransferManager may drive through acquire
 * and release. These two methods share a reference count: only the step from zero to one takes a
 * partial wake lock and enters the foreground, and only the step back to zero undoes both.
 * onCreate builds the manager and wake lock before anything else runs.
 */
package tv.athena.filetransfer.impl.service

import android.annotation.SuppressLint
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.PowerManager
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.filetransfer.impl.callback.IWakeLockCallback
import tv.athena.filetransfer.impl.core.FileTransferManager
import tv.athena.filetransfer.impl.core.ForegroundHelper
import tv.athena.http.api.IHttpService
import tv.athena.klog.api.KLog

/**
 * @des 文件传输服务
 */
internal class FileTransferProcess : Service(), IWakeLockCallback {

    companion object {
        private const val TAG = "FileTransmissionService"
    }

    /**
     * WakeLock(唤醒锁)锁
     */
    private var wakeLock: PowerManager.WakeLock? = null

    /**
     * 引用计数
     */
    private var refCount: Int = 0

    /**
     * 文件传输管理类。
     */
    private var transferManager: FileTransferManager? = null

    /**
     * 是否需要进入前台
     */
    private var needsForeground: Boolean = true

    /**
     * Handler() with no argument binds to the Looper of the thread that constructs the service, so
     * incoming messages are handled there.
     */
    private val messenger = Messenger(MessageHandler())

    private var foregroundHelper: ForegroundHelper? = null

    override fun onBind(intent: Intent?): IBinder {
        KLog.i(TAG, "service bind:$intent")
        return messenger.binder
    }

    @SuppressLint("HandlerLeak")
    private inner class MessageHandler : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            KLog.i(TAG, "\u6536\u5230\u6587\u4ef6\u4f20\u8f93\u547d\u4ee4")
            // The safe call drops a message if the manager has not been created yet.
            transferManager?.execute(msg)
        }
    }

    override fun onCreate() {
        KLog.i(TAG, "FileTransmissionService onCreate")
        // 初始化组件
        initComponents()

        // needsForeground starts true and is cleared right away, so this entry happens only once
        // per service instance.
        if (needsForeground) {
            updateForeground(true)
            needsForeground = false
        }

        val httpService = ServiceLocator.getService(IHttpService::class.java)
        httpService?.getConfig()?.done()

        // Drops foreground state and its notification at the end of onCreate.
        stopForeground(true)
    }

    /**
     * 初始化组件。
     */
    private fun initComponents() {
        transferManager = FileTransferManager(this)

        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        // The lock is only created here, tagged with the class's canonical name; acquire() is what
        // takes it.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                javaClass.canonicalName)
    }

    private fun updateForeground(foreground: Boolean) {
        if (foreground) {
            // The helper is created on the first foreground request and reused; an exit request
            // before any entry does nothing.
            if (foregroundHelper == null) {
                foregroundHelper = ForegroundHelper(
                    this
                )
            }
            foregroundHelper?.enterForeground(ForegroundAssistService::class.java)
        } else {
            foregroundHelper?.exitForeground()
        }
    }

    override fun release() {
        // Example: acquire, acquire, release leaves refCount at 1 and the lock held; the next
        // release reaches 0 and frees it.
        refCount--
        try {
            if (refCount == 0) {
                wakeLock?.release()
                updateForeground(false)
            }
        } catch (t: Throwable) {
            KLog.e(TAG, "error ignore ${t.message}")
        }
    }

    override fun acquire() {
        refCount++
        try {
            if (refCount == 1) {
                // 30 * 60 * 1000 = 1,800,000 ms, after which the system frees the lock even if
                // release never runs.
                wakeLock?.acquire(30 * 60 * 1000L)//30分钟的时间
                updateForeground(true)
            }
        } catch (t: Throwable) {
            KLog.e(TAG, "error ignore ${t.message}")
        }
    }
}
