/*
 * Application entry point that configures shared services in a fixed order and then hands control
 * to a per-process initializer. attachBaseContext sets up BasicConfig and AppContext. onCreate
 * then configures logging, the statistics reporter, crash reporting and global RxJava hooks, and
 * then picks a BaseProcessInit subclass by process name and creates it by reflection. The lateinit
 * mProcessInit is shared by onCreate, onTerminate and onDelayedInit, and each later use checks
 * whether it was set. Nested classes provide the crash callback that attaches logs, the uid source
 * for statistics and the IO pool's rejection handler.
 */
package tv.lorvenor

import android.app.Application
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import com.squareup.leakcanary.LeakCanary
import com.yy.hiidostatis.api.OnStatisListener
import io.reactivex.Scheduler
import io.reactivex.internal.schedulers.RxThreadFactory
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import tv.athena.auth.api.AccountManager
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.crash.api.ICrashCallback
import tv.athena.crash.api.ICrashService
import tv.athena.hiido.api.IHiidoService
import tv.athena.klog.api.ILogService
import tv.athena.klog.api.KLog
import tv.athena.klog.api.LogLevel
import tv.athena.platform.BaseApplication
import tv.athena.util.AppContext
import tv.athena.util.DeviceUtils
import tv.athena.util.ImmersiveHelper
import tv.athena.util.prefs.SharedPrefsCache
import tv.lorvenor.analytics.HiidoStatisReporter
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.basesdk.api.a.ProcessNameResolver
import tv.lorvenor.basesdk.yyframework.taskexecutor.TaskExecutor
import tv.lorvenor.process.BaseProcessInit
import java.util.Arrays
import java.util.Locale
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class LorvenorApp : BaseApplication() {

    companion object

    /**
     * No core threads, an unbounded maximum and a SynchronousQueue mean each task goes straight to
     * an idle thread or a new one, and idle threads end after 60 seconds. Rejected tasks go to
     * RejectedTaskRunner, and initRxErrorHandlers installs this as RxJava's IO scheduler.
     */
    private val ioScheduler: Scheduler = Schedulers
            .from(
                    ThreadPoolExecutor(
                            0, Integer.MAX_VALUE,
                            60L, TimeUnit.SECONDS,
                            SynchronousQueue(), RxThreadFactory("RxLorvenor-io"),
                            RejectedTaskRunner.instance
                    )
            )

    override fun needsMultiDex(): Boolean = true

    private lateinit var mProcessInit: BaseProcessInit

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // BasicConfig is set up here, before onCreate, because initLog and isDebugMode read its
        // log directory and debuggable flag. Both branches set the same logging options; only the
        // flag passed to AppContext.init differs.
        BasicConfig.getInstance().init(this)
        if (BasicConfig.getInstance().isDebuggable) {
            AppContext.init(true)
            BasicConfig.getInstance().setLoggingEnabled(false)
            BasicConfig.getInstance().setLogDir("logs")
        } else {
            AppContext.init(false)
            BasicConfig.getInstance().setLoggingEnabled(false)
            BasicConfig.getInstance().setLogDir("logs")
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Logging is configured first so the KLog calls in later steps use the chosen directory
        // and level. processInit runs last, after crash reporting and the Rx hooks are in place.
        initLog()
        KLog.info("LorvenorApp", "onCreate 1.3.8.1585")
        setupUtilConfig()
        initCrashSDK()
        initRxErrorHandlers()

        processInit()
    }

    private fun setupUtilConfig() {
        HiidoStatisReporter.init(this, UidStatisListener.Companion.instance, null, null, null)
    }

    private fun initLog() {
        // Each step is null-safe, so nothing is configured when no ILogService is registered. The
        // limits work out to 10,000,000 per file and 4,000,000 in total.
        ServiceLocator.getService(ILogService::class.java)?.config
                ?.setDir(BasicConfig.getInstance().logDir.absolutePath)
                ?.setLevel(if (BasicConfig.getInstance().isDebuggable) LogLevel.DEBUG else LogLevel.RELEASE)
                ?.setMaxFileSize(1000 * 10000L)
                ?.setMaxTotalSize(400 * 10000)
                ?.commit()
    }

    private fun processInit() {
        val pn = packageName
        // For a package named p, process p gets MainProcessInit and p:FileTransferProcess gets
        // FileTransferProcessInit. Any other process returns early and leaves mProcessInit unset.
        val initClassByProcess = HashMap<String, String>().apply {
            put(pn, "tv.lorvenor.process.MainProcessInit")
            put("${pn}:FileTransferProcess", "tv.lorvenor.process.FileTransferProcessInit")
        }

        val processName = ProcessNameResolver.resolve(this)
        KLog.info("LorvenorApp", "processInit processName:$processName")

        val clazzName = initClassByProcess[processName]

        // 查询init类
        if (null == clazzName || TextUtils.isEmpty(clazzName)) {
            return
        }

        try {
            // The class needs a public no-argument constructor. A missing class, a failed
            // construction or a failed cast is only logged, and the isInitialized check below then
            // stops initialization.
            val clazz = Class.forName(clazzName)
            mProcessInit = clazz.newInstance() as BaseProcessInit
        } catch (e: Exception) {
            KLog.error("LorvenorApp", "processInit", e)
        }
        if (!this::mProcessInit.isInitialized) {
            KLog.error("LorvenorApp", "Can't Found Process Init ")
            return
        }

        mProcessInit.init(this, processName)
    }

    override fun onTerminate() {
        super.onTerminate()
        if (this::mProcessInit.isInitialized) {
            mProcessInit.onTerminate()
        }
    }

    override fun onDelayedInit() {
        setupLeakCanary(this)
        // LeakCanary setup runs even when no process initializer exists; only delayTask is
        // skipped.
        if (!this@LorvenorApp::mProcessInit.isInitialized) {
            KLog.error("LorvenorApp", "Can't Found Process delayTask")
            return
        }
        mProcessInit.delayTask(this@LorvenorApp)
    }


    private fun initCrashSDK() {
        KLog.info("LorvenorApp", "initCrashSDK")
        // Extra fields sent with crash reports. Version code and name fall back to "-1" when the
        // package lookup fails.
        val tempMap = HashMap<String, String>()
        tempMap["<br/>SvnBuildVersion"] = ImmersiveHelper.getSvnBuildVersion(applicationContext).toString()
        tempMap["<br/>Process"] = AppContext.processName ?: ""
        tempMap["<br/>AndroidId"] = DeviceUtils.getAndroidId(applicationContext)
        tempMap["<br/>Locales"] = Locale.getDefault().toString()
        // SUPPORTED_ABIS exists from Lollipop (API 21); older devices report the single CPU_ABI.
        tempMap["<br/>CpuAbi"] = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Arrays.toString(Build.SUPPORTED_ABIS)
        } else {
            Build.CPU_ABI
        }

        var pi: PackageInfo? = null
        try {
            pi = applicationContext.packageManager
                    .getPackageInfo(applicationContext.packageName, PackageManager.GET_PERMISSIONS)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        tempMap["<br/>VersionCode"] = pi?.versionCode?.toString() ?: "-1"
        tempMap["<br/>VersionName"] = pi?.versionName ?: "-1"
        val hdid =  ServiceLocator.getService(IHiidoService::class.java)?.getHdid()
        ServiceLocator.getService(ICrashService::class.java)?.config
                ?.setAppId(hdid!!)
                ?.setExtras(tempMap)
                ?.setProduct("lorvenor-android")
                ?.setCallback(CrashReportCallback())
                ?.setTimeout(500)
    }

    override fun getAppId(): String = "lorvenor-android"

    override fun isStrictMode(): Boolean = false

    override fun isDebugMode(): Boolean {
        return BasicConfig.getInstance().isDebuggable
    }

    /**
     * RxJava默认全局异常处理：debug时重新抛出，release时只记录日志
     */
    private fun initRxErrorHandlers() {
        // Debug builds wrap the error in a RuntimeException and throw it, so errors that reach
        // RxJava's global handler fail loudly; release builds only log them.
        RxJavaPlugins.setErrorHandler { error ->
            if (isDebugMode()) {
                throw RuntimeException("RxJava default error handler catches an exception, and rethrows", error)
            } else {
                KLog.error("RxJava", "RxJava default error handler catches exception, log only", error)
            }
        }

        RxJavaPlugins.setIoSchedulerHandler { ioScheduler }
    }

    private fun setupLeakCanary(app: Application) {
        val prefsCache = SharedPrefsCache.getInstance()
        // Installs only when the cache exists and the enable_leakcanary preference is true, and
        // never inside LeakCanary's own analyzer process.
        if (prefsCache != null && prefsCache.getBoolean("enable_leakcanary", false)) {
            if (!LeakCanary.isInAnalyzerProcess(app)) {
                LeakCanary.install(app)
            }
        }
    }

    class CrashReportCallback : ICrashCallback {
        override fun onReport(tag: String?, fatal: Boolean, msg: String?, stack: String?, eExtras: String?) {
        }

        /**
         * The log is flushed first so the attached files hold the latest lines. The loop takes at
         * most the first six files (indices 0 to 5): with ten files it takes logs[0] to logs[5],
         * and with three it takes all three. oneKeyTunerPath is then appended unless it is already
         * present. When getLogFiles gives null, no attachments are set.
         */
        override fun onCrash(unhandled: Boolean, tag: String?, crashData: String?, extra: String?) {
            //Crash发生时候调用, 附带最近的日志文件

            //flush log before reading log files
            ServiceLocator.getService(ILogService::class.java)?.flush()
            val logs = ServiceLocator.getService(ILogService::class.java)?.getLogFiles()
            if (null != logs) {
                val files = ArrayList<String>()
                for (i in 0..5) {
                    if (i < logs.size) {
                        files.add(logs[i].absolutePath)
                    } else
                        break
                }
                val url = BasicConfig.getInstance().oneKeyTunerPath
                if (!files.contains(url)) {
                    files.add(url)
                }
                ServiceLocator.getService(ICrashService::class.java)?.config?.setAttachments(files)
            }
        }

        override fun onEvent(event: String?, fatal: Boolean, crashData: String?, extra: String?, eExtras: String?) {
        }
    }

    /**
     * Supplies the signed-in user id to HiidoStatisReporter, which receives the shared instance in
     * setupUtilConfig.
     */
    class UidStatisListener : OnStatisListener {
        override fun getCurrentUid(): Long {
            return AccountManager.getUserId()
        }

        companion object {
            @JvmField
            val instance = UidStatisListener()
        }
    }

    class RejectedTaskRunner : RejectedExecutionHandler {
        /**
         * Once the IO pool is shut down, a rejected task is dropped instead of being passed on.
         */
        override fun rejectedExecution(r: Runnable, executor: ThreadPoolExecutor?) {
            //executor未shutdown时，交给标准的Task线程池执行任务
            if (executor != null && !executor.isShutdown) {
                TaskExecutor.execute(r)
            }
        }

        companion object {
            val instance = RejectedTaskRunner()
        }

    }
}
