/*
 * Holds the share page URL template and keeps it in step with the active environment.
 */
package tv.athena.share

import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.basesdk.kpi.basedatarepository.EnvChangeDispatcher
import tv.lorvenor.basesdk.kpi.basedatarepository.EnvChangeListener
import tv.lorvenor.basesdk.kpi.envsetting.EnvSetting

object ShareUrls : EnvChangeListener {

    /**
     * The %d placeholder takes a numeric id, so formatting the template with 42 ends the URL with
     * id=42.
     */
    var shareUrlTemplate = "http://m.share.example/webview/share?id=%d"
        private set

    init {
        // Registration runs on first access of the object, so environment changes after that point
        // go through changeEnvHost.
        EnvChangeDispatcher.addListener(this)

        val mBasicConfig = BasicConfig.getInstance()
        when {
            // The test host is chosen only when the build is debuggable and the environment is
            // Developer; any other combination falls back to the production host.
            mBasicConfig.isDebuggable && EnvSetting.getCurrentEnv() == EnvSetting.Developer ->
                shareUrlTemplate = "http://m-test.share.example/webview/share?id=%d"
            else -> shareUrlTemplate = "http://m.share.example/webview/share?id=%d"
        }
    }

    /**
     * Unlike init, this branch ignores the debuggable flag, so a switch to Developer picks the
     * test host even in a release build.
     */
    override fun changeEnvHost(env: EnvSetting) {
        when (env) {
            EnvSetting.Product -> shareUrlTemplate = "http://m.share.example/webview/share?id=%d"

            EnvSetting.Developer -> shareUrlTemplate = "http://m-test.share.example/webview/share?id=%d"

            else -> shareUrlTemplate = "http://m.share.example/webview/share?id=%d"
        }

    }

}
