/*
 * Initializes Hiido statistics through the IHiidoService found by ServiceLocator, then registers a
 * delegate that adds the AppsFlyer cache map to reported acts. The test server address, app key
 * and channel are settled before the HiidoConfig is built, and SDK options are tuned for
 * debuggable developer builds. The five-argument init passes false for crash monitoring. Any
 * Throwable raised during setup is logged rather than rethrown.
 */
package tv.lorvenor.analytics

import android.content.Context
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.api.OnStatisListener
import com.yy.hiidostatis.defs.listener.ActAdditionListener
import com.yy.hiidostatis.defs.listener.HiidoSdkAdditionDelegate
import com.yy.hiidostatis.defs.obj.Act
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.hiido.api.HiidoConfig
import tv.athena.hiido.api.IHiidoService
import tv.athena.klog.api.KLog
import tv.athena.util.AppContext
import tv.athena.util.ImmersiveHelper
import tv.athena.util.CollectionUtils
import tv.athena.util.VersionUtil
import tv.athena.util.prefs.SharedPrefsCache
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.basesdk.kpi.envsetting.EnvSetting

object HiidoStatisReporter {
    /**
     * Ignores the target, including null, so every act receives the same map from
     * AppsFlyerDataCache.
     */
    object AdditionParamsProvider : HiidoSdkAdditionDelegate {
        override fun getAdditionParams(target: Act?): Map<String, String> {
            return AppsFlyerDataCache.getCache()
        }
    }

    private var testUrl = "http://datatest.hiido.com/c.gif"
    /**
     * Object-level state: a debug-mode init overwrites it, and later init calls keep that value.
     */
    private var appKey = "YOUR_HIIDO_APP_KEY"   //生产

    fun init(context: Context, statisListener: OnStatisListener?, actAdditionListener: ActAdditionListener?, testServer: String?, channelId: String?) {
        init(context, statisListener, actAdditionListener, testServer, channelId, false)
    }

    fun init(context: Context, statisListener: OnStatisListener?, actAdditionListener: ActAdditionListener?, testServer: String?, channelId: String?, isOpenCrashMonitor: Boolean) {
        var address = testServer
        val cache = SharedPrefsCache.getInstance()
        if (null != cache) {
            // When the prefs cache exists, the stored value replaces testServer. The argument is
            // kept when no non-empty address is stored.
            address = cache.getString("HIIDO_TEST_SERVER_ADDRESS", "")?.takeUnless { it.isNullOrEmpty() } ?: address
        }
        try {
            val options = HiidoSDK.Options()
            // Only a debuggable build in the Developer environment sends at threshold 0 to
            // testUrl; this sets the SDK options, separate from the address passed in HiidoConfig.
            if (BasicConfig.getInstance().isDebuggable
                    && EnvSetting.currentEnvironment() == EnvSetting.Developer) {
                options.behaviorSendThreshold = 0 //汇报策略
                options.testServer = testUrl //测试服务器
            }
            options.isOpenCrashMonitor = isOpenCrashMonitor
            options.isGp = true
            options.businessType = 110

            if (AppContext.isDebugMode) { // 测试模式
                appKey = when (EnvSetting.currentEnvironment()) {
                    EnvSetting.Developer -> "YOUR_HIIDO_DEV_APP_KEY"
                    EnvSetting.Product -> "YOUR_HIIDO_APP_KEY"
                    else -> "YOUR_HIIDO_APP_KEY"
                }
            }

            // When no service is registered, this step is skipped silently, but the delegate below
            // is still set.
            ServiceLocator.getService(IHiidoService::class.java)?.let {
                it.init(context, HiidoConfig().apply {
                    ver = VersionUtil.getLocalVersion(context).versionName()
                    appkey = appKey
                    appId = appKey
                    // A null or empty channelId falls back to the channel read from the context.
                    from = if (CollectionUtils.isEmpty(channelId)) ImmersiveHelper.getChannel(context) else channelId
                    this.testServer = address
                    this.statisListener = statisListener
                    this.actAdditionListener = actAdditionListener
                }, options)
            }

            HiidoSDK.instance().setAdditionParamsDelegate(AdditionParamsProvider)
        } catch (exception: Throwable) {
            KLog.error("HiidoSDK", exception.message ?: "", exception)
        }
    }
}
