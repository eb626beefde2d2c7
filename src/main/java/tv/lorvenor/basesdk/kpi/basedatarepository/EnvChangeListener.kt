package tv.lorvenor.basesdk.kpi.basedatarepository

import tv.lorvenor.basesdk.kpi.envsetting.EnvSetting

/**
 * 若当前环境变化，则刷新当前Api的环境
 */
interface EnvChangeListener {

    /**
     * 根据环境变化创建对应的域名类型
     * @param envSetting the current envSetting.
     */
    fun changeEnvHost(envSetting: EnvSetting)

}
