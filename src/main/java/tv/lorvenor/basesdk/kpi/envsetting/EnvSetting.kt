/*
 * Selects the server environment by storing the enum's ordinal in the shared prefs cache under
 * PREF_URI_SETTING. Every getter reads the stored value again on each call. setEnvSetting writes
 * the value, then notifies the change dispatcher. Reordering the constants changes what stored
 * ordinals mean.
 */
package tv.lorvenor.basesdk.kpi.envsetting

import tv.athena.util.prefs.SharedPrefsCache
import tv.lorvenor.basesdk.kpi.basedatarepository.EnvChangeDispatcher

/**
 * 服务器环境设置: 开发(测试)环境或正式环境, 保存在 CommonPref 的 PREF_URI_SETTING (序号)
 */
enum class EnvSetting {
    Developer,
    Product;

    companion object {
        private const val PREF_URI_SETTING = "PREF_URI_SETTING"

        /**
         * 当前环境, 未设置时为正式环境
         */
        @JvmStatic
        fun getCurrentEnv(): EnvSetting {
            // A missing prefs instance and a missing stored value both give Product.
            val ordinal = SharedPrefsCache.getInstance()?.getInt(PREF_URI_SETTING, Product.ordinal) ?: Product.ordinal
            // An ordinal outside the constants, such as 5, also falls back to Product.
            return values().getOrElse(ordinal) { Product }
        }

        @JvmStatic
        fun currentEnv(): EnvSetting = getCurrentEnv()

        @JvmStatic
        fun currentEnvironment(): EnvSetting = getCurrentEnv()

        @JvmStatic
        fun current(): EnvSetting = getCurrentEnv()

        @JvmStatic
        fun getEnv(): EnvSetting = getCurrentEnv()

        @JvmStatic
        fun getEnvSetting(): EnvSetting = getCurrentEnv()

        /**
         * 保存环境并通知各数据仓库切换域名
         */
        @JvmStatic
        fun setEnvSetting(env: EnvSetting) {
            // With no prefs instance nothing is saved, but the dispatch below still runs.
            SharedPrefsCache.getInstance()?.putInt(PREF_URI_SETTING, env.ordinal)
            EnvChangeDispatcher.dispatch(env)
        }

        @JvmStatic
        fun isTestEnv(): Boolean = getCurrentEnv() == Developer

        /**
         * 测试环境使用固定的服务器地址
         */
        @JvmStatic
        fun useFixedServer(): Boolean = isTestEnv()
    }
}
