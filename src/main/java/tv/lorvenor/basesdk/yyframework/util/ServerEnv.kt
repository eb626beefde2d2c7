/*
 * Extension helpers on AppRuntime that generate request ids and pick the server environment from
 * build debuggability, stored preferences and the current EnvSetting.
 */
package tv.lorvenor.basesdk.yyframework.util

import tv.athena.util.AppRuntime
import tv.athena.util.prefs.SharedPrefsCache
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.basesdk.kpi.envsetting.EnvSetting
import java.util.Random

/*
 * @Description: Some basic methods of the server environment
 */

/**
 * 13 digits of time followed by a random number.
 */
fun AppRuntime.generateRequestId(): String = "" + System.currentTimeMillis() + (Random().nextInt(90000000) + 1000)


/**
 * 判断是否是preEnv
 */
fun AppRuntime.isPreEnv(): Boolean {
    val basicConfig = BasicConfig.getInstance()
    // Non-debuggable builds are never pre. Debuggable builds need both PREF_URI_SETTING equal to 1
    // and server_env_pre set to true, and getInstance() must not return null.
    return if (!basicConfig.isDebuggable()) {
        false
    } else {
        SharedPrefsCache.getInstance()!!.getInt(
            "PREF_URI_SETTING",
            -1
        ) == 1 && SharedPrefsCache.getInstance()!!.getBoolean("server_env_pre", false)

    }
}

/**
 * 预发环境返回前缀 pre, 否则返回空串
 */
fun AppRuntime.getPreEnvPrefix(): String {
    return if (AppRuntime.isPreEnv()) {
        "pre"
    } else {
        ""
    }
}

/**
 * API 网关的 baseUrl
 */
fun AppRuntime.getBaseUrl(): String {
    val basicConfig = BasicConfig.getInstance()
    // The test gateway is used only when the build is debuggable and the current environment is
    // the Developer instance itself, compared by identity.
    return if (basicConfig.isDebuggable && EnvSetting.getCurrentEnv() === EnvSetting.Developer) {
        "http://iapi-gateway-test.example/"
    } else {
        "https://iapi-gateway.example/"
    }
}
