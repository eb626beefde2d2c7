/*
 * Provides an abstract Application that sets up shared utilities, optional multidex loading,
 * logging and crash reporting when a process starts. attachBaseContext fills AppContext and
 * installs multidex on request. onCreate continues only in the main process. There it applies
 * StrictMode, configures the log and crash services found through ServiceLocator, and schedules
 * onDelayedInit on the main thread after a fixed delay. Subclasses supply the app id, the debug
 * flag and the multidex choice.
 */
package tv.athena.platform

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.StrictMode
import android.text.TextUtils
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.crash.api.ICrashService
import tv.athena.klog.api.ILogService
import tv.athena.klog.api.KLog
import tv.athena.klog.api.LogLevel
import tv.athena.platform.multidex.LoadDexActivity
import tv.athena.platform.multidex.LoadDexHelper
import tv.athena.util.AppContext
import tv.athena.util.CollectionUtils
import tv.athena.util.ProcessUtil
import tv.athena.util.log.ILog
import tv.athena.util.log.Logger

/**
 * 应用程序入口
 */
abstract class BaseApplication : Application() {

    /**
     * Created together with the application object on the main thread, so the delayed init it
     * posts runs on the main looper.
     */
    private val mainHandler = Handler()

    /**
     * 是否使用multidex
     */
    abstract fun needsMultiDex(): Boolean

    /**
     * 获取LoadDexActivity
     */
    open fun getActivityClass(): Class<*> = LoadDexActivity::class.java

    /**
     * 获取进程后缀
     */
    open fun getProcessSuffix(): String = ":athena_async_multiDex_load"

    /**
     * crash统计使用的appId
     */
    abstract fun getAppId(): String

    /**
     * 是否debug模式
     */
    abstract fun isDebugMode(): Boolean

    /**
     * 开启日志配置, 默认打开.
     */
    open fun isLogConfigEnabled(): Boolean = true

    /**
     * 是否开启StrictMode: the main process then logs the violations it detects.
     */
    open fun isStrictMode(): Boolean = false

    /**
     * onDelayedInit is posted with this delay, so it runs at least 5000 ms after onCreate has
     * finished.
     */
    private val delayMillis: Long = 5000

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Runs before LoadDexHelper.install, so AppContext already holds the package name, process
        // name and debug flag when multidex loading starts.
        setupUtilConfig()
        if (needsMultiDex()) {
            LoadDexHelper.install(this, base, getActivityClass(), getProcessSuffix())
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Only the process whose name equals the package name passes this check. Any other process
        // of the app skips StrictMode, log and crash setup, and onDelayedInit.
        if (TextUtils.equals(this.packageName, ProcessUtil.processName())) {
            if (isStrictMode()) {
                StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build())
                StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build())
            }
            initLog()
            initCrash()
            // 延迟操作
            mainHandler.postDelayed({
                onDelayedInit()
            }, delayMillis)

            KLog.info(TAG) { "log init finished" }
        }
    }


    /**
     * 延迟初始化
     */
    abstract fun onDelayedInit()

    /**
     * 初始化Util库配置
     */
    private fun setupUtilConfig() {
        // A null process name becomes an empty string, so the main-process flag is true only when
        // the process name exactly equals the package name.
        AppContext.init(this)
                .setPackageName(this.packageName)
                .setProcessName(ProcessUtil.processName() ?: "")
                .setDebuggable(isDebugMode())
                .setMainProcess(CollectionUtils.equal(AppContext.packageName, AppContext.processName))
    }


    /**
     * The Logger bridge is installed even when log config is disabled, so calls made through the
     * util library's Logger still reach KLog.
     */
    private fun initLog() {
        if (isLogConfigEnabled()) {
            // If the log service is not registered, the null-safe chain stops and no level is
            // committed; otherwise the level is set to verbose.
            ServiceLocator.getService(ILogService::class.java)?.config()?.logLevel(LogLevel.levelVerbose())?.commit()
        }
        // 对接klog调用写日志, 统一日志接口
        Logger.setLogger(LogBridge())
    }

    /**
     * Only the app id is passed to the crash config, and nothing happens if ServiceLocator returns
     * no crash service.
     */
    private fun initCrash() {
        // 拿到配置
        ServiceLocator.getService(ICrashService::class.java)?.config()?.appId(getAppId())
    }


    /**
     * 桥接
     */
    private class LogBridge : ILog {
        /**
         * Each override forwards its arguments unchanged to the matching KLog method, spreading
         * the varargs with *.
         */
        override fun info(tag: String, format: String, vararg args: Any?) {
            KLog.info(tag, format, *args)
        }

        override fun debug(tag: String, format: String, vararg args: Any?) {
            KLog.debug(tag, format, *args)
        }

        override fun warn(tag: String, format: String, vararg args: Any?) {
            KLog.warn(tag, format, *args)
        }

        override fun info(tag: String, message: () -> Any?, throwable: Throwable?) {
            KLog.info(tag, message, throwable)
        }

        override fun info(tag: String, format: String, throwable: Throwable?, vararg args: Any?) {
            KLog.info(tag, format, throwable, *args)
        }
    }

    companion object {
        const val TAG = "BaseApplication"
    }
}
