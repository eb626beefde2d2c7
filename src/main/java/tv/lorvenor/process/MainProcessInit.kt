/*
 * init runs the main process's start-up. Remote config gets a base URL chosen by environment, and
 * each service fetched from ServiceLocator is skipped when it is absent. delayTask only logs.
 */
package tv.lorvenor.process

import android.app.Application
import com.alibaba.android.arouter.launcher.ARouter
import tv.athena.config.manager.AppConfig
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.athena.share.ui.ShareConfigInitializer
import tv.athena.util.Startup
import tv.lorvenor.HomeAccompanimentHolder
import tv.lorvenor.LorvenorServiceInitializer
import tv.lorvenor.RouteRegister
import tv.lorvenor.auth.AuthSdkInitializer
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.basesdk.kpi.IOkHttpClientMgrService
import tv.lorvenor.basesdk.kpi.ISongDownloadService
import tv.lorvenor.basesdk.kpi.config2.ServerUrls
import tv.lorvenor.basesdk.kpi.envsetting.EnvSetting
import tv.lorvenor.hago.HagoAdAppInitializer
import tv.lorvenor.pushui.PushApplication
import tv.lorvenor.webview.WebViewInitializer

/**
 * Start-up of the main process: remote config, ARouter, the HTTP clients, the start-up hooks, the
 * URI routes and the song download sync, in this order.
 */
class MainProcessInit : BaseProcessInit() {

    override fun init(app: Application, processName: String) {
        KLog.info(TAG, "init $processName")
        // Uses the test base URL when EnvSetting reports a test environment, and the production
        // one otherwise.
        AppConfig.init(BSS_CODE, if (EnvSetting.isTestEnv()) ServerUrls.getTestBaseUrl() else ServerUrls.getProdBaseUrl())
        // In debuggable builds only, ARouter's log and debug modes are opened before ARouter.init,
        // as ARouter requires.
        if (BasicConfig.getInstance().isDebuggable) {
            ARouter.openLog()
            ARouter.openDebug()
        }
        ARouter.init(app)
        // When no IOkHttpClientMgrService is registered, the client setup is skipped without
        // error.
        ServiceLocator.getService(IOkHttpClientMgrService::class.java)?.okHttpClientMgrInit(app)

        Startup.register(AuthSdkInitializer(), LorvenorServiceInitializer(), WebViewInitializer(),
                ShareConfigInitializer(), HagoAdAppInitializer(), HomeAccompanimentHolder(), PushApplication())
        // Called only once all seven hooks above are registered.
        Startup.init()

        RouteRegister.registerRoutes()
        // The database sync is requested last, after routes are registered, and is skipped if the
        // download service is absent.
        ServiceLocator.getService(ISongDownloadService::class.java)?.initSyncWithDatabase()
    }

    override fun delayTask(app: Application) {
        KLog.info(TAG, "delayTask")
    }

    companion object {
        private const val TAG = "MainProcessInit"
        const val BSS_CODE = "lorvenor"
    }
}
