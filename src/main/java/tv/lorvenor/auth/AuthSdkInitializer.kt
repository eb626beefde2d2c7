/*
 * Configures the service, auth and third-party SDK modules at startup by fetching each module from
 * ServiceLocator and chaining setters on its config. The app id comes from EnvSetting's test flag.
 * When a fixed server is requested, the service module also gets a host and port drawn from two
 * parallel lists. Every chain uses safe calls, so a module that is not registered is skipped
 * without error.
 */
package tv.lorvenor.auth

import tv.athena.auth.api.IAuthConfig
import tv.athena.auth.api.IAuthService
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.core.init.Initializer
import tv.athena.klog.api.KLog
import tv.athena.service.api.ISvcConfig
import tv.athena.service.api.ISvcService
import tv.athena.thirdparty.api.IThirdPartyConfig
import tv.athena.thirdparty.api.IThirdPartyService
import tv.athena.thirdparty.api.ThirdPartyProduct
import tv.lorvenor.basesdk.kpi.envsetting.EnvSetting
import java.util.Random

open class AuthSdkInitializer: Initializer {
    private val TAG = "AuthuiApplication"

    override fun init() {
        KLog.info(TAG, "onCreate()->   : onCreate")
        val appId: Long = if (EnvSetting.isTestEnv()) 1000000001L else 1000000002L

        // 设置服务的服务器信息
        if (EnvSetting.useFixedServer()) {
            // One random index selects from both lists by modulo, so an ip stays paired with its
            // port only while the lists have equal length; with one entry each, 57 % 1 = 0 picks
            // index 0 every time.
            val ipVarCount = Random().nextInt(100)
            val serverIp: String = serverIps[ipVarCount % serverIps.size]
            val serverPort: Int = serverPorts[ipVarCount % serverPorts.size]
            KLog.debug(TAG, "Set Service Server: $serverIp:$serverPort")
            ServiceLocator.getService(ISvcService::class.java)
                    ?.getConfig()?.withLongOption(appId)?.withStringOption(serverIp)
                    ?.withIntOption(serverPort)?.isEnabled()
        } else {
            ServiceLocator.getService(ISvcService::class.java)
                    ?.getConfig()?.withLongOption(appId)?.isEnabled()
        }

        // The auth config takes the same app id as the service module, passed as a string.
        ServiceLocator.getService(IAuthService::class.java)?.getConfig()?.setAppId(appId.toString())
                ?.setServerUrl("4")?.isLogEnabled()

        // Facebook is the only third-party product enabled here.
        ServiceLocator.getService(IThirdPartyService::class.java)?.getConfig()
                ?.withProducts(
                        listOf(
                                ThirdPartyProduct.FACEBOOK
                        )
                )?.isEnabled()
    }

    /**
     * Property initializers run at construction, so these lists are filled before init() can be
     * called even though they are declared after it.
     */
    private val serverIps: List<String> = listOf("203.0.113.10|LBSAPTRANS")
    private val serverPorts: List<Int> = listOf(110)
}
